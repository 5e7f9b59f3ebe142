/*
 * Offers a password change for connected project nodes. The enable checker accepts only
 * ProjectNodes whose isConnected() is true and handles update events, and the executor shows a
 * ChangePasswordDialog for the first working node.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.GUI.dialogs.commands.ChangePasswordDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

public class ChangePasswordAction extends AbstractNodeAction {

  private static final String ICON_RESOURCE = "images/icon_change_password.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_change_password_large.png";

  public ChangePasswordAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    setShowsDialog(true);
  }

  protected ActionEnableChecker createEnableChecker() {
    return new ChangePasswordEnableChecker();
  }

  protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
    return new ChangePasswordExecutor(event);
  }

  private static class ChangePasswordEnableChecker extends
      AbstractActionEnableChecker {

    ChangePasswordEnableChecker() {
      super(false);
      setHandleUpdateEvents(true);
    }

    public boolean acceptNode(Node node) throws CommandFailedException {
      if (node instanceof ProjectNode) {
        ProjectNode projectNode = (ProjectNode) node;
        if (projectNode.isConnected()) {
          return true;
        }
      }
      return false;
    }

    /**
     * Acceptance needs no prefetched properties, only the connection state.
     */
    public Collection getKeys() {
      return Prefetchable.NO_KEYS_NEEDED;
    }
  }

  private static class ChangePasswordExecutor extends AsynchronousExecutor {

    public ChangePasswordExecutor(ActionEvent event) {
      super(event);
      setTransactionsEnabled(false);
    }

    /**
     * The first working node is cast to ProjectNode. Its stored authentication is preset in the
     * dialog only when exactly one node is selected.
     */
    protected boolean showDialog(Component parent, Object preparedValue) {
      ProjectNode projectNode = (ProjectNode) getWorkingNodes().get(0);

      ChangePasswordDialog dialog = new ChangePasswordDialog(projectNode);

      if (getWorkingNodes().size() == 1) {
        dialog.setAuthentication(projectNode.getAuthentification());
      }

      dialog.showDialog(getParentFrame());

      // Returns true whatever the dialog's outcome, so the job always starts, and its per-node
      // step does nothing.
      return true;
    }

    protected void performAction(Node node,
        ResponseHandler responseHandler) throws CommandFailedException,
        OperationVetoException {
      // empty
    }
  }
}
