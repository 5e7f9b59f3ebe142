/*
 * Opens a viewer for the selected nodes without showing a dialog. The action is enabled only if
 * every selected node has a MIME type outside LoggerViewAction.STOP_LIST and the selection as a
 * whole has a "view" command. When run, a version-control file without a local copy is first
 * fetched as the latest version. openViewer then checks for a "view" command on the node's data
 * and reports when none exists.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.actions.LoggerViewAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.MultipleNodesMimeTypeDataSource;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.security.NodePermission;
import net.lorrerel.JXDK.security.ViewPermission;
import net.lorrerel.common.Log;

public class ViewAction extends AbstractNodeAction {

  private static final String ICON_RESOURCE = "images/icon_view.png";

  private static final String LARGE_ICON_RESOURCE = "images/icon_view_large.png";


  public ViewAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
  }

  protected ActionEnableChecker createEnableChecker() {
    return new ViewEnableChecker(new ViewPermission());
  }

  public static class ViewEnableChecker extends PermissionEnableChecker {

    public ViewEnableChecker(final NodePermission permissionToCheckFor) {
      super(permissionToCheckFor);
    }

    public Collection getKeys() {
      // The keys come from MimeTypeAttribute, the same attribute the check below reads.
      return MimeTypeAttribute.getInstance().getKeys();
    }

    protected boolean internalIsActionEnabledFor(final List selection)
    throws CommandFailedException, OperationVetoException {

      // A single node with no MIME type or a stop-listed one disables the action for the whole
      // selection; a null selection skips this loop.
      if (selection != null) {
        for (Iterator it = selection.iterator(); it.hasNext(); ) {
          Node node = (Node) it.next();
          String mimetype = MimeTypeAttribute.getInstance().get(node, null);

          if (mimetype == null || LoggerViewAction.STOP_LIST.contains(mimetype)) {
            return false;
          }
        }
      }

      // The "view" command is looked up once, on a data source built from the whole selection.
      DataHandler dataHandler = ActivationUtilities.createDataHandler(
        new MultipleNodesMimeTypeDataSource(selection));

      return (dataHandler.getCommand("view") != null);
    }
  }


  protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
    return new ViewExecutor(e);
  }


  private class ViewExecutor extends AsynchronousExecutor {

    private ViewExecutor(final ActionEvent ae) {
      super(ae);
    }


    protected boolean showDialog(final Component parent, final Object preparedValue) {
      return true;
    }


    protected void performAction(final Node targetNode, final ResponseHandler statusUpdate)
      throws CommandFailedException, OperationVetoException
    {
      // Only a version-control file whose local file is missing triggers a fetch; other nodes go
      // straight to the viewer.
      if (targetNode instanceof VersionControlFileNode
        && !((VersionControlFileNode) targetNode).getLocalFile().exists())
      {

        VersionControlFileNode vc = (VersionControlFileNode) targetNode;

        try {
          GetLatestVersionCommand param = GetLatestVersionCommand.create();
          param.initFromSettings();
          // Options come from settings, with overwriting of checked-out files set to SKIP.
          param.setOverwriteCheckedOut(OverwritePolicy.SKIP);
          param.executeGetLatestVersion(statusUpdate, targetNode);
        } catch (SingleOperationVetoException ex) {
          // A veto is ignored if the local file exists anyway, so viewing still goes ahead; it is
          // rethrown only when the file is still missing.
          if (!vc.getLocalFile().exists()) {
            throw ex;
          }
        }
      }

      try {
        openViewer(new NodeMimeTypeDataSource(targetNode));
      }
      catch (IOException e) {
        Log.write(e);
        ShowMessageDialogInvoker.handleException(getParentFrame(), e);
      }
    }

  }

  protected void openViewer(final DataSource dataSource) throws IOException {
    // When no "view" command is found, a localized NoApplicationAvailable message with "view" as
    // its argument is shown.
    if (ActivationUtilities.getCommand("view", dataSource) == null) {
      final String msg = GuiLocalization.getInstance().formatMessage(
        "net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[]{ "view" });

      ShowMessageDialogInvoker.handleException(
        getParentFrame(), new Exception(msg), msg);
    }
  }

}
