/*
 * Deletes the user found in the node cache by checking the destroy permission and then sending
 * UmDestroyUser, but only when that node has the users-in-multiple-groups capability; without it
 * nothing is sent.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.DeleteUserRequest;
import net.lorrerel.JXDK.connection.requests.DeleteUserResponse;
import net.lorrerel.JXDK.security.DestroyPermission;

/**
 * A request to delete a user.
 * 
 *
 */
public final class AbDeleteUserRequest extends DeleteUserRequest {

    /** The request factory to access the data used by this request */
    private AbRequestFactory requests;

    /**
     * Constructor.
     * 
     * @param requests
     *            the request factory
     */
    public AbDeleteUserRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public DeleteUserResponse execute() throws CommandFailedException {
        // The cast needs the cached node to be a UserNode; any other node type fails here.
        UserNode node = (UserNode) AbRequestUtilities.getNodeFromNodeCache(requests);
        if (node.hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)) {
            node.checkPermission(new DestroyPermission());
            node.runCommand(getResponseHandler(), "UmDestroyUser", new ParamList());
        }
        // Returned whether or not UmDestroyUser ran, so the response does not show if a user was
        // deleted.
        return new AbDeleteUserResponse();
    }
}
