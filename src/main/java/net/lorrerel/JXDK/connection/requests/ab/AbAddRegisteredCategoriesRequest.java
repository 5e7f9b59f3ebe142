/*
 * Registers categories on the project that owns the cached node. The project's configuration
 * category list is read, unioned with categories(), and written back through a conditional
 * set-properties request, and the property is flushed after a successful write. A failed write is
 * repeated from a fresh read up to the retry limit, after which the last CommandFailedException
 * propagates.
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
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.AddRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.AddRegisteredCategoriesResponse;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;

public class AbAddRegisteredCategoriesRequest extends AddRegisteredCategoriesRequest
{
    private static final Logger LOG = Logger.getLogger(AbAddRegisteredCategoriesRequest.class.getName());

    private static final int maxRetries = 3;

    private AbRequestFactory requests;

    public AbAddRegisteredCategoriesRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public AddRegisteredCategoriesResponse execute() throws CommandFailedException
    {
        LOG.log(Level.FINEST, "AbAddRegisteredCategoriesRequest executed");

        // The list is read from and flushed on the project node, not on the cached node itself.
        ProjectNode project = JXDKUtilities.getProjectNode(AbRequestUtilities.getNodeFromNodeCache(requests));

        int retries = 0;
        boolean succeeded = false;

        while(succeeded == false) {
            try {

                String catList = project.properties().direct().getString(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, "");
                // Starting from the stored list and adding the requested categories gives the same
                // set as the reverse order. Duplicates collapse, so re-adding an existing category
                // leaves the set unchanged.
                Set<String> newSet = new HashSet<String>(CategoryUtil.asList(catList));
                newSet.addAll(categories());
                ConditionalSetPropertiesRequest.PropertyCommand propertyCommands = new ConditionalSetPropertiesRequest.PropertyCommand(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST,
                        catList, CategoryUtil.asString(newSet));
                requests.conditionalSetProperties().propertyCommands(Collections.singleton(propertyCommands)).execute();
                succeeded = true;
            }
            catch (CommandFailedException e) {

                // The pre-increment counts this failure first: the fourth failure makes retries 4,
                // which exceeds 3 and rethrows.
                if(++retries > maxRetries) {
                    throw e;
                }
            }
        }

        project.properties().flush(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST);

        return new AbAddRegisteredCategoriesResponse();
    }
}
