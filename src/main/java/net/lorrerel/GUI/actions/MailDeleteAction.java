/*
 * Deletes message nodes from the mail browser. The action is enabled through a
 * NodeFilterEnableChecker built on a ClassNodeFilter for MessageNode. When it runs, it hands the
 * event to an executor. The executor's performAction builds a DestroyCommand for the node it is
 * given and executes it through the supplied ResponseHandler.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.UIManager;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class MailDeleteAction extends AbstractNodeAction {

    public MailDeleteAction() {
        super();
        setShowsDialog(true);
        setIcon(UIManager.getIcon("MailBrowserDialog.deleteMailButton.icon"));
    }

    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.dialogs.MailBrowserDialog.deleteItem.label";
    }

    public ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new ClassNodeFilter(MessageNode.class), true);
    }

    protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
        return new MailDeleteActionExecutor(e);
    }

    /**
     * Destroys the selected message nodes without asking for confirmation.
     */
    private class MailDeleteActionExecutor extends AsynchronousExecutor {

        public MailDeleteActionExecutor(ActionEvent e) {
            super(e);
        }

        /**
         * Returns true at once and opens nothing, so parent and preparedValue go unused.
         */
        protected boolean showDialog(final Component parent, final Object preparedValue) {
            return true;
        }

        protected void performAction(final Node node, final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // A new DestroyCommand is created on each call, so the ALWAYS remove policy set below
            // applies only to this node's destruction.
            final DestroyCommand destroyCommand = DestroyCommand.create();
            destroyCommand.setRemovePolicy(RemovePolicy.ALWAYS);
            // Neither CommandFailedException nor OperationVetoException is caught here; both
            // propagate to the executor's caller.
            destroyCommand.executeDestroy(responseHandler, node);
        }

    }
}
