/*
 * Adds an administration menu entry that opens a per-user settings screen, and hides the entry on
 * archive servers. The screen swaps the inherited apply action for one that saves its model to the
 * working node on a background worker, reloads it, and reports whether roles, resolutions, both or
 * neither changed. Refreshing the default project runs a queued job that logs into that project,
 * sets the model's dynamic relink flag from the user's stored setting, loads the resolution list
 * and logs out. Both paths work on the same model instance that the screen is built with.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.gui.admin.AvAdminUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.settings.AbstractUserSettingsModel;
import net.lorrerel.GUI.admin.settings.AbstractUserSettingsScreen;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;
import net.lorrerel.common.job.Job;

public final class InstinctAssistUserSettingsMenuItem extends AbstractAdminMenuItem
        implements VetoableAdminTask {

    private final static Logger LOG = Logger.getLogger(InstinctAssistUserSettingsMenuItem.class.getName());

    public InstinctAssistUserSettingsMenuItem() {
        super(AdminLocalization.getInstance().getString(
                "net.lorrerel.GUI.admin.settings.InstinctAssistUserSettingsMenuItem.MenuString"));
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_PROJECT");
    }

    /**
     * Returns true only when the server is not an archive server. If that check itself fails, the
     * error is logged and shown, and the entry counts as unavailable.
     */
    public boolean isValid() {
        try {
            return !AvAdminUtil.isArchiveServer();
        } catch (CommandFailedException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
        }
        return false;
    }

    public Component createScreen() {
        return new EditorUserSettingsScreen(this);
    }

    /**
     * Pairs the inherited user settings screen with an EditorUserSettingsModel. The apply action
     * and the default project refresh both cast getModel() back to that type, so the model passed
     * here must stay an EditorUserSettingsModel.
     */
    private static class EditorUserSettingsScreen extends AbstractUserSettingsScreen {

        EditorUserSettingsScreen(final AbstractAdminMenuItem menuItem) {
            super(menuItem, new EditorUserSettingsModel());
        }

        /**
         * The action handed in by the base class is ignored, so the apply button always runs
         * ApplyAction.
         */
        protected void setApplyAction(AbstractAction a) {
            super.setApplyAction(new ApplyAction());
        }


        protected JComponent createEditingComponent(final SettingsPropertyItem<?> item) {

            return createEditingComponent(item, true);
        }

        private class ApplyAction extends AbstractAction {
            ApplyAction() {
                super(AdminLocalization.getInstance().getString(
                        "net.lorrerel.GUI.admin.settings.AbstractUserSettingsScreen.ApplyButton"));
                putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString(
                        "net.lorrerel.GUI.admin.settings.AbstractUserSettingsScreen.ApplyButton.Tooltip"));
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Disabling the button first stops a second apply from starting while this save is
                // still running. Both the success path and the failure path below enable it again.
                final JButton applyButton = (JButton) e.getSource();
                applyButton.setEnabled(false);

                final Node workingNode = getWorkingNode();
                final AbstractUserSettingsModel model = getModel();
                final AvidSwingWorker<Pair<Boolean, Boolean>> the_worker = new AvidSwingWorker<Pair<Boolean, Boolean>>() {

                    @Override
                    public Pair<Boolean, Boolean> construct() throws Exception {
                        // With no working node nothing is saved and both flags stay false, which
                        // later selects the nothing-applied message.
                        Pair<Boolean, Boolean> result = new Pair(false, false);
                        if (workingNode != null) {
                            model.save(workingNode);
                            // The change flags are read after the save and before the reload. The
                            // first element means roles and the second means resolutions, as
                            // finished() consumes them.
                            result = ((EditorUserSettingsModel) model).rolesOrResolutionsChanged();
                            model.load(workingNode);
                        }
                        return result;
                    }

                    @Override
                    protected void handleException(final Throwable the_exception) {
                        // Without re-enabling here, a failed save would leave the apply button
                        // disabled for good.
                        super.handleException(the_exception);
                        applyButton.setEnabled(true);
                    }

                    @Override
                    public void finished() {
                        // Runs after construct() has returned. For example, roles true and
                        // resolutions false gives the roles-only message.
                        boolean roles = get().getFirst();
                        boolean resolutions = get().getSecond();

                        updateView(workingNode);
                        ShowMessageDialogInvoker.handleSuccess(EditorUserSettingsScreen.this, getSuccessMessage(roles, resolutions));

                        applyButton.setEnabled(true);
                    }
                };
                the_worker.start();
            }
        }

        /**
         * Maps the two flags onto one of four localized messages, one for each combination. For
         * example, false and true selects the resolutions-only message.
         */
        private String getSuccessMessage(boolean rolesChanged, boolean resChanged) {
            String successMessage;
            if (rolesChanged && resChanged) {
                successMessage = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.InstinctAssistUserSettingsScreen.RolesResApplied.message");
            } else if (rolesChanged && !resChanged) {
                successMessage = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.InstinctAssistUserSettingsScreen.RolesApplied.message");
            } else if (!rolesChanged && resChanged) {
                successMessage = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.InstinctAssistUserSettingsScreen.ResApplied.message");
            } else {
                successMessage = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.InstinctAssistUserSettingsScreen.NothingApplied.message");
            }
            return successMessage;
        }

        @Override
        protected void updateDefaultProject() {
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            final Job job = new Job(MODEL_OPERATION_QUEUE) {
                // Looks up the node named DEFAULT_PROJECT_NAME under the server. A missing node,
                // or one that is not a project, yields null. A project that is found is logged
                // into before it is returned, so the caller owns the matching logout.
                private ProjectNode getDefaultProject() throws CommandFailedException {
                    final Node project = JXDKUtilities.findNode(serverNode, DEFAULT_PROJECT_NAME);
                    if (project instanceof ProjectNode) {
                        ((ProjectNode) project).login();
                        return (ProjectNode) project;
                    }
                    return null;
                }

                public void run() {
                    try {
                        final ProjectNode defaultProject = getDefaultProject();
                        if (defaultProject != null) {
                            // A temporary string item for the dynamic relink key, using the
                            // boolean enumeration, used only to read this user's stored value from
                            // the project.
                            final SettingsPropertyItem<String> dynamicRelinkItem = SettingsPropertyItem.createString("com.dratetro.workgroup.settings.DynamicRelink.enabled",
                                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.dynamicRelinkEnabled"),
                                    SettingsUtilities.BOOLEAN_ENUM);

                            dynamicRelinkItem.loadForUser(defaultProject);
                            final EditorUserSettingsModel settingsModel = ((EditorUserSettingsModel) getModel());
                            final PropertyValue targetValue = dynamicRelinkItem.resolveValue(SettingsUtilities.BOOLEAN_ENUM, "true");
                            // An unset value counts as enabled: null gives true, and otherwise the
                            // flag is true only when the stored value equals the resolved "true"
                            // entry.
                            settingsModel.
                                    setDynamicRelinkEnabled(dynamicRelinkItem.getValue() == null
                                            || dynamicRelinkItem.getValue().equals(targetValue));

                            settingsModel.getResolutionEnum().loadItems(defaultProject);

                            // Logout comes after both reads, since each of them needs the login
                            // done in getDefaultProject().
                            defaultProject.logout();
                        }

                    } catch (CommandFailedException e) {
                        // Command failures are logged and shown to the user instead of propagating
                        // out of the job.
                        LOG.log(Level.SEVERE, "", e);
                        ShowMessageDialogInvoker.handleException(e);
                    }

                }
            };
            job.start();
        }
    }


}
