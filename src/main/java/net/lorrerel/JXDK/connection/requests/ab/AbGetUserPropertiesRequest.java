/*
 * Finds user property nodes whose names begin with the requested prefix and returns them resolved
 * with PropertyNode.PREFETCH_KEYS. It can be limited to enabled entries and to entries that have
 * custom values. Where the search runs depends on a project capability: either from the project
 * root without containment, or below the special properties folder.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.GetUserPropertiesCommand;
import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.EmptyNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.Configuration;

/**
 * Implementation of the GetUserPropertiesRequest.
 */
public class AbGetUserPropertiesRequest extends GetUserPropertiesRequest {

    private AbRequestFactory requests;

    /**
     * Read once when the class loads, from a configuration key shared with StructureCache. It sets
     * the block size for the resolve step.
     */
    private static final int BLOCK_SIZE = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.cache.StructureCache.requestBlockSize");

    public AbGetUserPropertiesRequest(AbRequestFactory requests) {
        this.requests = requests;

    }

    @Override
    public GetUserPropertiesResponse execute() throws CommandFailedException {

        ProjectNode project = requests.cached(ProjectNode.class);

        Condition condition = Conditions.beginsWith(PropertyKey.NAME_DIRECT, getPropertyNamePrefix());

        // only enabled entries: match everything whose enabled flag is not false
        // (a "not equals false" condition instead of the simple "eq true")
        if (!isRetrieveEnabledAndDisabled()) {
            condition = Conditions.and(condition, Conditions.ne(GetUserPropertiesCommand.ENABLED_KEY, Boolean.valueOf(false)));
        }

        DbNode searchRoot;
        boolean below;

        // With this capability the search starts at the project itself and does not descend into
        // containment.
        if (project.hasCapability(CapabilityType.SEARCH_WITHOUT_CONTAINMENT_CAPABLE)) {
            searchRoot = project;
            below = false;
            
            if (isRetrieveHasCustomAttributeValue()) {
                // if we only retrieve custom enabled entries, then we have no results anyway
                return new AbGetUserPropertiesResponse(new EmptyNodeCollection());
            }
        } else {
            // Without the capability the search is confined to the properties folder and must look
            // below it.
            searchRoot = project.getSpecialFolder(ProjectNode.FolderType.FOLDER_PROPERTIES);
            below = true;
            
            if (isRetrieveHasCustomAttributeValue()) {
                // In this branch, entries with custom values are recognised by a set
                // CUSTOM_VALUES_FILE property.
                condition = Conditions.and(condition, Conditions.isSet(AvPropertyKeys.CUSTOM_VALUES_FILE));
            }
        }

        try {
            IndexedFindCommand find = IndexedFindCommand.create(condition);
            // The below flag chosen by the capability branch must be set before execute runs the
            // search.
            find.setSearchBelow(below);
            NodeCollection collection = find.execute(ResponseHandler.NULL_RESPONSE_HANDLER,
                    searchRoot);

            // The resolve step loads the PropertyNode prefetch keys in blocks of BLOCK_SIZE nodes.
            collection = collection.resolve(PropertyNode.PREFETCH_KEYS, BLOCK_SIZE);
            return new AbGetUserPropertiesResponse(collection);
        } catch (OperationVetoException e) {
            // cannot happen
            throw new AssertionError(e);
        }

    }

}
