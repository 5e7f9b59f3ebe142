/*
 * Launches the separate admin client executable for a selected node. The enable checker lets the
 * action run only for a node whose project is connected. The executor then skips the dialog and
 * queues a Job on the application launcher queue. That Job builds the command line from configured
 * executable names and the client directory, starts the process and reports failures through error
 * dialogs. On macOS the admin bundle path is derived from where the access client bundle sits.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import net.lorrerel.GUI.ApplicationLauncher;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformManager;

/**
 * This action starts the admin version of the client application.
 */
public class OpenAdminWindowAction extends AbstractNodeAction {

    public OpenAdminWindowAction() {
        setShowsDialog(true);
    }
    /**
     * Creates an ActionEnableChecker for this action. In this case the
     * ActionEnableChecker that is created is a NodeFilterEnableChecker. The
     * contained filter lets pass all non-null nodes whose project is connected.
     */
    protected ActionEnableChecker createEnableChecker() {
        return new NodeFilterEnableChecker(new NodeFilter() {
            public boolean accept(Node node) {
                // Null input is rejected before any project lookup is attempted.
                if (node == null) {
                    return false;
                }
                ProjectNode project = null;
                // A failing project lookup counts as not acceptable instead of propagating, so
                // this filter never throws.
                try {
                    project = JXDKUtilities.getProjectNode(node);
                } catch (CommandFailedException ex) {
                    return false;
                }
                // A node without a project, or whose project is not connected, is rejected.
                return (project != null && project.isConnected());
            }

            // No property keys are prefetched; the filter reads only the project and its
            // connection state.
            public Collection<PropertyKey> getKeys() {
                return Prefetchable.NO_KEYS_NEEDED;
            }
        }, true);
    }

    /**
     * Creates the <code>AsynchronousExecutor</code> for this action.
     */
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new OpenAdminWindowActionExecutor(event);
    }

    /**
     * Implements a <code>AsynchronousExecutor</code> for the execution of
     * the <code>OpenAdminWindowAction</code>.
     */
    private class OpenAdminWindowActionExecutor extends AsynchronousExecutor {

        public OpenAdminWindowActionExecutor(ActionEvent event) {
            super(event);
        }

		// don't show dialog
		protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
			// Opens nothing and returns true, ignoring both the parent component and the prepared
			// value.
			return true;
		}
        /**
         * Starts the clientApp
         */
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException {
            // The launch runs as a Job on ApplicationLauncher's queue, so process start-up and any
            // error dialogs happen there rather than inside performAction; the node argument is
            // not used.
            Job job = new Job(ApplicationLauncher.APPLICATION_LAUNCHER_QUEUE) {
                public void run() {
                    File clientDir = PluginLoader.getClientDir();
                    // ClientName
                    String adminClientExe = Configuration.getInstance().getString(
                            "net.lorrerel.GUI.admin.application.executable",
                            GuiLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.actions.OpenAdminWindowAction.performAction.clientExeDefault"));

                    // The access client name is needed only on the macOS path below, where it
                    // locates the neighbouring bundle.
                    String accessClientExe = Configuration.getInstance().getString(
                            "net.lorrerel.GUI.application.executable",
                            GuiLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.actions.OpenClientWindowAction.actionPerformed.clientExeDefault"));

                    // Outside macOS this path is the whole command, e.g. client directory /opt/app
                    // with executable name Admin gives /opt/app/Admin on a system whose separator
                    // is a slash.
                    String appPath = clientDir + "" + File.separatorChar + adminClientExe;
                    // create commandline
                    String[] commandline = { appPath };
                    if (PlatformManager.isMacOSX()) {
                        String absPath = clientDir.getAbsolutePath();
                        if (absPath == null || absPath.length() == 0) {
                            showNotFoundError(adminClientExe + ".app");
                            return;
                        }
                        // the admin bundle is located next to the access client bundle
                        String[] parts = absPath.split(accessClientExe + "\\.app");
                        // split treats the name plus .app as a regex and drops trailing empty
                        // strings, so an empty array means the path held nothing but that bundle
                        // name.
                        if (parts.length == 0) {
                            showNotFoundError(adminClientExe + ".app");
                            return;
                        }
                        // parts[0] is the text before the first match: for
                        // /Apps/Access.app/Contents with access name Access and admin name Admin,
                        // the command becomes open /Apps/Admin.app.
                        commandline = new String[] { "open", parts[0] + adminClientExe + ".app" };
                    }

                    // A false result from the launcher is shown as a CommandFailedException in an
                    // error dialog over the executor's parent frame.
                    if (!ApplicationLauncher.startExternalApplication(commandline)) {
                        ShowMessageDialogInvoker.handleException(OpenAdminWindowActionExecutor.this.getParentFrame(),
                                new CommandFailedException("Could not start '" + appPath + "'"));
                    }
                }

                // Reports a missing bundle the same way a failed start is reported, with the
                // bundle name in the message.
                public void showNotFoundError(String message) {
                    ShowMessageDialogInvoker.handleException(OpenAdminWindowActionExecutor.this.getParentFrame(),
                            new CommandFailedException("Could not find '" + message + "'"));
                }
            };
            job.start();
            // The Job has only been started here, not finished; performAction ends with
            // OperationVetoException for every node instead of returning normally.
            throw new OperationVetoException();
        }
    }
}
