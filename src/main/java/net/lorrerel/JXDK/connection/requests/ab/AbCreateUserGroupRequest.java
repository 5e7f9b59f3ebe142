/*
 * Creates a user group beneath the group node held in the node cache and returns it in an
 * AbCreateUserGroupResponse. createCmsUserGroup picks one of two server commands, depending on
 * whether the parent has the users-in-multiple-groups capability. Both commands return the new
 * group's handle. That handle is turned into a child node through the request's own response
 * handler. A veto from that handler reaches execute and is rethrown as a CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CreateUserGroupRequest;
import net.lorrerel.JXDK.connection.requests.CreateUserGroupResponse;

public class AbCreateUserGroupRequest 
        extends CreateUserGroupRequest
{
    private AbRequestFactory requests;
    
    public AbCreateUserGroupRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
    
    @Override
    public CreateUserGroupResponse execute() 
            throws CommandFailedException 
    {
        UserGroupNode result;
        try {
            // The cached node must be a UserGroupNode; otherwise the cast throws
            // ClassCastException.
            result = this.createCmsUserGroup((UserGroupNode)
                    AbRequestUtilities.getNodeFromNodeCache(requests));
        } catch (OperationVetoException e) {
            // Callers of execute only ever see CommandFailedException, never a raw veto.
            throw new CommandFailedException(e);
        }
        return new AbCreateUserGroupResponse(result);
    }
    
    private UserGroupNode createCmsUserGroup(UserGroupNode parent)
            throws CommandFailedException, OperationVetoException
    {
        Handle newHandle;
        // The capability check alone decides the command: "UmCreateUsergroup" if capable,
        // "CMS_UserManagement_AddGroup" if not.
        if (parent.hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE))
            newHandle = createCmsUserGroupNew(parent);
        else
            newHandle = createCmsUserGroupOld(parent);
        // Unlike the file and folder requests, this uses the request's response handler, so the
        // child lookup may be vetoed.
        return (UserGroupNode)RequestNodeAccessor.instance.getNewDbChild(
                getResponseHandler(), parent, newHandle);
    }
   
    private Handle createCmsUserGroupOld(UserGroupNode parent) 
            throws CommandFailedException, OperationVetoException
    {
        ParamList inParams = new ParamList();
        inParams.add("Name", getGroupName());
        // The older command takes the group comment under "Comment".
        inParams.add("Comment", getGroupComment());
        ParamList outParams = requests.connection().runCommand(requests.handle(), 
                "CMS_UserManagement_AddGroup", inParams);
        return outParams.getHandle("ObjectHandle");
    }

    private Handle createCmsUserGroupNew(UserGroupNode parent) 
            throws CommandFailedException, OperationVetoException
    {
        ParamList inParams = new ParamList();
        inParams.add("Name", getGroupName());
        // The newer command takes the same comment text under "Description".
        inParams.add("Description", getGroupComment());
        ParamList outParams = requests.connection().runCommand(requests.handle(), 
                "UmCreateUsergroup", inParams);
        // Both commands report the new group in their "ObjectHandle" output.
        return outParams.getHandle("ObjectHandle");
    }
}
