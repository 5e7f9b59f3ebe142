/*
 * Carries the member node from AbAddUserToGroupRequest to the base response; that node is null
 * when no command ran.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.requests.AddUserToGroupResponse;

public final class AbAddUserToGroupResponse extends AddUserToGroupResponse
{

    public AbAddUserToGroupResponse(UserNode inUserNode)
    {
        super(inUserNode);
    }
}
