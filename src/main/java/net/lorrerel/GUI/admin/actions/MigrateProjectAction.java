/*
 * Migrates a selected project node on its server, and offers the action only when that project can
 * be migrated. An executor does the work in the background. It first tries the project's stored
 * login. If that fails, it shows a logon dialog on the Swing thread again and again until a login
 * succeeds or the user cancels. Once the project is connected, it removes the node from the
 * server's children and runs the migration command. It then pauses, logs out, clears the
 * credentials and asks the server's child list to update. The enable checker gates the action on
 * node type, server connection status and migration state.
 */
package net.lorrerel.GUI.admin.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.MigrateProjectCommand;
import net.lorrerel.JXDK.commands.ProjectMigrationState;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Action to migrate a project node
 */
public class MigrateProjectAction extends AbstractNodeAction {

    /**
     * Passed unchanged as the last argument of the operation event fired at the start of
     * performAction.
     */
    private int eventFlag = 3;

    public MigrateProjectAction() {
        setName(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.actions.MigrateProjectAction.Name")); //$NON-NLS-1$
        // No dialog is requested up front; the executor's showDialog below matches this by
        // returning true without showing anything.
        setShowsDialog(false);
    }

    protected AsynchronousExecutor createAsynchronousExecutor( ActionEvent e ) {
        return new MigrateProjectActionExecutor(e);
    }

    private class MigrateProjectActionExecutor extends AsynchronousExecutor {
        /**
         * Both fields are written inside the Runnable given to invokeAndWait and read afterwards
         * on the executor's thread; fields are used because the anonymous class cannot assign the
         * method's locals.
         */
        private UserAuthentification authentification;
        private boolean isOkPressed;

        public MigrateProjectActionExecutor( ActionEvent evt ) {
            super(evt);
            setTransactionsEnabled(false);
        }

        @Override
        public boolean showDialog( Component parent, final Object preparedValue ) {
            return true;
        }

        protected void performAction( Node node, ResponseHandler responseHandler ) throws CommandFailedException, OperationVetoException {
            final ProjectNode projectNode = (ProjectNode) node;

            // The operation event is fired before any login attempt, so listeners hear of the
            // operation even when the logon dialog is cancelled.
            responseHandler.fireOperationEvent(node, getClass().getName(), true, eventFlag);

            try {
                projectNode.login();
            } catch (AuthentificationFailedException e) {
                try {
                    // Each pass shows the dialog, stops if the user did not press OK, and
                    // otherwise tries loginAs. A successful login breaks out, while a failed one
                    // loops back and asks again.
                    do {
                        // invokeAndWait builds and shows the dialog on the Swing thread and blocks
                        // this thread until the dialog is closed, so isOkPressed and
                        // authentification are set before they are read below.
                        SwingTask.invokeAndWait(new Runnable() {
                            public void run() {
                                SimpleLogonDialog logonDialog = new SimpleLogonDialog(projectNode);
                                isOkPressed = logonDialog.showDialog(MigrateProjectActionExecutor.this.getParentFrame()) == SimpleLogonDialog.OK_OPTION;
                                authentification = logonDialog.getAuthentication();
                            }
                        });

                        if (!isOkPressed)
                            break;

                        try {
                            projectNode.loginAs(authentification);
                            break;
                        } catch (AuthentificationFailedException e2) {
                            if (!isOkPressed)
                                break;
                        }
                    } while (true);
                } catch (InterruptedException e1) {
                    // Interruption while waiting for the Swing thread is passed on as an
                    // InterruptedCommandException that wraps the original.
                    throw new InterruptedCommandException(e1);
                } catch (InvocationTargetException e1) {
                    // The exception thrown inside the dialog code is handed to
                    // forwardUncheckedCause; the AssertionError after it is reached only if that
                    // call returns normally.
                    ExceptionUtilities.forwardUncheckedCause(e1);
                    throw new AssertionError(e1);
                }
            }

            // A cancelled logon dialog ends the loop without an exception, so this check alone
            // decides whether migration runs.
            if (projectNode.isConnected()) {

                // The node is removed from the server's children before migrating, and this
                // happens outside the try, so the finally block below refreshes the list even if
                // creating or running the command fails.
                if (projectNode.getParent() instanceof ServerNode) {
                    ((ServerNode) projectNode.getParent()).children().remove(projectNode);
                }

                try {
                    MigrateProjectCommand migrateProjectCommand = MigrateProjectCommand.create();
                    migrateProjectCommand.executeMigrate(responseHandler, projectNode);

                    // Wait a moment after the migration before logging out
                    try {
                        // The three-second pause comes between the migration and the logout; an
                        // interruption during it is ignored and the logout still happens.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }

                    projectNode.logout();
                    // Clearing the authentification after logout means a later login on this node
                    // starts without the credentials entered here.
                    projectNode.setAuthentification(null);
                } finally {

                    // Runs whether or not the migration threw, so the server's children are
                    // updated after the earlier removal.
                    if (projectNode.getParent() instanceof ServerNode) {
                        ((ServerNode) projectNode.getParent()).children().updateIfNeeded();
                    }
                }
            }
        }
    }

    protected ActionEnableChecker createEnableChecker() {
        return new MigrateProjectEnableChecker();
    }

    private static class MigrateProjectEnableChecker extends AbstractActionEnableChecker {

        public MigrateProjectEnableChecker() {
            setHandleUpdateEvents(true);
        }

        /**
         * Returns true only for a ProjectNode whose parent is a ServerNode with status CONNECTED
         * and whose migration state is exactly MIGRATION_STATE_REQUIRES_MIGRATION; each failed
         * check returns false at once. The cheap type and status checks run before the migration
         * state is determined.
         */
        public boolean acceptNode( Node selNode ) throws CommandFailedException {
            if (!(selNode instanceof ProjectNode)) {
                return false;
            }
            final ProjectNode projectNode = (ProjectNode) selNode;
            final Node node = projectNode.getParent();

            if (!(node instanceof ServerNode)) {
                return false;
            }
            final ServerNode serverNode = (ServerNode) node;
            Connection.Status connectionStatus = serverNode.getConnectionStatus();
            if (connectionStatus != Connection.Status.CONNECTED) {
                return false;
            }

            // Check, if there is a project to migrate.
            ProjectMigrationState migrationState = MigrateProjectCommand.determineMigrationState(serverNode, projectNode);
            if (migrationState != ProjectMigrationState.MIGRATION_STATE_REQUIRES_MIGRATION) {
                return false;
            }
            return true;
        }

        public Collection getKeys() {
            // The checker asks for no prefetched keys before acceptNode is called.
            return Prefetchable.NO_KEYS_NEEDED;
        }

    }

}
