/*
 * Runs in the background to log in to the chosen project and add it as a remote search host to the
 * model, then saves the model. construct first logs in with the authentification of the
 * administration project node. If that login fails, it shows a logon dialog on the Swing thread
 * again and again until a login succeeds or the user cancels. The host name, project name and GUID
 * are read from the logged-in node. The finally block logs the node out on every path, and
 * finished clears the caller's input fields.
 */
package com.dratetro.workgroup.gui.search.config;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostUtil;

import java.awt.Component;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.UserAuthentification;

/**
 * The job that creates a new Interplay host.
 *
 */
final class AddHostJob extends AdminSwingWorker {
    private final RemoteHostModel model;
    private final Project     project;
    private final Component   parent;
    /**
     * Not final, because construct replaces a null or empty nickname with a default.
     */
    private       String      nickName;

    /**
     * These are fields rather than locals because the anonymous Runnable below assigns them, and
     * Java lets an inner class read locals but not assign them. The Runnable writes them on the
     * event thread, and the worker reads them once invokeAndWait has returned.
     */
    boolean isOkPressed = false;
    UserAuthentification authentification = null;

    private CreateHostItemSupport itemSupport;

    /**
     * Creates a new instance of AddHostJob.
     *
     * @param itemSupport the support whose input fields are reset when the job has finished.
     * @param parent the parent component.
     * @param model the model to add to.
     * @param project the project.
     * @param nickName the nick name for the host.
     * @throws NullPointerException if model or project is null.
     */
    AddHostJob(CreateHostItemSupport itemSupport, Component parent, RemoteHostModel model, Project project, String nickName) {
        super("AddRemoteHost", parent, null);
        if (model == null) {
	        throw new NullPointerException("model");
        }
        if (project == null) {
	        throw new NullPointerException("project");
        }

        this.itemSupport    = itemSupport;
        this.model          = model;
        this.project        = project;
        this.nickName       = nickName;
        this.parent         = parent;
    }

    @Override
    protected Object construct(ResponseHandler responseHandler) throws Exception {
        // The node starts with the administration project node's authentification, so the user
        // sees no dialog when that account also works on this project.
        ProjectNode projectNode = new ProjectNode(project,  AdministrationModel.getInstance().getProjectNode().getAuthentification(), null);
        try {
            try {
                // login with the authentification of the administration project node
                projectNode.login();
            } catch (AuthentificationFailedException e) {
                // try with another account
                do {
                    // invokeAndWait blocks the worker until the dialog closes, so isOkPressed and
                    // authentification are set before the lines below read them.
                    SwingTask.invokeAndWait(new Runnable() {
                        public void run() {
                            SimpleLogonDialog logonDialog = new SimpleLogonDialog(projectNode, false);
                            // A showDialog result of 0 counts as OK. Any other result is treated
                            // as cancel.
                            isOkPressed = logonDialog.showDialog(parent) == 0;
                            authentification = logonDialog.getAuthentication();
                        }
                    });

                    if (!isOkPressed) {
                        // Cancelling ends the job with FALSE without adding anything, and the
                        // finally block still logs the node out.
                        return Boolean.FALSE;
                    }

                    // user pressed Ok
                    try {
                        projectNode.loginAs(authentification);
                        // A successful login leaves the retry loop and falls through to creating
                        // the host.
                        break;
                    } catch (AuthentificationFailedException af) {
                        ShowMessageDialogInvoker.handleException(af);
                    } catch (ServerCommandFailedException sf) {
                        // Only a server failure with this one error code is shown to the user. Any
                        // other ServerCommandFailedException is dropped and the dialog simply
                        // reappears. Exception types not caught here propagate out of construct.
                        if (sf.getErrorCode() == -1986461647) {
                            ShowMessageDialogInvoker.handleException(sf);
                        }
                    }
                } while (isOkPressed);
            }

            // success
            String hostName     = projectNode.getServerName();
            String projectName  = projectNode.getProjectName();
            ProjectGUID guid    = projectNode.getGUID();

            // add the nick name if not set
            if (nickName == null || nickName.equals("")) {
                // For example, server "srv1" and project "Docs" give the nickname "srv1:Docs".
                nickName = hostName + ":" + projectName;
            }

            // add the host
            boolean added = model.addHost(RemoteHostUtil.createRemoteSearchHost(hostName, projectName, nickName, guid));
            // The model is saved only when addHost accepts the host. When it returns false, the
            // user sees the localized entry-already-exists message instead.
            if (added) {
                // save the model
                model.saveModel();
            } else {
                Object[] objects = new Object[0];
                ShowMessageDialogInvoker.handleException(parent,
                    CommandFailedException.format(
                    GuiLocalization.getInstance(),
                    "com.dratetro.workgroup.gui.search.RemoteHostListPanel.entryAlreadyExists", objects));
            }

            // The boolean is autoboxed into the Object result.
            return added;
        } finally {
            projectNode.logout();
        }
    }

    @Override
    public void finished() {
        // Runs whether or not the host was added, so the form is cleared in either case.
        itemSupport.resetInputFields();
    }
}
