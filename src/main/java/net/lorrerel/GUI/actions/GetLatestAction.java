/*
 * Fetches up-to-date copies of the selected nodes from the server. The executor first builds a
 * pair of display path and display name from the selection. Next it creates a get-latest command
 * from saved settings and, unless the dialog is hidden for this event, lets the user confirm and
 * optionally force the update. That one configured command lives in a field between showDialog and
 * performAction and then runs for each node, so showDialog must come before any performAction.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.commands.GetLatestDialog;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.UpdatePolicy;
import net.lorrerel.JXDK.security.GetLatestVersionPermission;
import net.lorrerel.common.Pair;

/**
 * Retrieves up-to-date files from the server.
 */
public class GetLatestAction extends AbstractNodeAction {
    private static final String ICON_RESOURCE = "images/icon_getlatest.png";

    private static final String LARGE_ICON_RESOURCE =
                    "images/icon_getlatest_large.png";

    public GetLatestAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_G);
        setShowsDialog(true);
    }

    protected ActionEnableChecker createEnableChecker() {
        return new PermissionEnableChecker(new GetLatestVersionPermission());
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new GetLatestExecutor(event);
    }
    
    private class GetLatestExecutor
                    extends AsynchronousExecutor<Pair<String, String>> {
        
        /**
         * This field is set in showDialog and read in performAction, and it holds the single
         * command shared by every node of one run.
         */
        private GetLatestVersionCommand param;

        public GetLatestExecutor(ActionEvent event) {super(event);}

        protected Pair<String, String> prepareDialog(
                            List<? extends Node> workingNodes)
                            throws CommandFailedException {
            String path;
            String displayName = null;
            // Several nodes get the localized multiple-selection label and a null display name. A
            // single node supplies its display name and direct local path. The list must hold at
            // least one node, because get(0) is read otherwise.
            if (workingNodes.size() > 1) {
                path = GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.PropertieDialog.multipleselection.label");
            }
            else {
                DbNode node = (DbNode) workingNodes.get(0);
                node.getName();
                
                displayName = DisplayNameAttribute.getInstance().get(node);
                path = node.properties().getString(PropertyKey.LOCALPATH_DIRECT);
            }
            return Pair.valueOf(path, displayName);
        }

        protected boolean showDialog(Component parent, Pair<String, String> preparedValue)
                        throws CommandFailedException {
            String path = preparedValue.getFirst();
            String name = preparedValue.getSecond();
            getWorkingNodes();
            param = GetLatestVersionCommand.create();
            // Settings are loaded before the dialog opens, so its force checkbox starts from the
            // saved update policy.
            param.initFromSettings();
            // When the user has hidden this dialog, the settings-based command runs with no
            // confirmation and true is returned.
            if (!HiddenDialogUtilities.isDialogHidden(getEvent())) {
                GetLatestDialog dialog = new GetLatestDialog(GetLatestAction.this);
                
                dialog.setForceUpdateSelected(
                                param.getUpdatePolicy() == UpdatePolicy.FORCE_UPDATE);
                dialog.setPath(dialog.truncatePath(path));
                // A missing or empty name, as with a multi-node selection, leaves the dialog's
                // name field unset.
                if (name != null && name.length() > 0) {
                    dialog.setDisplayName(name);
                }
                
                if (dialog.showDialog(parent) == JOptionPane.OK_OPTION) {
                    // Ticking the box selects FORCE_UPDATE, and leaving it clear keeps the saved
                    // policy. So a saved FORCE_UPDATE still applies even if the user clears the
                    // box.
                    param.setUpdatePolicy(dialog.isForceUpdateSelected()
                                    ? UpdatePolicy.FORCE_UPDATE
                                    : param.getUpdatePolicy());
                    // The hide choice is stored only on OK. Any other result returns false, stores
                    // nothing, and the action does not run.
                    HiddenDialogUtilities.setDialogHidden(
                                    getEvent(),
                                    dialog.isHideDialogSelected());
                }
                else return false;
            } 
            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            param.execute(responseHandler, node);
        }
    }    
}
