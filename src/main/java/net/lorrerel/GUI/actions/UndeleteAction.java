/*
 * Runs an undelete on each selected node without showing any dialog, enabled according to
 * UndeletePermission. Each call to performAction creates a new UndeleteCommand and passes it the
 * node and the status handler.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.security.UndeletePermission;

public class UndeleteAction extends AbstractNodeAction {

  public UndeleteAction() {
  }


  protected ActionEnableChecker createEnableChecker() {
    return new PermissionEnableChecker(new UndeletePermission(), true);
  }


  protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
    return new UndeleteActionExecutor(e);
  }


  private class UndeleteActionExecutor extends AsynchronousExecutor {

    public UndeleteActionExecutor(final ActionEvent ae) {
      super(ae);
    }


    protected boolean showDialog(final Component parent, final Object preparedValue) throws Exception {
      // There are no options to collect, so the action always proceeds.
      return true;
    }


    protected void performAction(final Node targetNode, final ResponseHandler statusUpdate)
      throws CommandFailedException, OperationVetoException
    {
      // A fresh command per node, so nothing is shared between nodes.
      final UndeleteCommand cmd = UndeleteCommand.create();
      cmd.executeUndelete(statusUpdate, targetNode);
    }

  }

}
