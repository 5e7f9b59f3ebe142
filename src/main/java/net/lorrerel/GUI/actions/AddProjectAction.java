/*
 * Adds a new project to a workspace node. After the user approves the project dialog, credentials
 * are taken from the default authentication or, failing that, from a logon dialog, and both are
 * kept on the executor. The background job then calls performAction for each working node. That
 * call adds the project and, when credentials exist, logs the new project node in, with each phase
 * bracketed by start and end operation events.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.AddProjectDialog;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectAlreadyExistsException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 * Action used for creating a new project.
 */
public class AddProjectAction extends AbstractNodeAction {

  protected static final String LARGE_SWP_ICON_RESOURCE = "images/icon_info_large.png";

  public AddProjectAction() {
    setShowsDialog(true);
  }

  /**
   * The action is enabled only when the selection matches this filter, which accepts workspace
   * nodes; performAction relies on this when it casts the node to WorkspaceNode.
   */
  protected ActionEnableChecker createEnableChecker() {
    ClassNodeFilter filter = new ClassNodeFilter();
    filter.accept(WorkspaceNode.class);
    return new NodeFilterEnableChecker(filter, false);
  }

  protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
    return new AddProjectExecutor(event);
  }

  private static class AddProjectExecutor extends AsynchronousExecutor {

    private Project project;

    private UserAuthentification authentification;

    public AddProjectExecutor(ActionEvent event) {
      super(event);
    }

    /**
     * Runs before the job starts, and returning false cancels the action. Because of this, project
     * and authentification are set only on approval, and those are the values performAction later
     * reads.
     */
    protected boolean showDialog(Component parentComponent, Object preparedValue)
        throws Exception {
      AddProjectDialog dialog = new AddProjectDialog(getParentFrame(), true);

      if (dialog.showDialog() == AddProjectDialog.APPROVE_OPTION) {
        project = dialog.getProject();
        // Asked right after approval so the logon dialog can show the chosen project. The result
        // may be null if the user cancels that dialog, in which case the project is still added
        // but without a logon.
        authentification = getUserAuthentification();
        return true;
      }

      return false;
    }

    private UserAuthentification getUserAuthentification() {
      UserAuthentification defaultAuthentication = UserAuthentification
          .createDefault();

      if (defaultAuthentication != null) {
        return defaultAuthentication;
      }

      return showPasswordDialog();
    }

    protected UserAuthentification showPasswordDialog() {
      // The project node only names the project in the title; OK closes the dialog, and the
      // logon runs after the project is added.
      SimpleLogonDialog dialog = new SimpleLogonDialog(new ProjectNode(project, null, null), false);
      if (dialog.showDialog(getParentFrame()) == SimpleLogonDialog.OK_OPTION) {
        return dialog.getAuthentication();
      }
      return null;
    }

    protected void performAction(Node node,
        ResponseHandler responseHandler) throws CommandFailedException,
        OperationVetoException {
      assert (project != null) : "project may not be null";

      responseHandler.fireOperationEvent(node, "AddProject", true);

      WorkspaceNode workspace = (WorkspaceNode) node;

      ProjectNode projectNode = null;

      // If the project already exists, the exception is swallowed and projectNode stays null. The
      // logon step is then skipped, but the closing AddProject event still fires.
      try {
        projectNode = workspace.addProject(responseHandler, project);
      } catch (ProjectAlreadyExistsException ignore) {
      }

      if (projectNode != null) {
        if (authentification != null) {
          // The Logon start event carries a count of 1 and the end event 0, bracketing the single
          // login step.
          responseHandler.fireOperationEvent(node, "Logon", true, null, 1);

          projectNode.setAuthentification(authentification);
          projectNode.login();

          responseHandler.fireOperationEvent(node, "Logon", false, null, 0);
        }
      }

      responseHandler.fireOperationEvent(node, "AddProject", false);
    }
  }
}
