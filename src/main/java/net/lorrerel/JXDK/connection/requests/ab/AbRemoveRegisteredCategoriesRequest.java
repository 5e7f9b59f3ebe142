/*
 * Removes the request's categories from the project's category-list property. It reads the current
 * list, subtracts the categories, and writes the result back through a conditional set-properties
 * request that carries both the value read and the new value. A failed write is retried until the
 * retry limit is passed. Once a write succeeds, that property is flushed on the project and an
 * empty response is returned.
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
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.RemoveRegisteredCategoriesResponse;

public class AbRemoveRegisteredCategoriesRequest extends RemoveRegisteredCategoriesRequest {

    private static final Logger LOG = Logger.getLogger(AbRemoveRegisteredCategoriesRequest.class.getName());
    /**
     * Number of retries after the first attempt, so up to four attempts are made in all.
     */
    private static final int maxRetries = 3;
    private AbRequestFactory requests;

    public AbRemoveRegisteredCategoriesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public RemoveRegisteredCategoriesResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbAddRegisteredCategoriesRequest executed");
        ProjectNode project = JXDKUtilities.getProjectNode(AbRequestUtilities.getNodeFromNodeCache(requests));
        int retries = 0;
        boolean succeeded = false;
        while (!succeeded) {
            try {

                // The list is read and the new set built inside the loop, so every attempt starts
                // from what the property yields at that moment, not from an earlier attempt's
                // values.
                String catList = project.properties().direct().getString(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, "");
                // Copying into a HashSet drops duplicate names and does not keep the list's order.
                Set<String> newSet = new HashSet<String>(CategoryUtil.asList(catList));                
                newSet.removeAll(categories());
                // The command carries the string as read next to the new string, so the write is
                // tied to the value this attempt started from.
                ConditionalSetPropertiesRequest.PropertyCommand propertyCommands = new ConditionalSetPropertiesRequest.PropertyCommand(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, catList, CategoryUtil.asString(newSet));
                requests.conditionalSetProperties().propertyCommands(Collections.singleton(propertyCommands)).execute();
                succeeded = true;
            } catch (CommandFailedException e) {
                // The first failure makes retries 1, then 2 and 3; the fourth failure makes it 4,
                // which exceeds maxRetries, so the last exception is rethrown.
                if (++retries > maxRetries) {
                    throw e;
                }
            }
        }
        // Reached only after a successful write, so the flush never runs when all attempts failed.
        project.properties().flush(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST);

        return new AbRemoveRegisteredCategoriesResponse();
    }
}
