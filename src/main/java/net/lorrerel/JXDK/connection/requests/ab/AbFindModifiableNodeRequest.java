/*
 * Finds the node a caller may modify, starting from the DbNode cached in the request factory,
 * handing the search to AbPermissionUtils with this request's permission checker and
 * throw-if-not-found setting, and wrapping the LinkNode it returns.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.authorization.AbPermissionUtils;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeRequest;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeResponse;

public class AbFindModifiableNodeRequest extends
        FindModifiableNodeRequest {
    private final AbRequestFactory requests;
    
    public AbFindModifiableNodeRequest(final AbRequestFactory requests){
        this.requests = requests;
    }

    @Override
    public FindModifiableNodeResponse execute()
            throws CommandFailedException {
        DbNode node = requests.cached(DbNode.class);
        LinkNode modifiableNode = AbPermissionUtils.findModifiableNode(node, permissionChecker(), throwIfNotFound());
        return new FindModifiableNodeResponse(modifiableNode);
    }

}
