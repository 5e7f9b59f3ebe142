/*
 * Adds an admin menu entry whose screen restarts the connected server. When the screen is built,
 * an AdminSwingWorker asks whether the server is clustered. Its finished step enables the restart
 * button only for an unclustered server; for a clustered one it shows a warning naming the server
 * instead. Pressing the button runs performRestart. When the model reports backup-state
 * capability, performRestart first fetches the backup state and asks for confirmation if a state
 * is returned, then calls doRestart. doRestart sends the restart command, logs out all sessions
 * and reports success.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.RestartServerCommand;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.JXDK.connection.CapabilityType;

public class RestartServerMenuItem extends AbstractAdminMenuItem {
    public RestartServerMenuItem() {
        // The four leading spaces are part of the label text and indent the entry in the menu.
        super("    " + AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.MenuString"));
    }

    /**
     * Each call builds a fresh screen, so the cluster check runs again for every screen created.
     */
    public Component createScreen() {
        return new RestartServerInfoScreen();
    }

    public class RestartServerInfoScreen extends AbstractAdminScreen {
        public RestartServerInfoScreen() {initComponents();}

        private void initComponents() {
            final JPanel restartServerPanel = new JPanel();
            restartServerPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();

            final JLabel groupLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.restartGroupLabelText"));
            gc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gc.weightx = 1.0;
            // The header spans the panel width: it starts from the shared group-header constraints
            // and adds weightx 1.0.
            restartServerPanel.add(groupLabel, gc);

            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.anchor = GridBagConstraints.NORTH;
            gc.fill = GridBagConstraints.NONE;
            // The server node is read once here and shared by the warning text and the
            // cluster-check worker below.
            final ServerNode server = getAdministrationModel().getServerNode();

            final JLabel clusterWarning = new JLabel(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.server.RestartServerScreen.clusterWarning", new Object[]{server.getDisplayName()}));
            // The warning stays hidden until the cluster check reports a clustered server.
            clusterWarning.setVisible(false);
            restartServerPanel.add(clusterWarning, gc);

            gc = new GridBagConstraints();
            // weighty 1.0 gives the button's row the leftover vertical space. With anchor NORTH
            // and fill NONE, the button keeps its own size at the top of that space.
            gc.weighty = 1.0;
            gc.weightx = 1.0;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.anchor = GridBagConstraints.NORTH;
            gc.fill = GridBagConstraints.NONE;
            final JButton restartButton = new JButton();
            // The button starts disabled, so no restart can be sent before the cluster check
            // finishes; finished() decides its final state.
            restartButton.setEnabled(false);
            restartButton.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.restartButtonText"));
            restartButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.restartButtonTooltip"));
            setDefaultButton(restartButton);
            restartServerPanel.add(restartButton, gc);
            restartButton.addActionListener(new AbstractAction() {

                public void actionPerformed(ActionEvent evt) {
                    performRestart();
                }
            });

            restartButton.requestFocus();

            setLayout(new GridBagLayout());
            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.NORTH;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.weighty = 1.0;
            gc.weightx = 1.0;
            // The inner panel fills the whole screen in both directions.
            add(restartServerPanel, gc);

            // the restart button is only enabled for servers that are not clustered
            new AdminSwingWorker(RestartServerMenuItem.this, RestartServerInfoScreen.this) {
                protected Object construct(ResponseHandler responseHandler) throws Exception {
                    // The start event fires before isClustered, and the matching end event sits in
                    // finally. The end is therefore reported even when the query throws.
                    responseHandler.fireOperationEvent(server, "isclustered", true, null, 3);
                    try {
                        return server.isClustered();
                    } finally {
                        responseHandler.fireOperationEvent(server, "isclustered", false, null, 0);
                    }
                }

                public void finished() {
                    // get() yields the Boolean returned by construct. A clustered server keeps the
                    // button disabled and shows the warning; an unclustered one enables the button
                    // and keeps the warning hidden.
                    final boolean clustered = ((Boolean)get()).booleanValue();
                    restartButton.setEnabled(!clustered);
                    clusterWarning.setVisible(clustered);
                }
            }.start();
        }

        private void performRestart() {
            // Only servers with backup-state capability are asked about a running backup. Others
            // go straight to doRestart with no prompt.
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.BACKUP_STATE_CAPABLE)) {
                final ServerNode serverNode = getAdministrationModel().getServerNode();
                final String key = "CheckBackupStateWorker";

                startWorker(key, new AdminSwingWorker<BackupInfo>(RestartServerMenuItem.this, RestartServerInfoScreen.this) {
                    public BackupInfo construct(final ResponseHandler responseHandler) throws Exception {
                        final GetBackupStateCommand command = GetBackupStateCommand.create();
                        final BackupInfo state = command.execute(responseHandler, serverNode);
                        return state;
                    }

                    public void finished() {
                        final BackupInfo state = get();
                        // A null state means no backup is reported, so the restart goes ahead
                        // without a prompt. A non-null state needs a yes from the user; a no
                        // returns here and the server is not restarted.
                        if (state != null) {
                            if (!confirmRestartWithActiveBackup(state)) {
                                return;
                            }
                        }
                        doRestart();
                    }
                });
            } else {
                doRestart();
            }
        }

        /**
         * Shows a yes/no warning that names the backup's database and returns true only for the
         * first option. With custom options the dialog returns the chosen index: yes is index 0,
         * which equals YES_OPTION, and no is index 1, which equals NO_OPTION. The yes text is also
         * the initially selected option.
         */
        private boolean confirmRestartWithActiveBackup(BackupInfo state) {
            final Frame parentFrame = DialogUtilities.getFrame(this);
            int selection = JOptionPane.showOptionDialog(parentFrame,
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.Text",
                            new Object[]{state.getDatabase()}),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.Title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[]{AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.yesOption.Text"),
                            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.noOption.Text")},
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.confirmRestartWithActiveBackup.yesOption.Text"));
            // Closing the dialog returns CLOSED_OPTION, which is treated as no, so the restart is
            // cancelled.
            if (selection == JOptionPane.CLOSED_OPTION) {
                selection = JOptionPane.NO_OPTION;
            }
            if (selection == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        }

        private void doRestart() {
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            final String key = "RestartServerWorker";

            startWorker(key, new AdminSwingWorker(RestartServerMenuItem.this, RestartServerInfoScreen.this) {
                public Object construct(final ResponseHandler responseHandler) throws Exception {
                    final RestartServerCommand command = RestartServerCommand.create();
                    // The command has no result to pass on; returning null only lets finished()
                    // run.
                    command.executeRestartServer(responseHandler, serverNode);
                    return null;
                }

                public void finished() {
                    // All sessions are logged out before the success message is shown.
                    RestartServerInfoScreen.this.getAdministrationModel().logoutAll(getResponseHandler());
                    ShowMessageDialogInvoker.handleSuccess(RestartServerInfoScreen.this, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.RestartServerScreen.successfullyRestartedServerMessage"));
                }
            });
        }

        /**
         * Cancels the screen's workers when it is removed from its container, before the usual
         * Swing teardown.
         */
        public void removeNotify() {
            cancelAllWorkers();
            super.removeNotify();
        }
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_RESTART_SERVER");
    }
}
