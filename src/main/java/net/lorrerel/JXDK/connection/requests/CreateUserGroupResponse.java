/*
 * Response wrapping the UserGroupNode passed to its constructor, stored in a final field and
 * returned unchanged by its getter.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.connection.Response;

public class CreateUserGroupResponse implements Response {

    public CreateUserGroupResponse(UserGroupNode inUserGroupNode) {
        userGroupNode = inUserGroupNode;
    }

    public UserGroupNode getUserGroupNode() { return userGroupNode; }

    private final UserGroupNode userGroupNode;

}
