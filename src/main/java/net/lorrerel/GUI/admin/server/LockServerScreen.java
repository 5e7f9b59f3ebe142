/*
 * Builds an administration screen from which the user locks the server and, when the connected
 * server reports the exclusive-access capability, also acquires or releases exclusive access. Each
 * action panel owns a DurationControlsPanel that turns a radio choice, a minute spinner or
 * date-and-time fields into a timeout in milliseconds, or null for no limit, which is then set on
 * the command. Commands run inside AdminSwingWorkers started through the screen's startWorker, and
 * their results are written back into the shared AdministrationModel singleton. The
 * exclusive-access panel listens to that model while displayable and refreshes its info section
 * when the exclusive-access state changes.
 */
package net.lorrerel.GUI.admin.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelAdapter;
import net.lorrerel.GUI.admin.event.AdministrationModelListener;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.border.AdvancedLineBorder;
import net.lorrerel.GUI.border.AdvancedTitledBorder;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AcquireExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.LockCommand;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.commands.ReleaseExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.MapBuilder;

/**
 * A screen that allows the user to set and release a host lock.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class LockServerScreen extends AbstractAdminScreen {

    // Both fonts are derived once, when the class is initialised, from the look-and-feel label
    // font: bold 16 point for the titled borders of the two action panels and bold 14 point for
    // the group labels inside them, so a later look-and-feel change does not alter them.
    public static final Font GROUP_HEADER_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16);
    public static final Font GROUP_HEADER2_FONT = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 14);

    /** The menu item that has instantiated this screen. */
    private LockServerMenuItem lockServerMenuItem;

    // Created for every screen; in the layout it is the only child when exclusive access is not
    // supported, and the top row otherwise.
    private LockServerPanel lockServerPanel;

    // Stays null unless the server node had the exclusive-access capability when the screen was
    // constructed.
    private AcquireExclusiveAccessPanel acquireExclusiveAccessPanel;

    /**
     * Constructs a new lock screen.
     *
     * @param lockServerMenuItem the menu item that has instantiated this screen.
     */
    public LockServerScreen(LockServerMenuItem lockServerMenuItem) {
        // Stored first; the panels built in initComponents later pass it, through
        // getLockServerMenuItem(), to each AdminSwingWorker they start.
        this.lockServerMenuItem = lockServerMenuItem;
        initComponents();
    }

    /**
     * Returns the menu item that has instantiated this screen.
     *
     * @return the menu item that has created this screen.
     */
    public LockServerMenuItem getLockServerMenuItem() {
        return this.lockServerMenuItem;
    }

    /**
     * If this screen is detached from its parent container, this method cancels any workers that have been created by
     * this screen, and then calls the superclass version of removeNotify.
     */
    public void removeNotify() {
        cancelAllWorkers();

        // Runs whenever the screen is detached, whether or not the exclusive-access panel was
        // shown, and before the superclass removeNotify; the watcher flag on the shared model is
        // turned on and left on.
        AdministrationModel.getInstance().setExclusiveAccessLockReleaseWatcherEnabled(true);
        super.removeNotify();
    }

    /** Initializes this panel by laying out components-N-crap. */
    private void initComponents() {
        setLayout(new BorderLayout());

        // This implements a scrollable container that always try to keep the preferred size of the lock panel.
        final NXNScrollPane scrollPane = new NXNScrollPane();
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
        // Implements Scrollable so the viewport sizes the content: width always follows the
        // viewport, so there is no horizontal scrolling, while height follows it only when the
        // viewport is taller than the preferred height. For example, with a preferred height of
        // 450 pixels, a 600-pixel viewport stretches the panel to 600 so the GridBag weights can
        // spread the extra space, while a 300-pixel viewport keeps 450 and scrolls vertically.
        // Scrolling moves 10 pixels per unit and 40 per block. The local class reads scrollPane,
        // which is why that variable is final.
        class ContentPane extends JPanel implements Scrollable {
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }
            public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                return 10;
            }
            public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
                return 40;
            }
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
            public boolean getScrollableTracksViewportHeight() {
                return scrollPane.getViewport().getSize().height > getPreferredScrollableViewportSize().height;
            }
        }
        JPanel contentPane = new ContentPane();

        contentPane.setLayout(new GridBagLayout());
        scrollPane.setViewportView(contentPane);

        lockServerPanel = new LockServerPanel(this);

        // The capability is checked once at construction; a capability change afterwards does not
        // rebuild this layout.
        if (AdministrationModel.getInstance().hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
            GridBagConstraints gbConstraints = new GridBagConstraints();
            // With exclusive access, the lock panel takes row 0 with horizontal fill and no
            // vertical weight, so it keeps its preferred height at the top.
            gbConstraints.gridy = 0;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weightx = 1.0;
            contentPane.add(lockServerPanel, gbConstraints);

            // The same constraints object is reused, so gridwidth, anchor and weightx carry over
            // from row 0; a weighty of 1 with BOTH fill makes the exclusive-access panel absorb
            // all spare height, and its REMAINDER gridheight ends the grid below it.
            acquireExclusiveAccessPanel = new AcquireExclusiveAccessPanel(this);
            gbConstraints.gridy = 1;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weighty = 1;
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbConstraints.gridheight = GridBagConstraints.REMAINDER;
            contentPane.add(acquireExclusiveAccessPanel, gbConstraints);
        } else {
            // Without exclusive access the lock panel alone fills the whole content pane in both
            // directions.
            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.gridy = 0;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.gridheight = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weightx = 1.0;
            gbConstraints.weighty = 1.0;
            contentPane.add(lockServerPanel, gbConstraints);
        }
    }

    /**
     * A panel that displays the controls that lets the user set a lock.
     */
    private static class LockServerPanel extends JPanel {

        /** The lock screen that this panel belongs to. */
        private LockServerScreen lockServerScreen;

        /**
         * Set during construction by getDurationControlsPanel, before any click can reach
         * getLockCommand, which reads it.
         */
        private DurationControlsPanel durationControlsPanel;

        /** The comment text box. */
        private JTextField commentTextbox;

        /** The button that locks the server. */
        private JButton lockButton;

        /**
         * Constructs a new instance of the lock server panel.
         *
         * @param lockServerScreen the screen that the panel will belong to.
         */
        public LockServerPanel(LockServerScreen lockServerScreen) {
            this.lockServerScreen = lockServerScreen;
            initComponents();
        }

        /**
         * Gets the lock screen this panel belongs to.
         *
         * @return the lock screen this panel belongs to.
         */
        public LockServerScreen getLockServerScreen() {
            return lockServerScreen;
        }

        /** Initialize the components of the panel. */
        private void initComponents() {
            // the border
            setBorder(new AdvancedTitledBorder(new AdvancedLineBorder(Color.gray, 1, true, 10),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.headerLabelText"),
                    TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, GROUP_HEADER_FONT, Color.BLACK, true));

            setLayout(new GridBagLayout());

            // The header constraints come from the shared AbstractAdminScreen helpers; this one
            // object is then modified and reused for every later component of the panel.
            GridBagConstraints gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();

            // lock until group box
            JLabel itemLabel = new AntiAliasLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.lockDurationGroupLabelText"));
            itemLabel.setFont(GROUP_HEADER2_FONT);
            add(itemLabel, gbConstraints);

            // From here each component ends its row and is stretched to the panel's width.
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.weightx = 1.0;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;

            add(getDurationControlsPanel(), gbConstraints);

            add(getCommentAndKeyPanel(), gbConstraints);

            // lock button
            gbConstraints.weighty = 1.0;
            // The button row holds the only vertical weight, so all spare height goes there; NONE
            // fill and NORTH anchor keep the button at its natural size at the top of that space.
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.fill = GridBagConstraints.NONE;
            lockButton = new JButton();
            // The click handler only delegates; the disabling and the capability-dependent steps
            // live in lockServer and performLockServer.
            lockButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lockServer();
                }
            });
            lockButton.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.lockButtonText"));
            lockButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.lockButtonTooltip"));
            add(lockButton, gbConstraints);
        }

        /**
         * Built once and cached in the field; the map gives DurationControlsPanel the localization
         * keys for its texts and error message and the names for its three radio buttons. No
         * indefiniteDurationAllowed entry is supplied, so the indefinite option is shown and
         * preselected.
         */
        private JPanel getDurationControlsPanel() {
            if (this.durationControlsPanel == null) {
                this.durationControlsPanel = new DurationControlsPanel(new MapBuilder<String,String>()
                        .put("l10n.errorEndTimeInPast", "net.lorrerel.GUI.admin.server.LockServerScreen.errorUnlockTimeInPast")
                        .put("l10n.indefinitelyButtonText", "net.lorrerel.GUI.admin.server.LockServerScreen.lockIndefinitelyButtonText")
                        .put("l10n.xMinutesButtonText", "net.lorrerel.GUI.admin.server.LockServerScreen.unlockAfterXMinutesButtonText")
                        .put("l10n.untilTimeLabelText", "net.lorrerel.GUI.admin.server.LockServerScreen.lockUntilTimeLabelText")
                        .put("l10n.untilButtonText", "net.lorrerel.GUI.admin.server.LockServerScreen.lockUntilButtonText")
                        .put("l10n.errorEndTimeInPast", "net.lorrerel.GUI.admin.server.LockServerScreen.errorUnlockTimeInPast")
                        .put("indefinitelyButtonName", "lockIndefinitelyButton")
                        .put("xMinutesButtonName", "lockForXMinutesButton")
                        .put("untilButtonName", "lockUntilButton")
                        .create());

            }
            return this.durationControlsPanel;
        }

        /**
         * Creates a panel that displays the comment label and textbox.
         *
         * @return a panel that displays the comment label and textbox.
         */
        private JPanel getCommentAndKeyPanel() {
            // Builds a new panel on each call and, as a side effect, replaces commentTextbox; it
            // is called once from initComponents, so getLockCommand reads the field that is
            // actually on screen.
            JPanel retval = new JPanel(new GridBagLayout());

            GridBagConstraints gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

            // lock id group box
            JLabel itemLabel = new AntiAliasLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.lockDetailsGroupLabel"));
            itemLabel.setFont(GROUP_HEADER2_FONT);
            retval.add(itemLabel, gbConstraints);


            gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
            itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.lockCommentLabelText"));
            retval.add(itemLabel, gbConstraints);

            // Comment textbox. Because this is the last component in the row, we need to resize it when we push
            // the panel out.
            gbConstraints.gridy = 1;
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.weightx = 1.0;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            commentTextbox = new JTextField();
            retval.add(commentTextbox, gbConstraints);
            // Acts on the first hierarchy change it receives, such as the field being added to or
            // shown in a window: it clears the global focus owner, asks for focus on the comment
            // field and then removes itself, so the focus request happens only once.
            commentTextbox.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    // work around a weird problem where the focus goes to the time when the panel is shown
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    commentTextbox.requestFocusInWindow();
                    commentTextbox.removeHierarchyListener(this);
                }
            });

            return retval;
        }

        /**
         * Lock the data server.
         */
        private void lockServer() {
            // Disabled first so a second click cannot start another lock while one is pending; the
            // paths here that enable it again are a declined backup confirmation, an end time in
            // the past and an exception from model.lockServer.
            lockButton.setEnabled(false);

            performLockServer();
        }

        /**
         * Gets the lock command that can be used to lock the server according to how this lock screen has been set up.
         *
         * @throws java.lang.IllegalStateException if the date set in the UI panel is already in the past.
         */
        private LockCommand getLockCommand() throws IllegalStateException {
            // The comment is copied as typed, including an empty string. A null duration, meaning
            // the indefinite option, leaves the command's timeout unset; otherwise the
            // milliseconds are passed on, for example 30 minutes as 1,800,000. A past end time
            // makes getDuration throw IllegalStateException, so no command is returned.
            LockCommand lockCmd = LockCommand.create();

            lockCmd.setComment(commentTextbox.getText());

            Long timeout = durationControlsPanel.getDuration();
            if (timeout != null) {
                lockCmd.setTimeout(timeout);
            }
            return lockCmd;
        }

        /**
         * Performs the lock server logic. If the BackupStateCapable capability is available, then the backup state is
         * fetched first, and if the backup is active, a confirmation dialog is displayed. Otherwise, the server is
         * locked without displaying a confirmation dialog.
         */
        private void performLockServer() {

            // Without the backup-state capability the lock goes ahead directly; with it, the lock
            // waits until a worker has fetched the backup state from the server node.
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.BACKUP_STATE_CAPABLE)) {
                final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

                String key = "CheckBackupStateWorker";
                lockServerScreen.startWorker(key, new AdminSwingWorker<BackupInfo>(lockServerScreen.getLockServerMenuItem(), lockServerScreen) {
                    @Override
                    public BackupInfo construct(ResponseHandler responseHandler) throws Exception {
                        GetBackupStateCommand command = GetBackupStateCommand.create();
                        BackupInfo state = command.execute(responseHandler, serverNode);
                        return state;
                    }

                    @Override
                    public void finished() {
                        // A null BackupInfo proceeds to the lock; any non-null one opens the
                        // confirmation dialog, and only a Yes answer continues, while No or
                        // closing the dialog enables the lock button again and stops here.
                        BackupInfo state = get();
                        if ( state != null && !confirmLockServerWithActiveBackup(state) ) {
                            lockButton.setEnabled(true);
                            return;
                        }
                        doLockServer();
                    }
                });
            } else {
                doLockServer();
            }
        }

        /**
         * JOptionPane returns the index of the chosen entry in the options array, so the first
         * entry, the yes text, yields 0, equal to YES_OPTION, and the second yields 1, equal to
         * NO_OPTION; closing the window yields CLOSED_OPTION. The yes text is also the initial
         * value, making it the default button. The database named in the message comes from the
         * fetched backup state.
         */
        private boolean confirmLockServerWithActiveBackup(BackupInfo state) {
            Frame parentFrame = DialogUtilities.getFrame(this);
            int selection = JOptionPane.showOptionDialog(parentFrame,
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.server.LockServerScreen.confirmLockServerWithActiveBackup.Text", state.getDatabase()),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.confirmLockServerWithActiveBackup.Title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[] {
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.confirmLockServerWithActiveBackup.yesOption.Text"),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.confirmLockServerWithActiveBackup.noOption.Text")
                    },
                            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.LockServerScreen.confirmLockServerWithActiveBackup.yesOption.Text")
                    );
            // Closing the dialog counts as declining, so only an explicit Yes returns true.
            if (selection == JOptionPane.CLOSED_OPTION) {
                selection = JOptionPane.NO_OPTION;
            }
            if (selection == JOptionPane.YES_OPTION) {
                return true;
            }
            return false;
        }

        private void doLockServer() {
            final LockCommand cmd;
            try {
                // Building the command first means an end time in the past fails before any worker
                // starts; the button is enabled again and the IllegalStateException, carrying the
                // localized error text, is rethrown to whichever caller invoked doLockServer, the
                // click path or the backup worker's finished.
                cmd = getLockCommand();
            } catch(IllegalStateException ex) {
                lockButton.setEnabled(true);
                throw ex;
            }

            final AdministrationModel model = AdministrationModel.getInstance();
            final ServerNode serverNode = model.getServerNode();
            // This panel itself is the worker key, while the backup check uses a string key.
            lockServerScreen.startWorker(this, new AdminSwingWorker<LockState>(lockServerScreen.getLockServerMenuItem(), lockServerScreen) {
                @Override
                protected LockState construct(ResponseHandler responseHandler) throws Exception {
                    try {
                        // If lockServer throws, enabling the button is posted through
                        // SwingTask.invokeLater and the exception is rethrown, so the worker still
                        // sees the failure.
                        return model.lockServer(cmd, serverNode, responseHandler);
                    } catch(Exception e) {
                        // if the model.lockServer throws, then enable the lock button again
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                lockButton.setEnabled(true);
                            }
                        });
                        throw e;
                    }
                }

                public void finished() {
                    // On completion the LockState returned by construct is handed to the shared
                    // model; the lock button is not touched here.
                    model.setLockState(this.<LockState>get());
                }
            });
        }
    }

    // Offers the same duration and comment inputs as the lock panel for acquiring exclusive
    // access, plus a section showing the current exclusive-access state with the release button;
    // it is built only when the server has the exclusive-access capability.
    private static class AcquireExclusiveAccessPanel extends JPanel {
        /** The lock screen that this panel belongs to. */
        private LockServerScreen lockServerScreen;

        /**
         * Like the lock panel's field, created during initComponents and read by
         * getAcquireExclusiveAccessCommand.
         */
        private DurationControlsPanel durationControlsPanel;

        /** The comment text box. */
        private JTextField commentTextbox;

        /** The button that acquires access to the server. */
        private JButton acquireButton;

        /** The button that releases access to the server. */
        private JButton releaseButton;

        /**
         * Shown only while the model holds an exclusive-access state;
         * updateExclusiveAccessInfoPanel switches its visibility.
         */
        private ExclusiveAccessInfoPanel infoPanel;

        /**
         * Ignores every connection change except those flagged as exclusive-access state changes,
         * which trigger a refresh of the info panel and a relayout.
         */
        private AdministrationModelListener administrationModelListener = new AdministrationModelAdapter() {
            public void connectionChanged(AdministrationEvent event) {
                AdministrationModel model = AdministrationModel.getInstance();

                if (event.isExclusiveAccessStateChanged()) {
                    updateExclusiveAccessInfoPanel();
                }
            }
        };

        /**
         * Fires on any hierarchy change, so the model listener is added whenever the panel is
         * displayable at that moment and removed when it is not, tying registration on the
         * singleton model to the panel being in a displayable window. Whether repeated adds
         * register it more than once depends on AdministrationModel.addListener.
         */
        private HierarchyListener hierarchyListener = new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if (isDisplayable()) {
                    AdministrationModel.getInstance().addListener(administrationModelListener);
                } else {
                    AdministrationModel.getInstance().removeListener(administrationModelListener);
                }
            }
        };

        /**
         * Constructs a new instance of the exclusive access panel.
         *
         * @param lockServerScreen the screen that the panel will belong to.
         */
        public AcquireExclusiveAccessPanel(LockServerScreen lockServerScreen) {
            this.lockServerScreen = lockServerScreen;
            initComponents();
            // Registered after initComponents, so the first hierarchy event finds infoPanel and
            // both buttons already created.
            addHierarchyListener(hierarchyListener);
        }

        /**
         * Gets the lock screen this panel belongs to.
         *
         * @return the lock screen this panel belongs to.
         */
        public LockServerScreen getLockServerScreen() {
            return lockServerScreen;
        }

        /** Initialize the components of the panel. */
        private void initComponents() {
            // the border
            setBorder(new AdvancedTitledBorder(new AdvancedLineBorder(Color.gray, 1, true, 10),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.headerLabelText"),
                    TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, GROUP_HEADER_FONT, Color.BLACK, true));

            setLayout(new GridBagLayout());

            GridBagConstraints gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();

            // lock until group box
            JLabel itemLabel = new AntiAliasLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.durationGroupLabelText"));
            itemLabel.setFont(GROUP_HEADER2_FONT);
            add(itemLabel, gbConstraints);

            // As in the lock panel, each later component ends its row and stretches horizontally.
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.weightx = 1.0;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;

            add(getDurationControlsPanel(), gbConstraints);

            add(getCommentAndKeyPanel(), gbConstraints);

            // buttons
            gbConstraints.weighty = 0.1;
            // The button row gets a small vertical weight of 0.1 against 1 for the info panel, so
            // with 110 spare pixels about 10 go to the buttons and 100 to the info panel; the flow
            // layout centres the buttons with 10-pixel gaps.
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.fill = GridBagConstraints.NONE;
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
            add(buttonPanel, gbConstraints);

            // acquire button
            acquireButton = new JButton();
            acquireButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The normal acquire passes a null client host, which acquireExclusiveAccess
                    // sets on the command as it is.
                    acquireExclusiveAccess(null);
                }
            });
            acquireButton.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.acquireButtonText"));
            acquireButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.acquireButtonTooltip"));
            buttonPanel.add(acquireButton);

            JButton acquireAsOtherClientButton = new JButton();
            acquireAsOtherClientButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    acquireExclusiveAccess("some-test-host");
                }
            });
            acquireAsOtherClientButton.setText("Acquire Exclusive Access as different client");
            acquireAsOtherClientButton.setToolTipText("Acquire Exclusive Access as different client");


            // release button
            releaseButton = new JButton();
            releaseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    releaseExclusiveAccess();
                }
            });
            releaseButton.setText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.releaseButtonText"));
            releaseButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.releaseButtonTooltip"));

            // The info panel reuses these constraints with weight 1 in both directions and the
            // NONE fill left from the button row, so it keeps its preferred size, anchored
            // top-left, in the remaining space.
            gbConstraints.weightx = 1;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.weighty = 1;
            // The info panel's initComponents adds releaseButton to its own button row, so this
            // call has to come after the release button is created; a null component would make
            // Container.add throw NullPointerException.
            infoPanel = createExclusiveAccessInfoPanel();
            add(infoPanel, gbConstraints);

            // Sets the initial visibility from the model; the info panel's constructor has already
            // filled its fields once.
            updateExclusiveAccessInfoPanel();
        }

        /**
         * Same structure as the lock panel's map, with exclusive-access texts and button names;
         * again no indefiniteDurationAllowed entry, so acquiring without a time limit is offered
         * and preselected.
         */
        private JPanel getDurationControlsPanel() {
            if (this.durationControlsPanel == null) {
                this.durationControlsPanel = new DurationControlsPanel(new MapBuilder<String,String>()
                        .put("l10n.errorEndTimeInPast", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.errorReleaseTimeInPast")
                        .put("l10n.indefinitelyButtonText", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.acquireIndefinitelyButtonText")
                        .put("l10n.xMinutesButtonText", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.releaseAfterXMinutesButtonText")
                        .put("l10n.untilTimeLabelText", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.acquireUntilTimeLabelText")
                        .put("l10n.untilButtonText", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.acquireUntilButtonText")
                        .put("l10n.errorEndTimeInPast", "net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.errorReleaseTimeInPast")
                        .put("indefinitelyButtonName", "acquireIndefinitelyButton")
                        .put("xMinutesButtonName", "acquireForXMinutesButton")
                        .put("untilButtonName", "acquireUntilButton")
                        .create());

            }
            return this.durationControlsPanel;
        }

        /**
         * Creates a panel that displays the comment label and textbox.
         *
         * @return a panel that displays the comment label and textbox.
         */
        private JPanel getCommentAndKeyPanel() {
            // As with the lock panel, each call builds a new panel and replaces commentTextbox; it
            // is called once from initComponents.
            JPanel retval = new JPanel(new GridBagLayout());

            GridBagConstraints gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

            // lock id group box
            JLabel itemLabel = new AntiAliasLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.detailsGroupLabel"));
            itemLabel.setFont(GROUP_HEADER2_FONT);
            retval.add(itemLabel, gbConstraints);


            gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
            itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.commentLabelText"));
            retval.add(itemLabel, gbConstraints);

            // Comment textbox. Because this is the last component in the row, we need to resize it when we push
            // the panel out.
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.weightx = 1.0;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            commentTextbox = new JTextField();
            retval.add(commentTextbox, gbConstraints);
            // The same one-shot focus request as in the lock panel: on the first hierarchy change
            // it clears the global focus owner, focuses the comment field and unregisters itself.
            commentTextbox.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    // work around a weird problem where the focus goes to the time when the panel is shown
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    commentTextbox.requestFocusInWindow();
                    commentTextbox.removeHierarchyListener(this);
                }
            });

            return retval;
        }

        private ExclusiveAccessInfoPanel createExclusiveAccessInfoPanel() {
            ExclusiveAccessInfoPanel panel = new ExclusiveAccessInfoPanel();
            return panel;
        }

        /**
         * Visibility follows the model: a null state hides the info panel and any other value
         * shows it. The fields are refreshed either way, and revalidate is needed because showing
         * or hiding a component changes the GridBag layout; repaint then redraws the result.
         */
        private void updateExclusiveAccessInfoPanel() {
            ExclusiveAccessInfo exclusiveAccessState = AdministrationModel.getInstance().getExclusiveAccessState();

            if (exclusiveAccessState != null) {
                infoPanel.setVisible(true);
            } else {
                infoPanel.setVisible(false);
            }

            infoPanel.updateView();
            revalidate();
            repaint();
        }

        /**
         * Both buttons are disabled while a request is pending. The command is built before the
         * client host is set, so a past end time throws first; on that exception both buttons are
         * enabled again and the exception is rethrown to the click handler.
         */
        private void acquireExclusiveAccess(String clientHost) {
            acquireButton.setEnabled(false);
            releaseButton.setEnabled(false);

            final AcquireExclusiveAccessCommand cmd;
            try {
                cmd = getAcquireExclusiveAccessCommand();
                cmd.setClientHost(clientHost);
            } catch(IllegalStateException ex) {
                acquireButton.setEnabled(true);
                releaseButton.setEnabled(true);
                throw ex;
            }

            final AdministrationModel model = AdministrationModel.getInstance();
            final ServerNode serverNode = model.getServerNode();
            // The worker is keyed by this panel, as the release worker is too.
            lockServerScreen.startWorker(this, new AdminSwingWorker<ExclusiveAccessInfo>(lockServerScreen.getLockServerMenuItem(), lockServerScreen) {
                @Override
                protected ExclusiveAccessInfo construct(ResponseHandler responseHandler) throws Exception {
                    return model.acquireExclusiveAccess(cmd, serverNode, responseHandler);
                }

                @Override
                protected void displayException(Throwable t) {
                    // Failures reported through displayException first post the re-enabling of
                    // both buttons via SwingTask.invokeLater, then let the superclass show the
                    // error.
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            acquireButton.setEnabled(true);
                            releaseButton.setEnabled(true);
                        }
                    });
                    super.displayException(t);
                }

                // On success both buttons come back and the returned ExclusiveAccessInfo is stored
                // in the model; the info panel then refreshes through the model listener when the
                // model reports an exclusive-access change.
                public void finished() {
                    acquireButton.setEnabled(true);
                    releaseButton.setEnabled(true);
                    ExclusiveAccessInfo exclusiveAccessInfo = this.<ExclusiveAccessInfo>get();

                    model.setExclusiveAccessState(exclusiveAccessInfo);
                }
            });

        }


        /**
         * Release exclusive access to the data server.
         */
        private void releaseExclusiveAccess() {
            // Both buttons are disabled while the release runs; unlike acquiring, the command
            // takes no input from the screen, so no validation step can throw before the worker
            // starts.
            acquireButton.setEnabled(false);
            releaseButton.setEnabled(false);

            final ReleaseExclusiveAccessCommand cmd = ReleaseExclusiveAccessCommand.create();

            final AdministrationModel model = AdministrationModel.getInstance();
            final ServerNode serverNode = model.getServerNode();
            lockServerScreen.startWorker(this, new AdminSwingWorker<ExclusiveAccessInfo>(lockServerScreen.getLockServerMenuItem(), lockServerScreen) {
                @Override
                protected ExclusiveAccessInfo construct(ResponseHandler responseHandler) throws Exception {
                    return model.releaseExclusiveAccess(cmd, serverNode, responseHandler);
                }

                @Override
                protected void displayException(Throwable t) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            acquireButton.setEnabled(true);
                            releaseButton.setEnabled(true);
                        }
                    });
                    super.displayException(t);
                }

                @Override
                public void finished() {
                    acquireButton.setEnabled(true);
                    releaseButton.setEnabled(true);
                    // The stored state is set to null without reading the worker's result, which
                    // hides the info panel once the model reports the change.
                    model.setExclusiveAccessState(null);
                }
            });
        }

        /**
         * Gets the acquire exclusive access command that can be used to acquire exclusive access according to how this
         * screen has been set up.
         *
         * @throws java.lang.IllegalStateException if the date set in the UI panel is already in the past.
         */
        protected AcquireExclusiveAccessCommand getAcquireExclusiveAccessCommand() throws IllegalStateException {
            // Built the same way as the lock command, from the comment field and the duration
            // panel. With the cap below, a 7-day duration of 604,800,000 ms is sent unchanged,
            // while 30 days, 2,592,000,000 ms, exceeds 2,147,483,647 and is sent as that maximum.
            // A null duration leaves the timeout unset.
            AcquireExclusiveAccessCommand cmd = AcquireExclusiveAccessCommand.create();

            cmd.setComment(commentTextbox.getText());

            Long timeout = durationControlsPanel.getDuration();
            if (timeout != null) {
                // The command takes an int of milliseconds. An end date up to a year away can
                // exceed the int range, so the duration is capped at the largest int (about 24 days).
                cmd.setTimeout((int) Math.min(timeout.longValue(), Integer.MAX_VALUE));
            }
            return cmd;
        }

        /**
         * A non-static inner class, so it can reach the enclosing panel's releaseButton and place
         * it in its own button row.
         */
        private class ExclusiveAccessInfoPanel extends JPanel {
            private JTextField accessibleForValue;
            private JTextField byValue;
            private JTextField timeValue;
            private JTextField commentValue;

            /**
             * Formats the displayed end time with a medium date and a short time in English,
             * independent of the default locale.
             */
            private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);

            public ExclusiveAccessInfoPanel() {
                initComponents();
                updateView();
            }

            /**
             * Reads the model each time it runs. A positive timeout is shown as the current time
             * plus the timeout at the moment of the refresh, so 1,800,000 ms read at 14:00 shows
             * 14:30; zero or a negative value shows the localized indefinite text.
             */
            public void updateView() {
                ExclusiveAccessInfo exclusiveAccessState = AdministrationModel.getInstance().getExclusiveAccessState();
                if (exclusiveAccessState != null) {
                    accessibleForValue.setText(exclusiveAccessState.getHosts());
                    byValue.setText(exclusiveAccessState.getUserName());

                    long timeoutMillis = exclusiveAccessState.getTimeout();

                    if (timeoutMillis > 0) {
                        Date timeoutDate = new Date(System.currentTimeMillis() + timeoutMillis);
                        timeValue.setText(dateFormat.format(timeoutDate));
                    } else {
                        timeValue.setText( AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockedIndefinitely"));
                    }

                    commentValue.setText(exclusiveAccessState.getComment());

                } else {
                    // Without a state the holder, time and comment fields are emptied; hiding the
                    // panel itself is left to updateExclusiveAccessInfoPanel.
                    byValue.setText("");
                    timeValue.setText("");
                    commentValue.setText("");
                }
            }

            /**
             * Lays out the bold header first, then the label-and-field grid at gridy 1 and a
             * centred button row at gridy 2 that holds the enclosing panel's release button.
             */
            private void initComponents() {
                setLayout(new GridBagLayout());
                GridBagConstraints gc = AbstractAdminScreen.getStandardLabelGridBagConstraints();
                gc.anchor = GridBagConstraints.NORTHWEST;
                gc.fill = GridBagConstraints.BOTH;

                JLabel itemLabel = new AntiAliasLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessScreen.infoLabelText"));
                itemLabel.setFont(GROUP_HEADER2_FONT);
                add(itemLabel, gc);

                // Fill is switched off after the header, so the field grid and the button row keep
                // their preferred sizes.
                gc.fill = GridBagConstraints.NONE;

                gc.gridy = 1;
                add(getExclusiveAccessInfoPanel(), gc);

                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
                gc.anchor = GridBagConstraints.CENTER;
                gc.gridy = 2;

                add(buttonPanel, gc);

                buttonPanel.add(releaseButton);
            }

            /**
             * Each row is a label with the standard label constraints followed by a field with
             * REMAINDER width, which ends the row; the order is hosts, holder, end time, comment.
             * timeValue is created first but still lands in the third row, because the rows follow
             * the order in which components are added. All four fields are read-only and have
             * minimum sizes so they keep a usable width when space is short.
             */
            private JPanel getExclusiveAccessInfoPanel() {
                JPanel panel = new JPanel(new GridBagLayout());

                timeValue = new JTextField();
                GridBagConstraints gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();

                JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.accessibleForLabelText"));
                panel.add(itemLabel, gbConstraints);

                GridBagConstraints textfieldGBC = new GridBagConstraints();
                textfieldGBC.gridwidth = GridBagConstraints.REMAINDER;
                textfieldGBC.anchor = GridBagConstraints.WEST;
                textfieldGBC.fill = GridBagConstraints.HORIZONTAL;
                accessibleForValue = new JTextField();
                accessibleForValue.setEditable(false);
                accessibleForValue.setMinimumSize(new Dimension(120, 22));
                panel.add(accessibleForValue, textfieldGBC);

                gbConstraints = AbstractAdminScreen.getStandardLabelGridBagConstraints();
                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockedByLabelText"));
                panel.add(itemLabel, gbConstraints);

                textfieldGBC = new GridBagConstraints();
                textfieldGBC.gridwidth = GridBagConstraints.REMAINDER;
                textfieldGBC.anchor = GridBagConstraints.WEST;
                textfieldGBC.fill = GridBagConstraints.HORIZONTAL;
                byValue = new JTextField();
                byValue.setEditable(false);
                byValue.setMinimumSize(new Dimension(120, 22));
                panel.add(byValue, textfieldGBC);

                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.willUnlockAtLabelText"));
                panel.add(itemLabel, gbConstraints);

                timeValue.setEditable(false);
                timeValue.setMinimumSize(new Dimension(120, 22));
                panel.add(timeValue, textfieldGBC);

                itemLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ExclusiveAccessInfoPanel.lockCommentLabelText"));
                panel.add(itemLabel, gbConstraints);

                commentValue = new JTextField();
                commentValue.setEditable(false);
                commentValue.setMinimumSize(new Dimension(200, 22));
                commentValue.setMaximumSize(new Dimension(400, 24));

                panel.add(commentValue, textfieldGBC);
                return panel;
            }
        }
    }

    // Shared by both action panels to choose how long a lock or exclusive access should last:
    // indefinitely, for a number of minutes, or until a date and time. Texts and radio button
    // names are looked up through the params map, and getDuration turns the selection into
    // milliseconds.
    private static class DurationControlsPanel extends JPanel {

        /** The radio button that set the lock to infinity. */
        private JRadioButton indefinitelyButton;

        /** The radio button that sets the lock to be X minutes from now. */
        private JRadioButton xMinutesButton;

        /** The radio button that sets the lock to end at a certain date and time. */
        private JRadioButton untilButton;

        /** The button group for the lock period radio buttons. */
        private ButtonGroup durationTypeButtonGroup;

        /** The time spinner. */
        private JSpinner durationSpinner;

        /** The time spinner. */
        private JSpinner untilSpinner;

        /** The date picker. */
        private JCalendarField calendarField;

        /**
         * Preferred sizes in pixels for the minutes spinner and for the time-of-day spinner.
         */
        private final Dimension MINUTES_SELECTION_SPINNER_PREFERRED_SIZE = new Dimension(75,20);
        private final Dimension DATE_SELECTION_SPINNER_PREFERRED_SIZE = new Dimension(100,20);

        /**
         * The l10n entries name localization keys for the button texts, the time label and the
         * past-end-time error, the three ButtonName entries become component names, and an
         * optional indefiniteDurationAllowed entry controls whether the first option exists.
         */
        private final Map<String,String> params;

        /**
         * Forwards each change of the radio buttons' models to the listeners registered through
         * addChangeListener, with this panel as the event source.
         */
        private ChangeListener changeHandler = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireChanged();
            }
        };

        public DurationControlsPanel(Map<String,String> params) {
            this.params = params;

            initComponents();
        }

        /**
         * Uses the listenerList inherited from JComponent.
         */
        public void addChangeListener(ChangeListener l) {
            listenerList.add(ChangeListener.class, l);
        }

        public void removeChangeListener(ChangeListener l) {
            listenerList.remove(ChangeListener.class, l);
        }

        /**
         * The event is created on the first listener and shared by all of them, so nothing is
         * allocated when no listener is registered.
         */
        private void fireChanged() {
            ChangeEvent e = null;
            for(ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
                if (e == null) {
                    e = new ChangeEvent(this);
                }
                l.stateChanged(e);
            }
        }

        /**
         * True once any radio button in the group is selected; with the indefinite option present,
         * that holds from the start.
         */
        public boolean isDurationSet() {
            return durationTypeButtonGroup.getSelection() != null;
        }

        /**
         * Returns null only for the indefinite option; indefinitelyButton is null when indefinite
         * durations are disallowed, hence the check. The minutes option multiplies by 60,000, so
         * 45 minutes gives 2,700,000 ms, and the spinner limits keep the result between 0 and
         * 600,000,000; zero minutes returns 0, not null.
         */
        public Long getDuration() {
            if (indefinitelyButton != null && durationTypeButtonGroup.isSelected(indefinitelyButton.getModel())) {
                return null;
            }
            if (durationTypeButtonGroup.isSelected(xMinutesButton.getModel())) {
                Integer tempVal = (Integer)durationSpinner.getValue();
                long timeInMinutes = tempVal.longValue();
                return new Long(timeInMinutes * 60 * 1000);
            } else {
                // Any other state, including no selection at all, takes this branch. The day comes
                // from the calendar field and the hour and minute from the spinner, with seconds
                // and milliseconds zeroed, all in the default time zone; at 10:15:30, a choice of
                // today at 11:00 gives 2,670,000 ms.
                Date timeDate = (Date)untilSpinner.getValue();

                Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTime(timeDate);

                Date time = calendarField.getTime();

                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTime(time);
                dayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                dayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                dayCalendar.set(Calendar.SECOND, 0);
                dayCalendar.set(Calendar.MILLISECOND, 0);

                long timeInMillis = dayCalendar.getTimeInMillis();

                Date now = new Date();
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTime(now);
                long nowTimeInMillis = nowCalendar.getTimeInMillis();

                // An end time equal to the current instant also counts as past, so any returned
                // duration is at least 1 ms.
                if (timeInMillis <= nowTimeInMillis) {
                    // date is in the past, so raise an error
                    throw new IllegalStateException(AdminLocalization.getInstance().getString(params.get("l10n.errorEndTimeInPast")));
                }

                return new Long(timeInMillis - nowTimeInMillis);
            }
        }

        /**
         * Boolean.valueOf gives true only for "true" in any letter case, so any other value for
         * indefiniteDurationAllowed removes the indefinite option, while an absent entry keeps it.
         */
        private void initComponents() {
            boolean indefiniteDurationAllowed = true;
            if (params.containsKey("indefiniteDurationAllowed")) {
                indefiniteDurationAllowed = Boolean.valueOf(params.get("indefiniteDurationAllowed"));
            }

            setLayout(new GridBagLayout());

            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.weightx = 1.0;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

            // The indefinite button starts selected; without it, no radio button is selected at
            // first and the spinners stay disabled.
            if (indefiniteDurationAllowed) {
                // lock radio
                indefinitelyButton = new JRadioButton();
                indefinitelyButton.setText(AdminLocalization.getInstance().getString(params.get("l10n.indefinitelyButtonText")));
                indefinitelyButton.setSelected(true);
                indefinitelyButton.setName(params.get("indefinitelyButtonName"));
                add(indefinitelyButton, gbConstraints);
            }

            // lock time panel
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            // Zero insets for the nested time panel, whose own components already use the standard
            // insets.
            gbConstraints.insets = new Insets(0, 0, 0, 0);
            // getLockTimePanel creates xMinutesButton and untilButton, so it must run before the
            // button group below adds them.
            add(getLockTimePanel(), gbConstraints);

            // button groups
            durationTypeButtonGroup = new ButtonGroup();
            // The group makes the options mutually exclusive; the listeners added in
            // getLockTimePanel keep the spinners and calendar enabled only for the selected
            // option.
            if (indefiniteDurationAllowed) {
                durationTypeButtonGroup.add(indefinitelyButton);
            }
            durationTypeButtonGroup.add(xMinutesButton);
            durationTypeButtonGroup.add(untilButton);

            // changeHandler is attached to every existing button; button change events also fire
            // on rollover and press, not only on selection.
            if (indefinitelyButton != null) {
                indefinitelyButton.addChangeListener(changeHandler);
            }
            xMinutesButton.addChangeListener(changeHandler);
            untilButton.addChangeListener(changeHandler);
        }


        /**
         * Returns a {@link javax.swing.JPanel} that shows the controls that are used to set the{@link
         * #durationTypeButtonGroup}.
         *
         * @return a {@link javax.swing.JPanel} that shows the controls that are used to set the{@link
         *         #durationTypeButtonGroup}.
         */
        private JPanel getLockTimePanel() {
            // Lays out two rows: the minutes radio button with its spinner, then the until radio
            // button followed by the date-and-time panel.
            JPanel panel = new JPanel(new GridBagLayout());

            // lock X minutes radio
            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;


            xMinutesButton = new JRadioButton();
            xMinutesButton.setText(AdminLocalization.getInstance().getString(params.get("l10n.xMinutesButtonText")));
            xMinutesButton.setSelected(false);
            xMinutesButton.setName(params.get("xMinutesButtonName"));
            panel.add(xMinutesButton, gbConstraints);

            // The spinner is enabled only while its radio button is selected; rollover and press
            // changes run this listener too and set the same state again.
            xMinutesButton.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent evt) {
                            JRadioButton button = (JRadioButton) evt.getSource();
                            if (button.isSelected()) {
                                durationSpinner.setEnabled(true);
                            } else {
                                durationSpinner.setEnabled(false);
                            }
                        }
                    }
            );

            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.weightx = 1.0;
            // Minutes start at 0, range from 0 to 10,000 and step by 5 per arrow click.
            SpinnerModel model = new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(10000), new Integer(5));
            durationSpinner = new JSpinner(model);
            durationSpinner.setEnabled(false);
            durationSpinner.setPreferredSize(MINUTES_SELECTION_SPINNER_PREFERRED_SIZE);
            // The editor uses the default locale's integer pattern; with invalid edits disallowed,
            // keystrokes that would leave unparsable text are refused, and COMMIT_OR_REVERT
            // commits valid text on focus loss and otherwise restores the last value.
            DecimalFormat durationFormat = (DecimalFormat) NumberFormat.getIntegerInstance();
            JSpinner.NumberEditor durationEditor = new JSpinner.NumberEditor(durationSpinner, durationFormat.toPattern());
            ((NumberFormatter) durationEditor.getTextField().getFormatter()).setAllowsInvalid(false);
            durationEditor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
            durationSpinner.setEditor(durationEditor);
            panel.add(durationSpinner, gbConstraints);

            // Fresh constraints with gridwidth 1, so the until button starts the next row after
            // the spinner, whose REMAINDER width ended the first row, and the date-and-time panel
            // follows it in that row.
            gbConstraints = new GridBagConstraints();
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            untilButton = new JRadioButton();
            untilButton.setText(AdminLocalization.getInstance().getString(params.get("l10n.untilButtonText")));
            untilButton.setSelected(false);
            untilButton.setName(params.get("untilButtonName"));
            panel.add(untilButton, gbConstraints);

            // The calendar field and the time spinner are enabled together only while the until
            // option is selected.
            untilButton.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent evt) {
                            JRadioButton button = (JRadioButton) evt.getSource();
                            if (button.isSelected()) {
                                untilSpinner.setEnabled(true);
                                calendarField.setEnabled(true);
                            } else {
                                untilSpinner.setEnabled(false);
                                calendarField.setEnabled(false);
                            }
                        }
                    }
            );

            panel.add(getLockUntilPanel(), gbConstraints);

            return panel;
        }

        /**
         * The date range runs from the moment of construction to one year later and stays fixed
         * while the screen is open; getDuration still rejects an end time that has already passed
         * when a command is built.
         */
        private JPanel getLockUntilPanel() {
            JPanel panel = new JPanel(new GridBagLayout());

            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            calendarField = new JCalendarField();
            Date now = new Date();
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(now);
            tempCalendar.set(Calendar.YEAR, tempCalendar.get(Calendar.YEAR) + 1);
            Date yearFromNow = tempCalendar.getTime();
            calendarField.setDateRange(now, yearFromNow);
            calendarField.setEnabled(false);
            panel.add(calendarField, gbConstraints);

            JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString(params.get("l10n.untilTimeLabelText")));
            panel.add(itemLabel, gbConstraints);

            gbConstraints.weightx = 1.0;

            Calendar calendar = Calendar.getInstance();
            Date initialDate = calendar.getTime();
            // No bounds and an hour step for the arrows; the HH:mm editor shows a 24-hour time,
            // and getDuration reads only its hour and minute, combining them with the calendar's
            // day.
            SpinnerModel model = new SpinnerDateModel(initialDate, null, null, Calendar.HOUR);
            untilSpinner = new JSpinner(model);
            untilSpinner.setEnabled(false);
            untilSpinner.setPreferredSize(DATE_SELECTION_SPINNER_PREFERRED_SIZE);
            untilSpinner.setEditor(new JSpinner.DateEditor(untilSpinner, "HH:mm"));
            panel.add(untilSpinner, gbConstraints);
            return panel;
        }
    }
}
