package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.requests.ChangePasswordResponse;

/**
 * The Avid specific implementation of an change password response. 
 * 
 */
public class AbChangePasswordResponse extends ChangePasswordResponse {
    /**
     * Create the change password response.
     * 
     * @param newAuth
     *            the new user authentication object used to hold the new
     *            password and username
     */
    public AbChangePasswordResponse(UserAuthentification newAuth) {
        // Holds the authentication built from the new password and user name.
        super(newAuth);
    }

}
