/*
 * Polls the server for the state of a running backup and shows it in a tinted banner that stays
 * hidden while no backup runs. Callers start or restart polling through updateBackupState and stop
 * it through dispose. The inner watcher first runs GetBackupStateCommand at once on the caller's
 * thread, then reschedules itself on the shared admin scheduled executor. Each result is stored as
 * the watcher's last state and passed, with the previous one, to the Swing event queue, where the
 * panel sets its label text and visibility. When a backup disappears between two polls, the owning
 * ScheduleBackupScreen is asked to refresh its backup history.
 */
package net.lorrerel.GUI.admin.project.backup;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminExecutorServices;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.common.Configuration;

/**
 * Shows the backup state while a backup is running.
 */
public class BackupStatePanel extends JPanel {

    /**
     * Poll delay in milliseconds while a backup is running, or while one is expected after a
     * manual start; 10000 is passed to the configuration lookup as its default.
     */
    private static final int BACKUP_STATUS_WATCH_INTERVAL_ACTIVE =
            Configuration.getInstance().getInt("net.lorrerel.GUI.admin.project.backup.backupStateWatcher.interval.active", 10000);
    /**
     * Poll delay in milliseconds while no backup is seen and none was forced; 60000 is passed as
     * the default.
     */
    private static final int BACKUP_STATUS_WATCH_INTERVAL_IDLE =
            Configuration.getInstance().getInt("net.lorrerel.GUI.admin.project.backup.backupStateWatcher.interval.idle", 60000);

    private static final Color PANEL_BACKGROUND_COLOR = new Color(214, 224, 230);
    private static final Font STATE_TEXT_FONT = AbstractAdminScreen.defaultFont.deriveFont(Font.BOLD, 14f);

    /**
     * Owner screen, told to refresh its backup history once a backup ends.
     */
    private ScheduleBackupScreen backupScreen;
    private JLabel statusLabel;

    /**
     * Created on the first updateBackupState call and reused after that, so this panel holds a
     * single poll chain.
     */
    private BackupStatePanel.BackupStateWatcher backupStateWatcher;

    public BackupStatePanel(ScheduleBackupScreen backupScreen) {
        this.backupScreen = backupScreen;

        setLayout(new GridBagLayout());
        setBackground(PANEL_BACKGROUND_COLOR);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        statusLabel = new AntiAliasLabel();
        statusLabel.setFont(STATE_TEXT_FONT);
        statusLabel.setIcon(AdminResources.getIcon("admin.ICON_BACKUP_ACTIVE"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        add(statusLabel, gbc);

        // Hidden until a poll returns a non-null state.
        setVisible(false);
    }

    public void updateBackupState() {
        updateBackupState(false);
    }

    /**
     * Restarts polling: any pending poll is cancelled and a state check runs immediately. Passing
     * true keeps the short interval before the server reports a backup, so a backup that was just
     * started is picked up within the active interval instead of the idle one.
     */
    public void updateBackupState(boolean backupTriggeredManually) {
        activateBackupStateWatcher(backupTriggeredManually);
    }

    /**
     * Cancels the pending poll but keeps the watcher object, so a later updateBackupState can
     * restart it.
     */
    public void dispose() {
        deactivateBackupStateWatcher();
    }

    /**
     * Runs on the Swing event thread with the previous and current poll results. A non-null state
     * shows the panel with the database name and a localized phase text, and any state outside the
     * four listed phases gets the undefined text. A null state hides the panel. Only the change
     * from non-null to null triggers the history refresh, so repeated idle polls do not reload it.
     */
    private void updateState(BackupInfo lastState, BackupInfo state) {
        if (state != null) {
            setVisible(true);

            String stateText = "";
            if (state.getState() == BackupInfo.State.PREPARING) {
                stateText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.state.preparing.text");
            } else if (state.getState() == BackupInfo.State.COPYING_METADATA) {
                stateText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.state.copyingMetadata.text");
            } else if (state.getState() == BackupInfo.State.COPYING_STREAMED_PROPERTIES) {
                stateText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.state.copyingStreamedProperties.text");
            } else if (state.getState() == BackupInfo.State.FINALIZING) {
                stateText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.state.finalizing.text");
            } else {
                stateText = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.state.undefined.text");
            }

            statusLabel.setText(
                    AdminLocalization.getInstance().formatMessage(
                            "net.lorrerel.GUI.admin.project.ScheduleBackupScreen.BackupStatusPanel.statusLabel.text",
                            state.getDatabase(),
                            stateText)
            );

        } else {
            statusLabel.setText("");
            setVisible(false);
            if (lastState != null) {
                backupScreen.updateBackupHistory();
            }
        }

        // Visibility and text changes can alter the preferred size, so the layout is redone before
        // repainting.
        revalidate();
        repaint();
    }


    private void activateBackupStateWatcher(boolean forceActiveWatchingMode) {
        if (backupStateWatcher == null) {
            backupStateWatcher = new BackupStateWatcher(new ResponseHandler());

        } else {
            // An existing watcher is cancelled before reuse; activate cancels it again, which has
            // no further effect.
            deactivateBackupStateWatcher();
        }
        // Failures of the immediate first check are shown in a dialog; then no further poll is
        // queued, because scheduling happens only after a check returns.
        try {
            backupStateWatcher.activate(forceActiveWatchingMode);
        } catch (CommandFailedException ex) {
            ShowMessageDialogInvoker.handleException(ex);
        } catch (OperationVetoException ex) {
            ShowMessageDialogInvoker.handleException(ex);
        }
    }

    private void deactivateBackupStateWatcher() {
        if (backupStateWatcher == null) {
            return;
        }
        backupStateWatcher.deactivate();
    }

    private class BackupStateWatcher {

        private ResponseHandler responseHandler;
        /**
         * Set by a manual start so polling uses the active interval while waiting for the backup
         * to appear; cleared once a backup is seen or the watcher is deactivated.
         */
        private boolean forceActiveWatchingMode;
        private int interval = BACKUP_STATUS_WATCH_INTERVAL_IDLE;
        /**
         * Result of the previous poll, used to detect the end of a backup; starts as null.
         */
        private BackupInfo lastState;

        /**
         * Handle of the pending poll, replaced on every schedule call.
         */
        private ScheduledFuture<?> taskHandle;

        private BackupStateWatcher(ResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
        }

        public BackupInfo activate() throws CommandFailedException, OperationVetoException {
            return activate(false);
        }


        public BackupInfo activate(boolean forceActiveWatchingMode) throws CommandFailedException,
                OperationVetoException {
            // Deactivation has to come before the flag is set, because deactivateInternal resets
            // the flag to false.
            deactivateInternal();
            this.forceActiveWatchingMode = forceActiveWatchingMode;
            return checkAndReschedule(responseHandler);
        }

        public void deactivate() {
            deactivateInternal();
        }

        private void deactivateInternal() {
            if (taskHandle != null) {
                // cancel(true) also interrupts a poll that is already running; the flag and the
                // interval then go back to their idle values.
                taskHandle.cancel(true);
            }
            interval = BACKUP_STATUS_WATCH_INTERVAL_IDLE;
            forceActiveWatchingMode = false;
        }

        /**
         * Queues one poll after delay milliseconds. Each poll queues the next one through
         * checkAndReschedule, which forms a chain rather than a fixed-rate task.
         */
        private void schedule(int delay) {
            taskHandle = AdminExecutorServices.getInstance().getScheduledExecutorService().schedule(
                    new Runnable() {
                        public void run() {
                            // An InterruptedCommandException is dropped silently, while other
                            // exceptions and errors are shown in a dialog; when the check throws,
                            // no next poll is queued.
                            try {
                                checkAndReschedule(responseHandler);

                            } catch (InterruptedCommandException ex) {
                                // ignore

                            } catch (Exception ex) {
                                ShowMessageDialogInvoker.handleException(ex);

                            } catch (Error err) {
                                ShowMessageDialogInvoker.handleException(err);
                            }
                        }
                    }, delay, TimeUnit.MILLISECONDS);
        }

        /**
         * Picks the next delay from the result. Example with the default values: after
         * updateBackupState(true) with no backup yet, state is null and the flag is set, so the
         * next poll comes after 10000 ms. Once a backup is reported, the flag clears and polls
         * stay at 10000 ms. When the backup ends, state is null and the flag is clear, so polling
         * drops to 60000 ms.
         */
        private BackupInfo checkAndReschedule(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            BackupInfo state = checkState(responseHandler);
            if (state == null) {
                if (forceActiveWatchingMode) {
                    interval = BACKUP_STATUS_WATCH_INTERVAL_ACTIVE;
                } else {
                    interval = BACKUP_STATUS_WATCH_INTERVAL_IDLE;
                }
            } else {
                forceActiveWatchingMode = false;
                interval = BACKUP_STATUS_WATCH_INTERVAL_ACTIVE;
            }

            schedule(interval);
            return state;
        }

        public BackupInfo checkState(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            GetBackupStateCommand cmd = GetBackupStateCommand.create();
            // Runs synchronously: the first check runs on the thread that called
            // updateBackupState, and later checks run on an executor thread.
            BackupInfo state = cmd.execute(responseHandler, AdministrationModel.getInstance().getServerNode());

            updateState(state);
            return state;
        }

        private void updateState(BackupInfo state) {
            // The previous state is copied into a local before it is overwritten, so the queued
            // Swing task sees the exact pair for this transition.
            final BackupInfo lastStateFinal = lastState;
            lastState = state;
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    BackupStatePanel.this.updateState(lastStateFinal, state);
                }
            });
        }
    }
}
