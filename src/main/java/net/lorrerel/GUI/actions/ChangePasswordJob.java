/*
 * Runs a ChangePasswordCommand on a single project node in the background. It sends the current
 * password together with the new one in encrypted form and its method, and records whether the
 * command finished without throwing.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.ChangePasswordCommand;

public class ChangePasswordJob extends AbstractNodeActionJob {

  private String currentPassword;

  private UserAuthentification newAuthentication;

  private ProjectNode project;

  /**
   * Reset to false at the start of each performAction and set to true only after execute returns,
   * so a command that throws leaves it false.
   */
  private boolean operationSuccessfully;

  public ChangePasswordJob(Component parent, String currentPassword,
      UserAuthentification newAuthentication, ProjectNode project) {
    super(parent);

    // set defaults
    setHandleError(true);
    setUseTransaction(false);

    this.project = project;
    this.currentPassword = currentPassword;
    this.newAuthentication = newAuthentication;
  }

  protected void performAction(Node node)
      throws CommandFailedException, OperationVetoException {
    assert (newAuthentication != null);

    operationSuccessfully = false;

    getResponseHandler().fireOperationEvent(node, "Change Password",
        true, null, 1);
    try {
      ChangePasswordCommand cmd = ChangePasswordCommand.create();

      cmd.setCurrentPassword(currentPassword);
      cmd.setNewPassword(newAuthentication.getEncryptedPassword(),
          newAuthentication.getMethod());

      cmd.execute(getResponseHandler(), node);

      // if no error occured
      operationSuccessfully = true;
    } finally {
      // The end event fires in finally, so listeners see the operation close even when the command
      // fails.
      getResponseHandler().fireOperationEvent(node, "Change Password",
          false, null, 0);
    }
  }

  protected List createNodeList() throws CommandFailedException,
      Exception {
    // With no project, the job gets a null node list instead of a singleton.
    if (project != null) {
      return Collections.singletonList(project);
    }
    return null;
  }

  public final boolean wasOperationSuccessfully() {
    return operationSuccessfully;
  }
}
