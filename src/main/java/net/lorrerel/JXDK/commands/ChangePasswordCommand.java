/*
 * Changes a user's password on the server through a visitor: executeChangePassword hands off to
 * the inherited execute, whose internal visitor handles user and project nodes by sending one
 * change-password request built from the passwords held in this command. The setters keep each
 * clear password paired with an encrypted copy made through UserAuthentification with the METHOD
 * scheme. When the node belongs to a project, the authentication returned by the server is then
 * copied to every project in that project's group that uses the same user name on the same server,
 * so sibling projects keep working after the change.
 */
package net.lorrerel.JXDK.commands;

import java.util.Iterator;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectGroup;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.requests.ChangePasswordResponse;

public class ChangePasswordCommand extends AbstractCommand {

    /**
     * Scheme name passed to UserAuthentification for every encrypted copy stored in this command.
     */
    private static final String METHOD = "";

    private String encryptedNewPassword;
    private String encryptedCurrentPassword;

    private String newPassword;
    private String currentPassword;

    protected ChangePasswordCommand() {
        // Runs the same encryption path as any later call, so newPassword and encryptedNewPassword
        // are both assigned from construction on.
        setNewPassword("");
    }

    public static ChangePasswordCommand create() {
        CommandFactory factory = CommandFactory.getInstance();
        return factory.createParam(ChangePasswordCommand.class);
    }

    public String getEncryptedCurrentPassword() {
        return encryptedCurrentPassword;
    }

    /**
     * Sets the current password in clear form and stores its encrypted form as well.
     * @param currentPassword
     */
    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        // A null current password is allowed and leaves the encrypted copy null as well.
        setEncryptedCurrentPassword(encryptPassword(currentPassword));
    }

    private void setEncryptedCurrentPassword(String encryptedCurrentPassword) {
        this.encryptedCurrentPassword = encryptedCurrentPassword;
    }

    private String encryptPassword(String password) {
        // Null passes through unchanged, leaving each caller to decide whether null is acceptable.
        if (password == null) {
            return null;
        }
        UserAuthentification auth = UserAuthentification.fromClearStringPassword("bob", password, METHOD);
        return auth.getEncryptedPassword(METHOD);
    }

    /**
     * This sets the clear password.
     * @param password
     */
    public void setNewPassword(String password) {
        newPassword = password;
        // A null password makes encryptPassword return null and setEncyrptedNewPassword throw
        // NullPointerException, after newPassword has already been assigned.
        setEncyrptedNewPassword(encryptPassword(password));
    }

    /**
     * This sets the encrypted password.
     * @param encryptedPassword
     * @param encryptionMethod
     */
    public void setNewPassword(String encryptedPassword, String encryptionMethod) {
        UserAuthentification auth = UserAuthentification.fromEncryptedPassword("bob", encryptedPassword, encryptionMethod);
        // Re-expresses an already encrypted password in the "plain" scheme for the clear field and
        // in METHOD for the encrypted field, so both fields stay in step whatever scheme the
        // caller supplied.
        newPassword = auth.getEncryptedPassword("plain");
        setEncyrptedNewPassword(auth.getEncryptedPassword(METHOD));
    }

    private void setEncyrptedNewPassword(String encryptedPassword) {
        if (encryptedPassword == null) {
            throw new NullPointerException("encryptedPassword");
        }
        encryptedNewPassword = encryptedPassword;
    }

    public String getEncryptedNewPassword() {
        return encryptedNewPassword;
    }


    public void executeChangePassword(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand internalCommand() {
        return new AbstractVisitorCommand() {

            @Override
            public void visitUser(UserNode node) throws CommandFailedException {
                // User nodes send null as the current password to changePassword.
                changePassword(getHandler(), node, node.getName(), null);
            }

            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException {
                // Project nodes pass the user name from the project's authentication together with
                // the encrypted current password.
                changePassword(getHandler(), node,
                        node.getAuthentification().getUserName(), getEncryptedCurrentPassword());
            }
        };
    }

    private void changePassword(ResponseHandler handler, DbNode connection,
                                     String userName, String currentPassword) throws CommandFailedException {

        ChangePasswordResponse response = accessor().requests(connection).changePassword()
                .setResponseHandler(handler)
                .setUsername(userName)
                .setNewPassword(newPassword)
                .setCurrentPassword(this.currentPassword)
                .execute();

        // Only connections that sit under a project propagate the new authentication; otherwise
        // the response is not used further.
        ProjectNode project = JXDKUtilities.getProjectNode(connection);
        if (project != null) {
            UserAuthentification newAuth = response.getNewAuth();
            changePassword(project.getProjectGroup(), project.getServerName(), newAuth);
        }
    }

    private void changePassword(ProjectGroup group, String serverName, UserAuthentification newAuth) {
        // Each element is cast to ProjectNode, so the group must hold only project nodes.
        Iterator iter = group.iterator();
        while (iter.hasNext()) {
            ProjectNode project = (ProjectNode)iter.next();
            UserAuthentification auth = project.getAuthentification();
            // Both comparisons ignore case, e.g. user "ann" on server "srv1" matches a project
            // logged in as "ANN" on "SRV1"; projects with no authentication are skipped.
            if (auth != null && newAuth.getUserName().equalsIgnoreCase(auth.getUserName()) &&
                    serverName.equalsIgnoreCase(project.getServerName())) {
                accessor().setAuthentication(project, newAuth);
            }
        }
    }

}
