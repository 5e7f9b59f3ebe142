/*
 * Logs in to a project that is not yet connected. The enable checker accepts only disconnected
 * ProjectNode nodes and re-checks on update events, so the action turns off once a connection
 * exists. The executor shows no dialog and calls login on the first working node outside a
 * transaction.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

public class LogonAction extends AbstractNodeAction {
    private static final long serialVersionUID = -8067460330678598319L;
    protected static final String ICON_RESOURCE = "images/icon_login.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_login_large.png";

    public LogonAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    protected ActionEnableChecker createEnableChecker() {
        return new LogonEnableChecker();
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new LogonActionExecutor(actionEvent);
    }

    private class LogonActionExecutor extends AsynchronousExecutor {
        public LogonActionExecutor(ActionEvent e) {
            super(e);
            // The login runs without a transaction.
            setTransactionsEnabled(false);
        }

        protected boolean showDialog(Component parent, Object preparedValue) {
            return true;
        }

        protected void performAction(Node node, final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // Uses the first working node rather than the node argument. The cast relies on the
            // enable checker accepting only ProjectNode nodes.
            ProjectNode project = (ProjectNode)getWorkingNodes().get(0);
            project.login();
        }
    }

    /**
     * Enablecheker for this Action. The Action is enabled if and only if:
     * <li> The node is a Project node
     * <li> The project node is not yet connected.
     */
    private static class LogonEnableChecker extends AbstractActionEnableChecker {
        LogonEnableChecker() {
            super(false);
            setHandleUpdateEvents(true); // Listen for connection status
        }

        public boolean acceptNode(Node node) throws CommandFailedException {
            // A folder or any other non-project node is rejected, as is a project that is already
            // connected.
            if ( node instanceof ProjectNode && !((ProjectNode)node).isConnected() ) {
                return true;
            }
            return false;
        }

        public Collection getKeys() {
            // No prefetched node data is needed for this check.
            return Prefetchable.NO_KEYS_NEEDED;
        }
    }
}
