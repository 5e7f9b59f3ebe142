/*
 * Abstract request that collects a username, the current and new passwords, and a ResponseHandler,
 * and is answered by ChangePasswordResponse. Every field starts null and is stored exactly as
 * given, with no checks here.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class ChangePasswordRequest
        implements Request<ChangePasswordResponse> {
    private String username;
    private String newPassword;
    private String currentPassword;
    private ResponseHandler responseHandler;

    /**
     * Setters return this, so the whole request can be built in one chained expression, in any
     * order.
     */
    public ChangePasswordRequest setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        return this;
    }

    public String getCurrentPassword() {
        return this.currentPassword;
    }

    public ChangePasswordRequest setNewPassword(String oldPassword) {
        this.newPassword = oldPassword;
        return this;
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    /**
     * The handler is only held here. Nothing in this class calls it.
     */
    public ResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    public ChangePasswordRequest setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public String getUsername() {
        return this.username;
    }

    public ChangePasswordRequest setUsername(String username) {
        this.username = username;
        return this;
    }

}
