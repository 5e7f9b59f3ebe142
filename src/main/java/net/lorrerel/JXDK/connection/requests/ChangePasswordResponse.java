/*
 * Response that carries the UserAuthentification produced by a password change.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.Response;

public class ChangePasswordResponse
        implements Response {
    private final UserAuthentification newAuth;

    public ChangePasswordResponse(UserAuthentification newAuth) {
        // Rejects null up front, so getNewAuth never returns null.
        if (newAuth == null) {
            throw new NullPointerException("newAuth");
        }
        this.newAuth = newAuth;
    }

    public UserAuthentification getNewAuth() {
        return this.newAuth;
    }
}
