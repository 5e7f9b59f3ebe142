/*
 * Adds a user to the cached user group and returns the new member node. A copy-permission check
 * against that group runs first, and then UmAddMember runs on the group with the user's handle.
 * All of this happens only when the user node reports the multiple-groups capability.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.AddUserToGroupRequest;
import net.lorrerel.JXDK.connection.requests.AddUserToGroupResponse;
import net.lorrerel.JXDK.security.CopyPermission;

public final class AbAddUserToGroupRequest extends AddUserToGroupRequest
{
    private AbRequestFactory requests;

    public AbAddUserToGroupRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public AddUserToGroupResponse execute() throws CommandFailedException
    {
        ParamList inParams = new ParamList();
        inParams.set("MemberHandle", getUserNode().getHandle());
        // This stays null when the capability is missing, so no command is sent and the response
        // carries no user.
        UserNode outUser = null;
        if (getUserNode().hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)) {
            UserGroupNode parent = (UserGroupNode)AbRequestUtilities.getNodeFromNodeCache(requests);
            getUserNode().checkPermission(new CopyPermission(parent));
            ParamList outParams = parent.runCommand(getResponseHandler(), "UmAddMember", inParams);
            try {
                outUser = (UserNode)RequestNodeAccessor.instance.getNewDbChild(getResponseHandler(), parent, outParams.getHandle("ObjectHandle"));
            }
            catch (OperationVetoException e) {
                // Unlike the synced-project request, a veto reaches the caller as a
                // CommandFailedException.
                throw new CommandFailedException(e);
            }
        }
        return new AbAddUserToGroupResponse(outUser);
    }
}
