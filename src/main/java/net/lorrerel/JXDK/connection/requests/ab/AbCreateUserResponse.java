package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.requests.CreateUserResponse;

/**
 * A response to a CreateUserRequest.
 * 
 *
 */
public class AbCreateUserResponse extends CreateUserResponse {

    /**
     * Constructor.
     * 
     * @param inUserNode
     *            the user that was created
     */
    public AbCreateUserResponse(UserNode inUserNode) {
        // Adds nothing to the base response and just passes the created user node through.
        super(inUserNode);
    }
}
