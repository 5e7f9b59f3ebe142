/*
 * Starts the access client executable from the client directory, mirroring the admin launcher with
 * the two executable names in swapped roles. The launch runs as a Job on the application launcher
 * queue. On macOS the access bundle is located next to the admin bundle, and failures are shown as
 * error dialogs over the action's parent frame.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import net.lorrerel.GUI.ApplicationLauncher;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformManager;

/**
 * This action starts the client application.
 */
public class OpenClientWindowAction extends AbstractGUIAction {
    /**
     * Default constructor.
     */
    public OpenClientWindowAction() {
        // Enabled from construction, independent of any selection or connection state.
        setEnabled(true);
        setShowsDialog(true);
    }

    /**
     * actionperformed method, which does the starting of a new clientapp
     */
    public void actionPerformed(ActionEvent e) {

        // Each invocation queues its own Job; the event itself is not read.
        Job job = new Job(ApplicationLauncher.APPLICATION_LAUNCHER_QUEUE) {
            public void run() {
                File clientDir = PluginLoader.getClientDir();
                // ClientName
                String adminClientExe = Configuration.getInstance().getString(
                        "net.lorrerel.GUI.admin.application.executable",
                        GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.actions.OpenAdminWindowAction.performAction.clientExeDefault"));

                String accessClientExe = Configuration.getInstance().getString(
                        "net.lorrerel.GUI.application.executable",
                        GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.actions.OpenClientWindowAction.actionPerformed.clientExeDefault"));

                // Outside macOS the command is just this path, e.g. /opt/app/Access for client
                // directory /opt/app and executable name Access.
                String appPath = clientDir + "" + File.separatorChar + accessClientExe;
                // create commandline
                String[] commandline = { appPath };
                if (PlatformManager.isMacOSX()) {
                    String absPath = clientDir.getAbsolutePath();
                    if (absPath == null || absPath.length() == 0) {
                        showNotFoundError(accessClientExe + ".app");
                        return;
                    }
                    // the access client bundle is located next to the admin bundle
                    String[] parts = absPath.split(adminClientExe + "\\.app");
                    // Splitting on the admin bundle name keeps the prefix in parts[0]; an empty
                    // array means the path held nothing but that bundle name.
                    if (parts.length == 0) {
                        showNotFoundError(accessClientExe + ".app");
                        return;
                    }
                    // For /Apps/Admin.app/Contents with admin name Admin and access name Access,
                    // this yields open /Apps/Access.app.
                    commandline = new String[] { "open", parts[0] + accessClientExe + ".app" };
                }

                // A false return from the launcher becomes a CommandFailedException shown in an
                // error dialog over the action's parent frame.
                if (!ApplicationLauncher.startExternalApplication(commandline)) {
                    ShowMessageDialogInvoker.handleException(OpenClientWindowAction.this.getParentFrame(),
                            new CommandFailedException("Could not start '" + appPath + "'"));
                }
            }

            public void showNotFoundError(String message) {
                ShowMessageDialogInvoker.handleException(OpenClientWindowAction.this.getParentFrame(),
                        new CommandFailedException("Could not find '" + message + "'"));
            }
        };
        job.start();
    }
}
