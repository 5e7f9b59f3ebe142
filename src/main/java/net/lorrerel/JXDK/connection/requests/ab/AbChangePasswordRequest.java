package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.ChangePasswordRequest;
import net.lorrerel.JXDK.connection.requests.ChangePasswordResponse;

/**
 * Implementation for change password request.
 * 
 */
public class AbChangePasswordRequest extends ChangePasswordRequest {
    private AbRequestFactory requests;

    /** For password encryption */
    private final static String METHOD = "";

    public AbChangePasswordRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public ChangePasswordResponse execute() throws CommandFailedException {
        // Get the connection 
        DbNode node = requests.cached(DbNode.class);

        // Get the username and passwords
        String userName = getUsername();
        String currentPassword = getCurrentPassword();
        String newPassword = getNewPassword();

        // Do the command!
        UserAuthentification newAuth = changePassword(getResponseHandler(), node, userName,
                encryptPassword(currentPassword), encryptPassword(newPassword));

        //we have successfully changed the connection's password to the new one.
        return new AbChangePasswordResponse(newAuth);
    }

    /**
     * Encrypt the password.
     */
    private String encryptPassword(String password) {
        // A null current password stays null, so the Password parameter is then left out of the
        // request.
        if (password == null) {
            return null;
        }
        // The user name here is a fixed placeholder; only the encrypted password string is used.
        UserAuthentification auth = UserAuthentification.fromClearStringPassword("bob", password, METHOD);
        return auth.getEncryptedPassword(METHOD);
    }

    /**
     * The operation that makes the request. 
     * @param handler the response handler
     * @param connection the connection
     * @param userName the user
     * @param encryptedCurrentPassword the current password in encrypted form
     * @param encryptedNewPassword the new password in encrypted form
     * @return the new user authentication object. 
     */
    private UserAuthentification changePassword(ResponseHandler handler, DbNode connection,
            String userName, String encryptedCurrentPassword, String encryptedNewPassword)
            throws CommandFailedException {
        //build the parameter list
        ParamList inParams = new ParamList();
        inParams.set("Username", userName);
        // Password is omitted when no current password was given.
        if (encryptedCurrentPassword != null) {
            inParams.set("Password", encryptedCurrentPassword);
        }
        inParams.set("NewPassword", encryptedNewPassword);

        // do the command
        connection.runCommand(handler, "ChangePassword", inParams);

        // The returned authentication holds the already encrypted new password, so the clear text
        // is not kept.
        UserAuthentification newAuth = UserAuthentification.fromEncryptedPassword(userName, encryptedNewPassword,
                METHOD);

        return newAuth;
    }
}
