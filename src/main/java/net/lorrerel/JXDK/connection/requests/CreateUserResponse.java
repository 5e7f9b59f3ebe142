/*
 * Response holding the UserNode given at construction in a final field and returning it from its
 * getter.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Response;

public class CreateUserResponse implements Response {
    public CreateUserResponse(UserNode inUserNode) { userNode = inUserNode; }
    public UserNode getUserNode() { return userNode; }

    private final UserNode userNode;
}
