/*
 * Opens the mail dialog in MODE_NEW to compose a message within the project of the current
 * selection. The action is enabled for MessageNode or MessengerNode selections. On activation it
 * looks up the ProjectNode that holds the first selected node through JXDKUtilities. If that
 * lookup throws CommandFailedException, the error is shown on the event's parent frame and logged
 * rather than propagated, and no dialog opens.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.dialogs.MailDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Log;

public class MailNewAction extends MailAction {

    /**
     * Passes a NodeSelectionModel on to MailAction; the no-argument constructor below leaves it
     * out.
     */
    public MailNewAction(final NodeSelectionModel dialog) {
        super(dialog, KeyEvent.VK_N, MailDialog.MODE_NEW);
        setIcon(UIManager.getIcon("MailBrowserDialog.newMessageButton.icon"));
    }

    public MailNewAction() {
        super(KeyEvent.VK_N, MailDialog.MODE_NEW);
        setIcon( UIManager.getIcon( "MailBrowserDialog.newMessageButton.icon" ) );
    }

    public void actionPerformed(final ActionEvent ae) {
        ProjectNode projectNode=null;
        try {
            // Only the first selected node decides the project; any other selected nodes are
            // ignored.
            projectNode = JXDKUtilities.getProjectNode( getSelectedNodes().get(0) );
        } catch (CommandFailedException cfe) {
            ShowMessageDialogInvoker.handleException(getParentFrame(ae), cfe);
            Log.write(cfe);
        }

        // projectNode is still null after a failed lookup, so the error dialog is the only result;
        // otherwise showMailDialog gets null as its second argument.
        if (projectNode != null) {
            showMailDialog(projectNode, null);
        }
    }

    protected ActionEnableChecker createEnableChecker() {
        // Each accept call adds another class, so this filter matches both message and messenger
        // nodes.
        final ClassNodeFilter filter = new ClassNodeFilter();
        filter.accept(MessageNode.class);
        filter.accept(MessengerNode.class);
        return new NodeFilterEnableChecker(filter, true);
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.newMessageItem.label";
    }

}
