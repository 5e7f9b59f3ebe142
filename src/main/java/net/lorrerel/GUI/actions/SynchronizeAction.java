/*
 * Offers synchronization of version-control folder nodes. Before running, the executor loads the
 * command options from Settings, can show a SynchronizeDialog to edit them, and writes confirmed
 * choices back. It then runs the same configured SynchronizeCommand on each target node. The
 * executor's showDialog must run before performAction, because it creates the command held in
 * param.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.commands.SynchronizeDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.SynchronizeCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Settings;

public class SynchronizeAction extends AbstractNodeAction {

  private static final String ICON_RESOURCE = "images/icon_synchronize.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_synchronize_large.png";


  public SynchronizeAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    setShowsDialog(true);
  }

  protected ActionEnableChecker createEnableChecker() {
    return new NodeFilterEnableChecker(
      new ClassNodeFilter(VersionControlFolderNode.class), true);
  }


  protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
    return new SynchronizeExecutor(e);
  }

  private class SynchronizeExecutor extends AsynchronousExecutor {

    private SynchronizeCommand param;

    private boolean hideDialog;


    public SynchronizeExecutor(final ActionEvent ae) {
      super(ae);
    }



    protected boolean showDialog(final Component parent, final Object preparedValue) {
      // Loading from settings also refreshes hideDialog, so it must come before the check below;
      // when the dialog is hidden, the stored options are used unchanged and nothing is written
      // back.
      param = initFromSettings();

      if (!hideDialog) {
        final SynchronizeDialog dialog = new SynchronizeDialog(SynchronizeAction.this);
        dialog.updateOptions(param);

        // Only a result of 0 copies the dialog's options into the command and saves them; any
        // other result cancels the action by returning false.
        switch (dialog.showDialog(parent)) {
        case 0:
          dialog.updateParam(param);
          hideDialog = dialog.isHideDialogSelected();

          writeToSettings(param);

          return true;

        default:
          return false;
        }
      }

      return true;
    }


    protected void performAction(final Node targetNode, final ResponseHandler statusUpdate)
      throws CommandFailedException, OperationVetoException
    {
      // Relies on showDialog having created param; the same command instance runs for every target
      // node.
      param.execute(statusUpdate, targetNode);
    }

    private SynchronizeCommand initFromSettings() {
      SynchronizeCommand param = SynchronizeCommand.create();

      final Settings settings = Settings.getInstance();

      hideDialog = HiddenDialogUtilities.isDialogHidden(getEvent());

      // Keys are prefixed with the runtime class name, so a subclass of this action reads and
      // writes its own options, e.g. "<class name>.checkIn".
      final String prefix = SynchronizeAction.this.getClass().getName();

      // Defaults when nothing is stored: check in and get latest on, keep checked out and
      // only-existing off, local file action NONE.
      param.setCheckIn(settings.getBoolean(prefix + ".checkIn", true));
      param.setKeepCheckedOut(settings.getBoolean(prefix + ".keepCheckedOut", false));
      param.setGetLatest(settings.getBoolean(prefix + ".getLatest", true));
      param.setOnlyExisting(settings.getBoolean(prefix + ".getLatestExisting", false));

      SynchronizeCommand.LocalFileAction action = 
        settings.get(SynchronizeCommand.LocalFileAction.class, prefix + ".localAction",
          SynchronizeCommand.LocalFileAction.NONE);
      param.setLocalFileAction(action);

      return param;
    }

    private void writeToSettings(final SynchronizeCommand param) {
      HiddenDialogUtilities.setDialogHidden(getEvent(), hideDialog);

      final String prefix = SynchronizeAction.this.getClass().getName();
      final Settings settings = Settings.getInstance();

      settings.set(prefix + ".checkIn", param.getCheckIn());
      settings.set(prefix + ".keepCheckedOut", param.getKeepCheckedOut());
      settings.set(prefix + ".getLatest", param.getGetLatest());
      settings.set(prefix + ".getLatestExisting", param.getOnlyExisting());
      settings.set(prefix + ".localAction", param.getLocalFileAction());
    }


  }

}
