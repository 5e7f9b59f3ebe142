/*
 * Undoes check-outs on the selected nodes, enabled according to UndoCheckOutPermission. The
 * executor's showDialog builds an UndoCheckOutCommand restricted by the shared version-control
 * node filter and can let the user choose whether to undo check-outs of all users. performAction
 * then runs that one command for each node. Calling performAction before showDialog fails with
 * IllegalStateException.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.commands.UndoChangesDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.security.UndoCheckOutPermission;

public class UndoCheckOutAction extends AbstractNodeAction {

  private static final String ICON_RESOURCE = "images/icon_undocheckout.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_undocheckout_large.png";


  public UndoCheckOutAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_U);
    setShowsDialog(true);
  }


  protected ActionEnableChecker createEnableChecker() {
    return new PermissionEnableChecker(new UndoCheckOutPermission());
  }


  protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
    return new UndoCheckOutExecutor(e);
  }

  private class UndoCheckOutExecutor extends AsynchronousExecutor {

    private UndoCheckOutCommand param;


    public UndoCheckOutExecutor(final ActionEvent ae) {
      super(ae);
    }


    private UndoCheckOutCommand getCommand() {
      if (param == null) {
        throw new IllegalStateException("Called before showDialog");
      }

      return param;
    }


    protected boolean showDialog(final Component parent, final Object preparedValue) {
      // A new command is built on every invocation, so no choice carries over between runs except
      // the hidden-dialog flag.
      param = UndoCheckOutCommand.create();
      param.setFilter(VersionControlFilters.getVersionControlNodeFilter());

      final ActionEvent e = getEvent();

      if (!HiddenDialogUtilities.isDialogHidden(e)) {
        UndoChangesDialog dialog = new UndoChangesDialog();
        // The checkbox starts from the command's own default and is forced off and disabled when
        // there are no working nodes.
        dialog.setFromAllSelected(getCommand().isUndoFromAllUsersEnabled());
        dialog.setTitle(UndoCheckOutAction.this.getName());

        List nodes = getWorkingNodes();
        if (!isUndoForAllEnabled(nodes)) {
          dialog.setFromAllSelected(false);
          dialog.setFromAllEnabled(false);
        }

        // On OK the all-users choice goes into the command and the hide preference is stored;
        // cancelling returns false, so nothing runs. When the dialog is hidden, the command runs
        // with its defaults.
        if (dialog.showDialog(parent) == UndoChangesDialog.OK_OPTION) {
          getCommand().setUndoFromAllUsersEnabled(dialog.isFromAllSelected());
          HiddenDialogUtilities.setDialogHidden(e, dialog.isHideDialogSelected());
        }
        else {
          return false;
        }
      }

      return true;
    }


    protected void performAction(final Node node, final ResponseHandler responseHandler)
      throws CommandFailedException, OperationVetoException
    {
      getCommand().execute(responseHandler, node);
    }

  }


  /**
   * True for any non-empty list; null or empty gives false, so an empty selection disables the
   * all-users option.
   */
  private boolean isUndoForAllEnabled(final List nodes) {
    if (nodes == null || nodes.isEmpty()) {
      return false;
    }

    return true;
  }

}
