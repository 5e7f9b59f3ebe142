/*
 * Checks, for each target node, whether a "view" command exists for its data, enabled according to
 * ViewVersionPermission and without any dialog. When no command is found, a localized
 * NoApplicationAvailable message is shown on the parent frame. IOExceptions from that check are
 * logged and shown the same way.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.security.ViewVersionPermission;
import net.lorrerel.common.Log;

public class ViewVersionAction extends AbstractNodeAction {

  private static final String ICON_RESOURCE = "images/icon_view.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_view_large.png";


  public ViewVersionAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
  }


  protected ActionEnableChecker createEnableChecker() {
    return new PermissionEnableChecker(new ViewVersionPermission());
  }


  protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
    return new ViewVersionActionExecutor(e);
  }


  private class ViewVersionActionExecutor extends AsynchronousExecutor {

    public ViewVersionActionExecutor(final ActionEvent ae) {
      super(ae);
    }


    protected boolean showDialog(final Component parent, final Object preparedValue) {
      // There is nothing to ask beforehand, so the action always proceeds to performAction.
      return true;
    }


    protected void performAction(final Node targetNode, final ResponseHandler statusUpdate)
      throws CommandFailedException, OperationVetoException
    {
      try {
        // check if we have an application that can handle this type of data...
        final NodeMimeTypeDataSource dataSource = new NodeMimeTypeDataSource(targetNode);

        // A null command counts as no available application; the exception is created only to
        // carry the localized text to the dialog.
        if (ActivationUtilities.getCommand("view", dataSource) == null) {
          String msg = GuiLocalization.getInstance().formatMessage(
            "net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[]{ "view" });

          ShowMessageDialogInvoker.handleException(getParentFrame(), new Exception(msg));
        }
      }
      catch (IOException e) {
        // The error is written to the log before the user sees it, so it stays recorded even after
        // the dialog is dismissed.
        Log.write(e);
        ShowMessageDialogInvoker.handleException(getParentFrame(), e);
      }
    }

  }


}
