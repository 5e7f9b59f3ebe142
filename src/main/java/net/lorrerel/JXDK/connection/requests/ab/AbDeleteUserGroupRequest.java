package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.DeleteUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.DeleteUserGroupResponse;
import net.lorrerel.JXDK.security.DestroyPermission;

/**
 * Implementation of the {@link DeleteUserGroupRequest}.
 * 
 *
 */
public class AbDeleteUserGroupRequest extends DeleteUserGroupRequest {

    /** The request factory to access the data used by this request */
    private AbRequestFactory requests;

    /**
     * Creates an <i>AbDeleteUserGroupRequest</i> object which can be used for sending the
     * request to the database.
     * 
     * @param requests
     *            the request factory
     */
    public AbDeleteUserGroupRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public DeleteUserGroupResponse execute() throws CommandFailedException {
        UserGroupNode node = (UserGroupNode) AbRequestUtilities.getNodeFromNodeCache(requests);
        // On servers without the multiple-groups capability nothing is sent, yet a response is
        // still returned, so the caller cannot tell this apart from a real delete.
        if (node.hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)) {
            // The destroy permission is checked locally first, so a refusal throws before the
            // command is sent.
            node.checkPermission(new DestroyPermission());
            ParamList inParams = new ParamList();
            // Recursive is always true, so deleting a group also removes what lies beneath it on
            // the server.
            inParams.set("Recursive", true);
            node.runCommand(getResponseHandler(), "UmDestroyUsergroup", inParams);
        }

        return new AbDeleteUserGroupResponse();
    }

}
