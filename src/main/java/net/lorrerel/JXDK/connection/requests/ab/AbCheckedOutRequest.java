/*
 * Lists checked-out objects by running a CheckedOutObjects search from the folder held in the
 * request factory's node cache. The search results are returned as a node collection that uses the
 * request's sort order.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.collections.AbSearchResultNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CheckedOutRequest;
import net.lorrerel.JXDK.connection.requests.CheckedOutResponse;

public class AbCheckedOutRequest extends CheckedOutRequest
{
    private final AbRequestFactory requests;
    /**
     * Sent as the Username parameter whenever user() is null.
     */
    private static final String ANY_USER = "*";
    
    public AbCheckedOutRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
    
    @Override
    public CheckedOutResponse execute() throws CommandFailedException
    {
        // The cast throws ClassCastException if the cached node is not a FolderNode.
        FolderNode folderNode = (FolderNode)AbRequestUtilities.getNodeFromNodeCache(requests);
        AbSearchResultNodeCollection collection = new AbSearchResultNodeCollection(requests, folderNode, "CheckedOutObjects", new ParamList().add("Username", user() == null ? ANY_USER : user()));
        collection.setSortOrder(sortOrder());
        return new AbCheckedOutResponse(collection);
    }

}
