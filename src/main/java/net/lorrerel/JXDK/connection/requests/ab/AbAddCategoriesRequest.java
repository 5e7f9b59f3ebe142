/*
 * Adds the request's categories to a node's user-defined category property. It reads the stored
 * list, merges it with categories(), and writes the merged list back through a conditional
 * set-properties request from the same factory. The node comes from the factory's node cache. A
 * failed write is retried from a fresh read, and the property is flushed once a write goes
 * through.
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
import net.lorrerel.JXDK.connection.requests.AddCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.AddCategoriesResponse;
import net.lorrerel.JXDK.connection.requests.ConditionalSetPropertiesRequest;

public class AbAddCategoriesRequest extends AddCategoriesRequest
{
    private static final Logger LOG = Logger.getLogger(AbAddCategoriesRequest.class.getName());

    /**
     * Extra attempts after the first, so execute makes at most four writes before it rethrows.
     */
    private static final int maxRetries = 3;

    private AbRequestFactory requests;


    public AbAddCategoriesRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public AddCategoriesResponse execute() throws CommandFailedException
    {

        LOG.log(Level.FINEST, "AbAddCategoriesRequest executed");
        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);

        int retries = 0;
        boolean succeeded = false;

        while(succeeded == false) {
            try {
                Set<String> newSet = new HashSet<String>(categories());
                // This is read again on every pass, so a retry merges against the value stored at
                // that time rather than the one a failed attempt saw.
                String catList = node.properties().direct().getString(AvPropertyKeys.USER_DEFINED_CATEGORIES, "");
                newSet.addAll(CategoryUtil.asList(catList));
                // The value just read goes in together with the merged value. For example, stored
                // a, b plus requested b, c gives the set a, b, c, in no fixed order.
                ConditionalSetPropertiesRequest.PropertyCommand propertyCommands = new ConditionalSetPropertiesRequest.PropertyCommand(AvPropertyKeys.USER_DEFINED_CATEGORIES,
                        catList, CategoryUtil.asString(newSet));
                requests.conditionalSetProperties().propertyCommands(Collections.singleton(propertyCommands)).execute();
                succeeded = true;
            }
            catch (CommandFailedException e) {

                if(++retries > maxRetries) {
                    throw e;
                }
            }
        }
        node.properties().flush(AvPropertyKeys.USER_DEFINED_CATEGORIES);

        return new AbAddCategoriesResponse();
    }
}
