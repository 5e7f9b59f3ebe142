/*
 * Returns the category names registered on the project that contains the cached node. It reads the
 * project's category list configuration property as one string and turns it into a list with
 * CategoryUtil. When the node has no project, or the project is not connected, an empty list is
 * returned instead of failing.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesRequest;
import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesResponse;

public class AbGetRegisteredCategoriesRequest extends GetRegisteredCategoriesRequest
{
    private static final Logger LOG = Logger.getLogger(AbGetRegisteredCategoriesRequest.class.getName());
    private AbRequestFactory requests;

    public AbGetRegisteredCategoriesRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetRegisteredCategoriesResponse execute() throws CommandFailedException
    {
        LOG.log(Level.FINEST, "AbGetRegisteredCategoriesRequest executed");
        // The node comes from the factory's node cache; getProjectNode may yield null, which the
        // check below covers.
        final Node node = AbRequestUtilities.getNodeFromNodeCache(requests);
        final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        if (projectNode != null && projectNode.isConnected())
        {
            // Read through the direct property view with null as the default when the property is
            // unset.
            String allCategories = projectNode.properties().direct().getString(AvPropertyKeys.CONFIGURATION_CATEGORY_LIST, null);
            return new AbGetRegisteredCategoriesResponse(CategoryUtil.asList(allCategories));
        }

        // no connected project, fall back to default empty list
        return new AbGetRegisteredCategoriesResponse(Collections.<String>emptyList());
    }
}
