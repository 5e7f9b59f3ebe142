package net.lorrerel.GUI.admin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.event.AdministrationEvent;
import net.lorrerel.GUI.admin.event.AdministrationModelAdapter;
import net.lorrerel.GUI.admin.event.AdministrationModelListener;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.server.ServerInExclusiveAccessModeMenuItem;
import net.lorrerel.GUI.admin.server.UnlockServerMenuItem;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.common.Configuration;

/**
 * Pane for the connected server: supplies the group view, the login or unlock screen, and the info
 * bar above a task, all derived from the current lock and exclusive access state of
 * AdministrationModel.
 */
class AdminServerPane implements AdminGroupPane, AdminInfoPane {

    static final String PANE_NAME = "admin.info.pane";
    static final String MENU_BUTTON_NAME = "admin.info.pane.menu.button";
    static final String LOGOUT_BUTTON_NAME = "admin.info.pane.logout.button";
    static final String SERVER_NAME_LABEL = "admin.info.pane.server.name.label";
    static final String TASK_LABEL_NAME = "admin.info.pane.task.name.label";
    static final String GROUP_LABEL_NAME = "admin.info.pane.group.name.label";

    AdminServerPane() {
        initListeners();
    }

    /**
     * Add the event listener to the model
     */
    private void initListeners() {
        // connection changed to understand when the server goes in or out
        // exclusive access mode
        AdministrationModel.getInstance().addListener(new AdministrationModelAdapter() {

            // Events during shutdown are ignored so the view is not rebuilt while the model is
            // being torn down.
            public void connectionChanged(AdministrationEvent modelEvent) {
                AdministrationModel model = AdministrationModel.getInstance();
                if (model.isShuttingDown()) {
                    return;
                }

                // check if the server is in lock mode, exclusive access
                // mode or connected
                if (modelEvent.isServerChanged() || modelEvent.isLockStateChanged() ||
                        modelEvent.isExclusiveAccessStateChanged()) {
                    // A lock takes precedence over exclusive access: when both are set only the
                    // unlock item is shown, and each branch returns so the plain refresh below
                    // does not override the forced task.
                    LockState lock = model.getLockState();
                    ExclusiveAccessInfo exclusiveAccessState = model.getExclusiveAccessState();

                    // check for server lock
                    if (lock != null) {
                        AdminManager.getInstance().updateView(
                                AdminServerPane.this, new UnlockServerMenuItem());
                        return;
                    } else if (exclusiveAccessState != null && !exclusiveAccessState.isOwner()) {
                        AdminManager.getInstance().updateView(
                                AdminServerPane.this, new ServerInExclusiveAccessModeMenuItem());
                        return;
                    }

                    // refresh the view when the server changed or when the
                    // exclusive access state was changed by someone other
                    // than the owner
                    if (modelEvent.isServerChanged() || ((modelEvent.isExclusiveAccessStateChanged() &&
                            !modelEvent.isExclusiveAccessStateChangedByOwner()))) {
                        // A lock change alone reaches here only when the lock was cleared, and
                        // then the view is not refreshed by this listener.
                        AdminManager.getInstance().updateView(AdminServerPane.this);
                    }
                }
            }

        });

        // reload the view when a project is connected or disconnected
        AdministrationModel.getInstance().addListener(new AdministrationModelAdapter() {

            public void projectConnected(ProjectNode project, AdminMenuItem task) {
                AdminManager.getInstance().updateView(AdminServerPane.this, task);
            }

            public void projectDisconnected(ProjectNode project, AdminMenuItem task) {
                AdminManager.getInstance().updateView(AdminServerPane.this, task);
            }

        });
    }

    /**
     * Get the large icon for this item
     *
     * @return Icon
     */
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_ADMIN_SERVER");
    }

    /**
     * Get the display name for the pane.
     *  The configured value is used if present, otherwise the localized one.
     * @return String
     */
    public String getDisplayName() {
        // The localized string is evaluated on every call even when a configured value exists,
        // because it is passed as the default argument.
        return Configuration.getInstance().getString("net.lorrerel.GUI.admin.AdminServerPane.displayName",
                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.AdminServerPane.displayName"));
    }

    /**
     * This pane has no short description
     *
     * @return always <code>null</code>
     */
    public String getShortDescription() {
        return null;
    }

    /**
     * Get the groups associated with the this object
     *
     * @return List
     */
    public List<AbstractMenuScreen> getGroups() {
        return AdminManager.getInstance().getDefaultGroups();
    }

    /**
     * Return the view for this group pane
     *
     * @return Component For the pane
     */
    public Component getView() {
        // check if we are connected to a server
        // we are never a group view if we are not connected
        AdministrationModel model = AdministrationModel.getInstance();
        ServerNode serverNode = model.getServerNode();
        // Any status other than DISCONNECTED counts as connected here, so a connection still in
        // progress shows the lock check rather than the login screen.
        if (serverNode == null || serverNode.getConnectionStatus() == Connection.Status.DISCONNECTED) {
            return new LoginScreen();
        }

        // check for locks
        // if we are in a lock state then return the locked pane otherwise
        // show the login screen
        LockState lockState = model.getLockState();
        // Both branches for a connected server end in a screen: the unlock screen when locked,
        // otherwise the login screen.
        if (lockState != null) {
            return new UnlockServerMenuItem().createScreen();
        } else {
            return new LoginScreen();
        }
    }

    /**
     * Display the group view for this entity.
     * <p/>
     * The group view is shown only when a server is connected and
     * not locked.
     *
     * @return boolean <code>true</code> if the group view should be shown
     */
    public boolean showGroupView() {
        AdministrationModel model = AdministrationModel.getInstance();
        ServerNode serverNode = model.getServerNode();

        // we are not a group view if we are not connected or are
        // locked
        return (!(serverNode == null ||
                serverNode.getConnectionStatus() == Connection.Status.DISCONNECTED ||
                model.getLockState() != null));
    }

    /**
     * Return the information shown for this object when it is a task pane
     * within the group
     *
     * @param group  Group (if there is one, otherwise <code>null</code>)
     * @param task   Task item (if we are showing a task pane) otherwise <code>null</code>
     * @return the actual info pane for this object
     */
    public Component getInfoPane(final AdminTaskGroup group, final AdminMenuItem task) {
        // get the server node but also test to see what the exclusive access
        // state is
        ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
        // Unlike getView and showGroupView, connection status is not checked here; a non-null
        // server node with no lock counts as connected.
        boolean locked = AdministrationModel.getInstance().getLockState() != null;
        ExclusiveAccessInfo exclusiveAccessState =
                AdministrationModel.getInstance().getExclusiveAccessState();

        // see if the server is connected
        final boolean connected = serverNode != null && !locked;

        // Accessible is false while another client owns exclusive access, which hides the menu
        // button even inside a task.
        final boolean accessible = connected &&
                (exclusiveAccessState == null || exclusiveAccessState.isOwner());

        // create the main panel
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setName(PANE_NAME);

        // create the set of constraints for this panel
        final GridBagConstraints gc = new GridBagConstraints();
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;

        // the left hand side of the info panel is the same regardless of
        // the server status or the type of view. It contains a single button
        // to toggle the visibility of the menu
        // create the menu button and add it to the panel
        JButton showMenuButton = new JButton(
                AdminLocalization.getInstance()
                        .getString("net.lorrerel.GUI.admin.AdminServerPane.button.menu.label"));
        showMenuButton.setName(MENU_BUTTON_NAME);
        showMenuButton.setToolTipText(
                AdminLocalization.getInstance()
                        .getString("net.lorrerel.GUI.admin.AdminServerPane.button.menu.tooltip"));
        showMenuButton.setOpaque(false);
        // button is only shown if we are displaying a task pane
        showMenuButton.setEnabled(task != null && accessible);
        // The button deselects the current task, so it is shown only inside a task and only when
        // the server may be used.
        showMenuButton.setVisible(task != null && accessible);
        showMenuButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // calling this when we are a task pane will have
                // the result of deselecting the task
                AdminManager.getInstance().updateView(AdminServerPane.this);
            }

        });

        // the remainder of the panel depends on the server status
        if (!connected && !locked) {
            gc.anchor = GridBagConstraints.WEST;
            gc.weightx = 0;
            panel.add(showMenuButton, gc);

            // the server is not connected, so show the login label
            // with its icon within the view
            final AntiAliasLabel loginLabel = new AntiAliasLabel(
                    Configuration.getInstance()
                            .getString("net.lorrerel.GUI.admin.LoginScreen.displayName",
                                    AdminLocalization.getInstance()
                                            .getString("net.lorrerel.GUI.admin.LoginScreen.displayName")),
                    AdminResources.getIcon("admin.ICON_LOGIN_SERVER"),
                    SwingConstants.CENTER);

            final Font font = loginLabel.getFont();
            loginLabel.setFont(font.deriveFont(Font.BOLD));
            loginLabel.setIconTextGap(2);

            gc.anchor = GridBagConstraints.WEST;
            // The login label absorbs all spare width so the menu button stays at the left edge.
            gc.weightx = 1.0;   // take up rest of the space

            panel.add(loginLabel, gc);

        } else {
            // place the show menu button
            gc.anchor = GridBagConstraints.WEST;
            gc.weightx = 0;
            panel.add(showMenuButton, gc);

            // if we have no task then we simply show a blank label
            JLabel taskLabel = null;
            if (task == null) {
                taskLabel = new JLabel("");
                taskLabel.setName(TASK_LABEL_NAME);
                // show the label on the left and let it fill horizontally
                gc.anchor = GridBagConstraints.WEST;
                gc.fill = GridBagConstraints.HORIZONTAL;
                // Fill is set here and left in gc for the headline labels' siblings; the username
                // block below resets it to NONE before reuse.
                gc.weightx = 0;
                panel.add(taskLabel, gc);
            } else {
                // add in the headline text for the task view
                addHeadline(panel, group, task, gc);
            }

            //
            // place the username labels appropriately
            //
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.fill = GridBagConstraints.NONE;
            // Spare width goes to the server label, anchored EAST, so it and the logout button are
            // pushed to the right edge.
            gc.weightx = 1.0;
            gc.anchor = GridBagConstraints.EAST;
            gc.gridx = GridBagConstraints.RELATIVE;

            // create the userName/serverName label

            String serverLabelText = getServerLabelText(serverNode, exclusiveAccessState);

            final JLabel serverLabel = new JLabel(serverLabelText,
                    AdminResources.getIcon("admin.ICON_SERVER"), SwingConstants.CENTER);
            serverLabel.setName(SERVER_NAME_LABEL);
            panel.add(serverLabel, gc);

            // need to respond to exclusive access messages and change the label
            // accordingly

            final AdministrationModelListener administrationModelListener = new AdministrationModelAdapter() {
                // Only exclusive access changes alter the label text, switching between the normal
                // and the exclusive access pattern.
                public void connectionChanged(AdministrationEvent modelEvent) {
                    if (modelEvent.isExclusiveAccessStateChanged()) {
                        ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
                        ExclusiveAccessInfo exclusiveAccessState =
                                AdministrationModel.getInstance().getExclusiveAccessState();

                        String serverLabelText = getServerLabelText(serverNode, exclusiveAccessState);

                        serverLabel.setText(serverLabelText);

                        panel.revalidate();
                        panel.repaint();
                    }
                }
            };

            // add hierarchy listener to add and remove the admin listener

            panel.addHierarchyListener(new HierarchyListener() {

                public void hierarchyChanged(HierarchyEvent e) {
                    // The listener is registered while the panel is displayable and removed when
                    // it is not, so a discarded panel does not stay referenced by the model
                    // singleton. Every hierarchy change while displayable calls addListener again,
                    // so duplicates are avoided only if the model ignores a listener already
                    // present.
                    if (!panel.isDisplayable()) {

                        AdministrationModel.getInstance().removeListener(
                                administrationModelListener);
                    } else {
                        AdministrationModel.getInstance().addListener(
                                administrationModelListener);
                    }
                }

            });

            // right hand side is the actual logout button
            gc.weightx = 0;
            JButton logoutButton = new JButton(
                    AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.LogoutButton.buttonText"));
            logoutButton.setName(LOGOUT_BUTTON_NAME);
            logoutButton.setOpaque(false);
            logoutButton.setToolTipText(
                    AdminLocalization.getInstance().getString(
                            "net.lorrerel.GUI.admin.LogoutButton.toolTip"));
            logoutButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Logs out of every connection, not only the server shown in this label.
                    AdministrationModel.getInstance()
                            .logoutAll(new ResponseHandler());
                }

            });
            panel.add(logoutButton, gc);
        }
        return panel;
    }

    private static String getServerLabelText(ServerNode serverNode,
                                             ExclusiveAccessInfo exclusiveAccessState) {
        // No server gives an empty label rather than formatting with null values.
        if (serverNode == null) {
            return "";
        }

        String pattern;
        if (exclusiveAccessState != null && exclusiveAccessState.isOwner()) {
            pattern = AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.InfoPanel.ServerLabel.exclusiveAccessText");
        } else {
            pattern = AdminLocalization.getInstance()
                    .getString("net.lorrerel.GUI.admin.InfoPanel.ServerLabel.text");
        }

        // The pattern receives the server display name as {0} and the user name as {1}, so
        // localized strings must use those indexes.
        return MessageFormat.format(pattern, serverNode.getDisplayName(),
                serverNode.getAuthentication().getUserName());
    }

    /**
     * Add the headline to the view adding all information about the tasks which
     * have been selected right back up to the root
     *
     * @param panel JPanel
     * @param gc    GridBagConstraints
     */
    private void addHeadline(JPanel panel, AdminTaskGroup group, AdminMenuItem task,
                             GridBagConstraints gc) {
        // create the bold font for the labels
        final Font font = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

        // create the labels for the arrows
        JLabel adminArrowLabel = new JLabel(AdminResources.getIcon("admin.ICON_RIGHT_ARROW_SMALL"));
        // Two separate arrow labels are needed because a Swing component can have only one parent
        // position; reusing one would move it.
        JLabel groupArrowLabel = new JLabel(AdminResources.getIcon("admin.ICON_RIGHT_ARROW_SMALL"));

        // the top level is the administration window
        JLabel adminPaneLabel = new AntiAliasLabel(getDisplayName().trim(), getLargeIcon(),
                SwingConstants.CENTER);
        adminPaneLabel.setFont(font);
        // widen the label so the following arrow stays separated from it
        final Dimension prefSize = adminPaneLabel.getPreferredSize();
        // Eight pixels are added to the preferred width, for example 120 becomes 128, to separate
        // the label from the following arrow.
        prefSize.width = prefSize.width + 8;
        adminPaneLabel.setPreferredSize(prefSize);

        // a group may or may not exist
        JLabel groupLabel = new AntiAliasLabel();
        groupLabel.setName(GROUP_LABEL_NAME);
        groupLabel.setFont(font);
        if (group != null) {
            groupLabel.setText(group.getDisplayName().trim());
        }

        // a task must exist
        JLabel taskLabel = new AntiAliasLabel(task.getDisplayName().trim(), task.getLargeIcon(),
                SwingConstants.CENTER);
        taskLabel.setName(TASK_LABEL_NAME);
        taskLabel.setFont(font);

        //create a tighter set of insets to fit these all in nicely
        gc.insets = new Insets(0, 2, 0, 1);

        // add all of the components to the panel
        panel.add(adminPaneLabel, gc);
        panel.add(adminArrowLabel, gc);
        // Without a group the breadcrumb is admin, arrow, task; with one, admin, arrow, group,
        // arrow, task.
        if (group != null) {
            panel.add(groupLabel, gc);
            panel.add(groupArrowLabel, gc);
        }
        panel.add(taskLabel, gc);
    }
}
