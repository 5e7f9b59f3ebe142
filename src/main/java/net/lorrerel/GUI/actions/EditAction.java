/*
 * Opens the selected nodes in an external editor, checking them out first where needed. Edit
 * permission enables the action. The executor shows the inherited check-out dialog only if some
 * selected node is not yet checked out. A checked-out version-control file is fetched first if its
 * local copy is missing. Each node is then handed to openEditor, which looks up an "edit"
 * activation command for the node's MIME data source and shows a localized error dialog when none
 * is registered. IO failures while opening are logged and shown to the user, not thrown.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;

import javax.activation.DataSource;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.NodeMimeTypeDataSource;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.security.EditPermission;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.Log;

/**
 * Opens selected nodes in an external program if a suitable one is found for
 * the current platform.
 */
public class EditAction extends CheckOutAction {
    
    protected static final String ICON_RESOURCE = "images/icon_edit.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_edit_large.png";
    
    public EditAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    }
    
    protected ActionEnableChecker createEnableChecker() {
        return new PermissionEnableChecker(new EditPermission());
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new EditExecutor(event);
    }
    
    protected class EditExecutor extends CheckOutExecutor {
        private EditExecutor(ActionEvent event) {
            super(event);
        }
        
        protected boolean showDialog(Component parent, Object preparedValue)
                        throws CommandFailedException {
            // Every working node is cast to DbNode, so the selection must hold only DbNode
            // instances. One node that is not checked out is enough to send the whole selection
            // through the inherited dialog.
            boolean allCheckedOut = true;
            for (Iterator i = getWorkingNodes().iterator(); i.hasNext();) {
                DbNode node = (DbNode) i.next();
                if (!node.isCheckedOut()) {
                    allCheckedOut = false;
                    break;
                }
            }
            if (allCheckedOut) {
                return true;
            }
            return super.showDialog(parent, preparedValue);
        }
        
        protected void performAction(Node node, ResponseHandler responseHandler)
                        throws CommandFailedException, OperationVetoException {
            // A node that is not checked out goes through the inherited check-out. A checked-out
            // node is only fetched again when its local file does not exist.
            if (!((DbNode) node).isCheckedOut()) {
                super.performAction(node, responseHandler);
            }
            else {
                // Only visitVersionControlFile is overridden, so other node types reach the
                // default visitor's methods and no fetch happens for them.
                node.accept(new DefaultNodeVisitor() {
                    public void visitVersionControlFile(VersionControlFileNode node)
                            throws CommandFailedException, OperationVetoException {
                        // Retrieve the latest version if the file is not yet fetched.
                        if (!node.getLocalFile().exists()) {
                            GetLatestVersionCommand.create().execute(responseHandler, node);
                        }
                    }
                });
            }
            // The editor is opened after either branch, so the check-out or fetch has already run
            // for this node before its data source is built.
            try {
                EditAction.this.openEditor(new NodeMimeTypeDataSource(node));
            }
            catch (IOException e) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(getParentFrame(), e);
            }
        }
    }
    
    protected void openEditor(DataSource dataSource) throws IOException {
        // A null lookup means no application is registered to edit this MIME type. The localized
        // message gets "edit" as its single argument.
        if (ActivationUtilities.getCommand("edit", dataSource) == null) {
            String msg = GuiLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[] {"edit"});
            ShowMessageDialogInvoker.handleException(getParentFrame(), new Exception(msg));
        }
    }
}
