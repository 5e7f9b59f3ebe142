/*
 * Adds an admin menu entry showing the server lock held in the administration model. The screen
 * shows who holds the lock, when it was taken, when it expires and its comment, plus a key field
 * when the lock uses a token. The unlock button runs a background worker that passes the typed key
 * to the model's unlockServer. When that finishes, it clears the model's lock state and logs out
 * all sessions. If the lock has a positive timeout, a polling worker re-reads the lock state from
 * the server at a configured interval until it is gone or no longer locked, then clears the
 * model's lock state.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.admin.util.ComponentUtilities;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;

/**
 * This menu item will remove any lock from the server.
 */
@SuppressWarnings("serial")
public class UnlockServerMenuItem extends AbstractAdminMenuItem {

    public UnlockServerMenuItem() {
        super("    " +
              AdminLocalization.getInstance().getString(
                      "net.lorrerel.GUI.admin.server.UnlockServerScreen.MenuString"));
    }

    public Component createScreen() {
        return new UnlockServerScreen();
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_UNLOCK_SERVER");
    }

    private class UnlockServerScreen extends AbstractAdminScreen {

        /**
         * A snapshot taken once at construction; the layout is built from it and it is never
         * refreshed. initComponents calls isLockedWithToken and getTimeout on it directly, so it
         * must be non-null.
         */
        private final LockState lock;

        /**
         * Created in initComponents and replaced by getKeyEntryPanel for token locks. Without a
         * token lock, the first instance is never added to the screen, so unlockServer sends its
         * empty text.
         */
        private JTextField unlockKeyTextbox;

        private UnlockServerScreen() {
            lock = AdministrationModel.getInstance().getLockState();
            initComponents();
        }

        private void initComponents() {
            final JPanel unlockServerPanel = new JPanel();
            unlockServerPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();


            unlockKeyTextbox = new JTextField();


            // One constraints object serves the header, the info panel and the key panel, with
            // fill changed between adds. GridBagLayout copies constraints when a component is
            // added, so later changes don't affect earlier components.
            gc = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gc.weightx = 1.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            final JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockInfoLabelText"));
            unlockServerPanel.add(itemLabel, gc);
            gc.fill = GridBagConstraints.NONE;

            unlockServerPanel.add(getLockInfoPanel(lock), gc);

            //
            // If we are locked with a token, we will add a key-entry panel to
            // the screen.
            if (lock.isLockedWithToken()) {
                gc.fill = GridBagConstraints.HORIZONTAL;
                gc.weightx = 1.;

                unlockServerPanel.add(getKeyEntryPanel(lock), gc);
            }

            gc = new GridBagConstraints();
            gc.weighty = 1.0;
            gc.anchor = GridBagConstraints.NORTH;
            gc.fill = GridBagConstraints.NONE;

            // The poller is started only for a positive timeout; the key object is what identifies
            // this worker to startWorker.
            if (lock.getTimeout() > 0) {
                // Only poll the server if the lock has a timeout period.
                Object key = "PollServer";
                startWorker(key, new PollServerWorker());
            }

            final JButton unlockButton = new JButton();
            unlockButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    unlockServer(unlockButton);
                }
            });
            unlockButton.setText(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.UnlockServerScreen.unlockButtonText"));
            unlockButton.setToolTipText(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.server.UnlockServerScreen.unlockButtonTooltip"));
            ComponentUtilities.setDefaultButton(this, unlockButton);
            unlockServerPanel.add(unlockButton, gc);

            // The screen itself holds only the inner panel, which fills the screen both ways and
            // is anchored to the top.
            this.setLayout(new GridBagLayout());

            gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.NORTH;
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.weighty = 1.0;
            gc.weightx = 1.0;

            this.add(unlockServerPanel, gc);

        }

        /**
         * Builds read-only rows for the lock. A null state gives an empty panel. A null lock time
         * gives the user row plus an "unknown" label spanning two cells. Otherwise it adds
         * locked-at, unlock-at and comment rows.
         */
        private JPanel getLockInfoPanel(LockState aLockState) {
            final JPanel lockInfoPanel = new JPanel(new GridBagLayout());

            final JTextField timeValue = new JTextField();

            if (aLockState != null) {
                GridBagConstraints gbConstraints = AbstractAdminScreen
                        .getStandardLabelGridBagConstraints();

                // Add locked by info...
                JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                        "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockedByLabelText"));
                lockInfoPanel.add(itemLabel, gbConstraints);
                GridBagConstraints textfieldGBC = new GridBagConstraints();
                textfieldGBC.gridwidth = GridBagConstraints.REMAINDER;
                textfieldGBC.anchor = GridBagConstraints.WEST;
                textfieldGBC.fill = GridBagConstraints.HORIZONTAL;
                final JTextField byValue = new JTextField(aLockState.getUser());
                byValue.setEditable(false);
                lockInfoPanel.add(byValue, textfieldGBC);

                Instant lockedAtInstant = aLockState.getLockTime();
                if (lockedAtInstant == null) {
                    JLabel textField = new JLabel(AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockedUnknown"));

                    gbConstraints.gridwidth = 2;
                    gbConstraints.fill = GridBagConstraints.HORIZONTAL;
                    lockInfoPanel.add(textField, gbConstraints);

                } else {

                    // Medium date with short time, always in English regardless of the user's
                    // locale.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                                           DateFormat.SHORT,
                                                                           Locale.ENGLISH);

                    // Add locked at info..
                    itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockedAtLabelText"));
                    lockInfoPanel.add(itemLabel, gbConstraints);

                    Date lockedAt = lockedAtInstant.toDate();
                    final JTextField atValue = new JTextField(dateFormat.format(lockedAt));
                    atValue.setEditable(false);
                    lockInfoPanel.add(atValue, textfieldGBC);

                    // Add locked till info..
                    itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.server.UnlockServerScreen.willUnlockAtLabelText"));
                    lockInfoPanel.add(itemLabel, gbConstraints);

                    long timeoutMillis = aLockState.getTimeout();
                    if (timeoutMillis > 0) {
                        // The expiry is the lock time plus the timeout; for example, a lock taken
                        // at 10:00:00 with a timeout of 1,800,000 ms shows 10:30.
                        Date timeoutDate = new Date(lockedAt.getTime() + timeoutMillis);

                        timeValue.setText(dateFormat.format(timeoutDate));
                    } else {
                        // A timeout of zero or less is shown as an indefinite lock.
                        timeValue.setText(AdminLocalization.getInstance().getString(
                                "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockedIndefinitely"));

                    }
                    timeValue.setEditable(false);
                    lockInfoPanel.add(timeValue, textfieldGBC);

                    // Add lock comment info...
                    itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockCommentLabelText"));
                    lockInfoPanel.add(itemLabel, gbConstraints);

                    final JTextField commentValue = new JTextField(aLockState.getComment());
                    commentValue.setEditable(false);
                    lockInfoPanel.add(commentValue, textfieldGBC);

                }
            }

            return lockInfoPanel;
        }

        /**
         * Builds the label and key field for a token lock and replaces unlockKeyTextbox with the
         * new field; a null state gives an empty panel.
         */
        private JPanel getKeyEntryPanel(LockState aLockState) {
            JPanel retval = new JPanel(new GridBagLayout());
            if (aLockState != null) {
                GridBagConstraints gbConstraints = AbstractAdminScreen
                        .getStandardLabelGridBagConstraints();
                JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                        "net.lorrerel.GUI.admin.server.UnlockServerScreen.lockKeyLabelText"));
                retval.add(itemLabel, gbConstraints);


                gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
                gbConstraints.fill = GridBagConstraints.HORIZONTAL;
                gbConstraints.weightx = 1.0;

                unlockKeyTextbox = new JTextField();

                retval.add(unlockKeyTextbox, gbConstraints);
            }
            return retval;
        }

        private void unlockServer(final JButton unlockButton) {
            final AdministrationModel model = AdministrationModel.getInstance();
            final ServerNode serverNode = model.getServerNode();
            // The token is read on the event thread before the worker starts, so the background
            // step does not touch the text field.
            final String token = unlockKeyTextbox.getText();
            startWorker(this, new AdminSwingWorker<Boolean>(UnlockServerMenuItem.this, this) {

                protected Boolean construct(ResponseHandler responseHandler) throws Exception {
                    // TRUE is returned only when unlockServer returns without throwing.
                    model.unlockServer(token, serverNode, responseHandler);
                    return Boolean.TRUE;
                }

                @Override
                public void finished() {
                    // The local lock state is cleared first, and then every session is logged out
                    // through the screen's response handler.
                    clearLock(serverNode, model);
                    getAdministrationModel().logoutAll(getResponseHandler());
                }

            });
        }

        /**
         * Resets only the model's lock state to null.
         */
        private void clearLock(ServerNode node, AdministrationModel model) {
            model.setLockState(null);
        }

        private class PollServerWorker extends AdminSwingWorker {

            private final AdministrationModel model;

            private final ServerNode serverNode;

            /**
             * The interval comes from configuration, with a default of 10 * 1000 = 10,000 ms.
             */
            private final long SERVER_POLL_TIME_MILLISEC = Configuration.getInstance().getLong(
                    "net.lorrerel.GUI.admin.server.PollServerIfUnlockedInterval", 10 * 1000);

            public PollServerWorker() {
                super(UnlockServerMenuItem.this, UnlockServerScreen.this);
                model = AdministrationModel.getInstance();
                serverNode = model.getServerNode();
            }

            /**
             * The loop sleeps before each fetch, so the first server query comes one full interval
             * after start. It stops when the server reports no lock or an unlocked state. For
             * example, with the 10 s default and a release at 25 s, the release is seen on the
             * third fetch, at 30 s. An exception from sleep or the fetch leaves the loop by
             * propagating.
             */
            public Object construct(ResponseHandler responseHandler) throws Exception {
                LockState lockState;
                do {
                    Thread.sleep(SERVER_POLL_TIME_MILLISEC);
                    lockState = model.getLockState(serverNode, responseHandler);
                } while (lockState != null && lockState.isLocked());
                return null;
            }

            /**
             * When polling ends, the model's lock state is set to null, the same way a manual
             * unlock does.
             */
            public void finished() {
                clearLock(serverNode, model);
            }
        }
    }
}
