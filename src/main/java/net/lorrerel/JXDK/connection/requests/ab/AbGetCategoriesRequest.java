/*
 * Reads the user-defined categories stored on the cached node's properties and returns them as a
 * list built by CategoryUtil.asList.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.GetCategoriesResponse;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.GetCategoriesRequest}
 * for AB Server
 */
public class AbGetCategoriesRequest extends GetCategoriesRequest {
    private static final Logger LOG = Logger.getLogger(AbGetCategoriesRequest.class.getName());

    private AbRequestFactory requests;

    public AbGetCategoriesRequest(final AbRequestFactory requests){
        this.requests = requests;
    }

    public GetCategoriesResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbGetCategoriesRequest executed");

        DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
        // The null default means a node without the property hands null to CategoryUtil.asList,
        // which then decides what list that becomes.
        String catList = node.properties().getString(AvPropertyKeys.USER_DEFINED_CATEGORIES, null);
        return new AbGetCategoriesResponse(CategoryUtil.asList(catList));
    }
}
