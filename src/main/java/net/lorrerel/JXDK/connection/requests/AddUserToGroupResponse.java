/*
 * Immutable response that holds a UserNode. The node is stored as passed, and null is accepted.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Response;

public class AddUserToGroupResponse
        implements Response {
    private final UserNode userNode;

    public AddUserToGroupResponse(UserNode inUserNode) {
        this.userNode = inUserNode;
    }

    public UserNode getUserNode() {
        return this.userNode;
    }
}
