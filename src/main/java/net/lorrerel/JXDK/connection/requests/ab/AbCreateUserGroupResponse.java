/*
 * Carries the UserGroupNode created by AbCreateUserGroupRequest up to the CreateUserGroupResponse
 * base.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.connection.requests.CreateUserGroupResponse;

public class AbCreateUserGroupResponse extends CreateUserGroupResponse
{
    public AbCreateUserGroupResponse(UserGroupNode userGroupNode)
    {
        super(userGroupNode);
    }
}
