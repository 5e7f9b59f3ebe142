/*
 * Shows the mail dialog for the first selected message node, using a mode fixed at construction.
 * The node's project is looked up first, and a lookup failure is shown to the user and logged
 * instead of opening the dialog. The enable checker accepts only MessageNode selections.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.dialogs.MailDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Log;

/**
 * Action showing the mail dialog for the selected message in the configured mode.
 */
public class MailAction extends AbstractNodeSelectionAction {

    private int mode;

    public MailAction(int acceleratorKey, int mode) {
        // Uses the shared SelectionManager as the selection model.
        this(SelectionManager.getInstance(), acceleratorKey, mode);
    }

    public MailAction(NodeSelectionModel nodeSelectionModel, int acceleratorKey, int mode) {
        // No icon is passed to the base action.
        super(nodeSelectionModel, null, acceleratorKey);
        this.mode = mode;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        MessageNode messageNode = null;
        List selectedNodes = getSelectedNodes();
        if (selectedNodes != null && !selectedNodes.isEmpty()) {
            // The cast relies on the enable checker accepting only MessageNode nodes. Only the
            // first selected node is used.
            messageNode = (MessageNode) selectedNodes.get(0);
            ProjectNode projectNode = null;
            try {
                projectNode = JXDKUtilities.getProjectNode(messageNode);
            } catch (CommandFailedException cfe) {
                ShowMessageDialogInvoker.handleException(getParentFrame(actionEvent), cfe);
                Log.write(cfe);
            }
            if (projectNode != null) {
                showMailDialog(projectNode, messageNode);
            }
        }
    }

    protected ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new ClassNodeFilter(MessageNode.class), true);
    }

    protected void showMailDialog(ProjectNode projectNode, MessageNode messageNode) {
        MailDialog mailDialog = new MailDialog(projectNode);
        // The mode given at construction decides how the dialog treats the message.
        mailDialog.setMode(messageNode, mode);
        mailDialog.show();
    }
}
