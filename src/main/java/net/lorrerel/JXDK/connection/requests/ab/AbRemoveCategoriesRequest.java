/*
 * Removes categories from the cached node's user-defined category list with optimistic retries.
 * Each attempt reads the current list and drops the requested categories. It then asks the server
 * to replace the list only if the list still holds the value just read. Afterwards the cached
 * property is flushed.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveCategoriesResponse;

public class AbRemoveCategoriesRequest extends RemoveCategoriesRequest {
    private static final Logger LOG = Logger.getLogger(AbRemoveCategoriesRequest.class.getName());
    /**
     * Number of retries after the first attempt, so at most four attempts are made.
     */
    private static final int maxRetries = 3;
    private AbRequestFactory requests;
    public AbRemoveCategoriesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public RemoveCategoriesResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbRemoveCategoriesRequest executed");
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
        int retries = 0;
        boolean succeeded = false;
        while(!succeeded) {
            try {
                String catList = node.properties().direct().getString(AvPropertyKeys.USER_DEFINED_CATEGORIES, "");
                // Collected into a set, so duplicate categories collapse and the written order may
                // differ from the stored one.
                Set<String> newSet = new HashSet<String>(CategoryUtil.asList(catList));
                newSet.removeAll(categories());
                ConditionalSetPropertiesRequest.PropertyCommand propertyCommands = new ConditionalSetPropertiesRequest.PropertyCommand(AvPropertyKeys.USER_DEFINED_CATEGORIES, catList, CategoryUtil.asString(newSet));
                requests.conditionalSetProperties().propertyCommands(Collections.singleton(propertyCommands)).execute();
                succeeded = true;

            } catch (CommandFailedException e) {
                ++retries;
                // Any CommandFailedException counts as a retry; after four failures retries is 4,
                // which exceeds 3, and the last exception is rethrown.
                if (retries > maxRetries) throw e;
            }
        }
        // Flushed only after a conditional write has succeeded.
        node.properties().flush(AvPropertyKeys.USER_DEFINED_CATEGORIES);
        return new AbRemoveCategoriesResponse();
    }
}
