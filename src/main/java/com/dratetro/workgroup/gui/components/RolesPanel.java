/*
 * Shows one role button for each workgroup role, plus a final no-access button, and reflects which
 * roles the selected nodes grant to a user or group. setNodes and setCurrentUser start
 * updateRoles, which fetches direct and inherited role infos on a shared job queue and copies them
 * into the panel's lists on the GUI thread. WorkgroupRoleButtonGroup.update then re-initialises
 * each WorkgroupRoleAction from the inherited list to set its check mark. In immediate mode a
 * button click runs role modification commands at once. In delayed mode DelayedWorkgroupRoleAction
 * only records the choice, and applyRoles or applyRolesImmediate sends it later, possibly after a
 * visibility dialog. Completion is reported to OperationListeners with the OPERATION_EVENT_* ids.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnUserCommand;
import com.dratetro.workgroup.abplugins.commands.specialfolders.AssignSpecialPublicFolderCommand;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.ColorizedImageIcon;
import net.lorrerel.GUI.util.icons.GrayedImageIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

import org.jetbrains.annotations.NonNls;

public class RolesPanel extends JPanel {
    /**
     * Static, so every panel instance shares it: update jobs, apply workers, button-group updates
     * and action workers are all started on this one queue.
     */
    private static final ExecutorService ROLES_PANEL_JOB_QUEUE = Dispatchers.createQueue();

    /**
     * Ids passed to fireOperationFinished and exposed on OperationEvent, so listeners can tell
     * which step finished; "update" is also used, by the button group.
     */
    public static final String OPERATION_EVENT_UPDATE_ROLES = "updateRoles";

    public static final String OPERATION_EVENT_APPLY_ROLES = "applyRoles";

    public static final String OPERATION_EVENT_SET_NOTES = "setNotes";

    private static final long serialVersionUID = 1L;

    /**
     * Not a Swing ButtonGroup: it only holds the buttons, so nothing enforces a single selection;
     * each button's selection comes from its action's state.
     */
    private final WorkgroupRoleButtonGroup buttonGroup;

    /**
     * Null when nothing is selected; setNodes never stores an empty list, which lets updateRoles
     * read element 0 without a size check.
     */
    private List<Node> currentNodes;

    /**
     * When null, role changes are made on the nodes themselves through AvModifyRoleOnUserCommand
     * instead of on a node for a user.
     */
    private UserBaseNode currentUser;

    /**
     * Written only on the GUI thread and handed out live by getDirectRoleInfos; the buttons do not
     * read it.
     */
    private final List<GetRolesCommand.RoleInfo> directRoleInfos = new ArrayList<GetRolesCommand.RoleInfo>();

    /**
     * The only list the buttons are initialised from, so in delayed mode the synthesized pending
     * role infos placed here decide which button shows as checked.
     */
    private final List<GetRolesCommand.RoleInfo> inheritedRoleInfos = new ArrayList<GetRolesCommand.RoleInfo>();

    /**
     * Kept so removeNotify can interrupt a refresh that is still running.
     */
    private Job updateRolesJob;

    private AvidSwingWorker applyRolesJob;

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Property names are compared with == against the action's constants, which matches because
     * the actions fire with those same constant strings. ROLE arrives after a click has been
     * applied (or recorded) and triggers a refetch; both kinds are re-fired on the panel for
     * outside listeners.
     */
    private final PropertyChangeListener UPDATE_LISTENER = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName() == WorkgroupRoleAction.ROLE) {
                updateRoles();
                firePropertyChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
            } else if (evt.getPropertyName() == WorkgroupRoleAction.SELECTION_CHANGE) {
                firePropertyChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
            }
        }
    };

    /**
     * When false, roles are never fetched from the server; the processGet* methods return only the
     * pending delayed choice, or nothing.
     */
    private final boolean fetchRolesMode;

    /**
     * Fixed at construction; it decides whether buttons get DelayedWorkgroupRoleAction and whether
     * clearSelection and applyRoles may be called.
     */
    private final boolean delayedApplyMode;

    /**
     * The button chosen but not yet applied in delayed mode; null means nothing is pending.
     */
    private DelayedWorkgroupRoleAction activeWorkgroupRoleAction;

    /**
     * Meaningful only while activeWorkgroupRoleAction is set: true grants that role, false removes
     * it.
     */
    private boolean activeWorkgroupRoleModification;

    public RolesPanel(boolean fetchRolesMode,
                      boolean delayedApplyMode) {
        super();

        this.fetchRolesMode = fetchRolesMode;
        this.delayedApplyMode = delayedApplyMode;

        // Every button is added with gridwidth REMAINDER, so each takes its own row, left-aligned
        // and stretched horizontally.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;

        buttonGroup = new WorkgroupRoleButtonGroup();

        // One button per entry of ROLE_NAMES, in that order; each action reports to
        // UPDATE_LISTENER so a click leads to a refresh.
        for (String name : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {
            WorkgroupRoleAction action = createWorkgroupRoleAction(name);
            action.addPropertyChangeListener(UPDATE_LISTENER);
            WorkgroupRoleRadioButton rButton = new WorkgroupRoleRadioButton(action);
            add(rButton,
                gbc);

            buttonGroup.add(rButton);
        }

        // The no-access role is added after the loop, so it is always the last button.
        WorkgroupRoleAction action = null;
        try {
            action = createWorkgroupRoleAction(AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName());
        } catch (CommandFailedException e) {
            // should not happen
        }

        action.addPropertyChangeListener(UPDATE_LISTENER);
        WorkgroupRoleRadioButton rButton = new WorkgroupRoleRadioButton(action);
        add(rButton,
            gbc);
        buttonGroup.add(rButton);

        // application starts with disabled roles panel
        setEnabled(false);
    }

    /**
     * Protected factory so a subclass can supply its own action type; delayed mode returns an
     * action that stores the click instead of executing it.
     */
    protected WorkgroupRoleAction createWorkgroupRoleAction(String name) {
        if (delayedApplyMode) {
            return new DelayedWorkgroupRoleAction(name);
        }
        return new WorkgroupRoleAction(name);
    }

    /**
     * Always does its work on the GUI thread: from another thread it re-enters itself through
     * invokeAndWait and returns, turning any failure of that hand-off into an AssertionError. The
     * raw list is stored as List<Node> without checking element types.
     */
    public void setNodes(final List nodes) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingTask.invokeAndWait(new Runnable() {
                    public void run() {
                        setNodes(nodes);
                    }

                });
                return;
            } catch (Exception e) {
                throw new AssertionError(e);
            }

        }

        try {
            // Disabled first so no click can act on stale state while the new roles load;
            // updateRoles decides when it is enabled again.
            setEnabled(false);

            directRoleInfos.clear();
            inheritedRoleInfos.clear();

            // In delayed mode the buttons are first rebuilt from the just-cleared lists, so they
            // all show unselected while the new roles load.
            if (delayedApplyMode) {
                buttonGroup.update();
            }

            if ((nodes == null)
                    || nodes.isEmpty()) {
                // An empty selection also discards any pending delayed choice, and the button
                // rebuild with null nodes gives each action an empty pair list, leaving it
                // unselected.
                if (delayedApplyMode) {
                    activeWorkgroupRoleAction = null;
                }
                currentNodes = null;
                buttonGroup.update();
            } else {
                currentNodes = nodes;
                updateRoles();
            }
        }
        finally {
            // Runs even if the body throws, so listeners waiting for "setNotes" are always told; a
            // veto here is only logged.
            try {
                fireOperationFinished(OPERATION_EVENT_SET_NOTES);
            } catch (OperationVetoException e) {
                Log.write(e);
            }
        }

    }

    /**
     * Only allowed in delayed mode. It drops the pending choice and rebuilds the buttons from
     * empty role lists, so every button shows unselected until the next refresh.
     */
    public void clearSelection() {
        DebugUtilities.assertIsGuiThread();

        if (!delayedApplyMode) {
            throw new IllegalArgumentException(GuiLocalization.getInstance()
                    .getString("com.dratetro.workgroup.gui.components.RolesPanel.clearSelection.errorMessage.noDelayedMode"));
        }
        activeWorkgroupRoleAction = null;
        directRoleInfos.clear();
        inheritedRoleInfos.clear();
        buttonGroup.update();
    }

    /**
     * Any user change refetches, because the inherited roles and the enabled state both depend on
     * the user.
     */
    public void setCurrentUser(UserBaseNode currentUser) {
        DebugUtilities.assertIsGuiThread();
        this.currentUser = currentUser;

        updateRoles();
    }

    /**
     * Only allowed in delayed mode, and needs nodes or a user. It returns silently when nothing is
     * pending; otherwise it sends the pending change on the job queue with a fresh
     * ResponseHandler.
     */
    public void applyRoles() throws IllegalArgumentException {
        DebugUtilities.assertIsGuiThread();

        if (!delayedApplyMode) {
            throw new IllegalArgumentException(GuiLocalization.getInstance()
                    .getString("com.dratetro.workgroup.gui.components.RolesPanel.clearSelection.errorMessage.noDelayedMode"));
        }

        if ((currentNodes == null)
                && (currentUser == null)) {
            throw new NullPointerException(GuiLocalization.getInstance()
                    .getString("com.dratetro.workgroup.gui.components.RolesPanel.applyRoles.errorMessage.nodesAndUsersNull"));
        }

        if (activeWorkgroupRoleAction == null) {
            return;
        }

        applyRolesJob = new AvidSwingWorker(ROLES_PANEL_JOB_QUEUE) {
            @Override
            public Object construct() throws Exception {

                applyRolesImmediate(new ResponseHandler());

                return null;
            }

            // Once the worker finishes, the pending choice is cleared and the roles are refetched,
            // so the buttons show the server's state again.
            @Override
			public void finished() {
                activeWorkgroupRoleAction = null;
                updateRoles();
            }

            // Errors are logged and shown in a dialog parented on this panel.
            @Override
            public void handleException(Throwable t) {
                Log.write(t);
                ShowMessageDialogInvoker.handleException(RolesPanel.this,
                                                         t);
            }

        };

        applyRolesJob.start();

    }

    /**
     * Must run off the GUI thread, because the visibility check may show a dialog and runs server
     * commands. The finally block fires "applyRoles" on every exit, including a cancelled dialog
     * or a failed command.
     */
    public void applyRolesImmediate(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

        try {
            DebugUtilities.assertIsNotGuiThread();

            if (activeWorkgroupRoleAction == null) {
                return;
            }

            // Fields are copied into locals first, so a selection change on the GUI thread during
            // the loop cannot mix nodes, user and role from different states.
            final List<Node> nodes = currentNodes;
            final UserBaseNode user = currentUser;
            final DelayedWorkgroupRoleAction workgroupRoleAction = activeWorkgroupRoleAction;

            final RoleModificationCommand.Modification mod = (activeWorkgroupRoleModification) ? RoleModificationCommand.GRANT
                    : RoleModificationCommand.REMOVE;

            // Processes nodes in list order and stops at the first one for which the user cancels
            // the visibility dialog; nodes already handled keep their change.
            for (int i = 0; i < nodes.size(); i++) {
                final Node node = nodes.get(i);

                final RoleNode role = getRoleFor(workgroupRoleAction,
                                                 node);

                if (!applyRolesImmediate(this,
                                         responseHandler,
                                         node,
                                         user,
                                         role,
                                         mod)) {
                    return;
                }

            }
        }
        finally {
            fireOperationFinished(OPERATION_EVENT_APPLY_ROLES);
        }

    }

    /**
     * Grants a real role only after a visibility check, and only when a user is given. Project
     * nodes skip the check; any other node must be a FolderNode for the cast. Returns false only
     * when the user cancels the dialog, in which case no role is changed on this node.
     */
    public static boolean applyRolesImmediate(Component parent,
                                              ResponseHandler responseHandler,
                                              Node node,
                                              UserBaseNode user,
                                              RoleNode role,
                                              RoleModificationCommand.Modification mod) throws CommandFailedException, OperationVetoException {
        if ((isVisibilityCheckNeeded(role,
                                     mod))
                && (user != null)) {
            List invisibles = Collections.EMPTY_LIST;

            if (!(node instanceof ProjectNode)) {
                CheckVisiblityCommand visiblityCheck = CheckVisiblityCommand.create(user);
                invisibles = visiblityCheck.executeCheckVisiblity(responseHandler,
                                                                  (FolderNode) node);
            }

            if (!invisibles.isEmpty()) {
                VisbilityCheckMessageDialog dialog = new VisbilityCheckMessageDialog(DialogUtilities.getFrame(parent));

                // An operation event is fired on the handler before the modal dialog opens.
                responseHandler.fireOperationEvent(null,
                                                   "",
                                                   false);

                if (!dialog.showDialog(parent)) {
                    return false;
                }

                // The dialog offers two fixes: explicitly grant Read on each invisible node, or
                // assign the user a special public folder on this node. Either way the requested
                // role is applied afterwards.
                if (dialog.isExplicitReadableSelected()) {
                    applyReadRoleOn(invisibles,
                                    user,
                                    responseHandler);
                } else {
                    AssignSpecialPublicFolderCommand pubFolderCmd = AssignSpecialPublicFolderCommand.create(user);
                    pubFolderCmd.execute(responseHandler,
                                         node);
                }

            }
        }

        applyRoleDirect(node,
                        role,
                        mod,
                        user,
                        responseHandler);

        return true;
    }

    /**
     * Looks up the role named "Read" in the user's project and grants it to the user on each
     * listed node; every element must be a DbNode.
     */
    private static void applyReadRoleOn(List nodes,
                                        UserBaseNode user,
                                        ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        ProjectNode project = JXDKUtilities.getProjectNode(user);
        RoleNode readRole = RoleNode.getRoleNode(project,
                                                 "Read");
        RoleModificationCommand.Modification mod = AvModifyRoleOnDbItemCommand.GRANT;

        for (Iterator itr = nodes.iterator(); itr.hasNext();) {
            DbNode node = (DbNode) itr.next();

            applyRoleDirect(node,
                            readRole,
                            mod,
                            user,
                            responseHandler);
        }
    }

    /**
     * With no user, the change targets the node itself as a user or group
     * (AvModifyRoleOnUserCommand); with a user, it sets the user's role on the database item.
     */
    private static void applyRoleDirect(Node node,
                                        RoleNode role,
                                        RoleModificationCommand.Modification mod,
                                        UserBaseNode user,
                                        ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        final RoleModificationCommand command;
        if (user == null) {
            command = AvModifyRoleOnUserCommand.create(role,
                                                       mod);
        } else {
            command = AvModifyRoleOnDbItemCommand.create(role,
                                                         user,
                                                         mod);
        }

        command.execute(responseHandler,
                        node);
    }

    /**
     * Disables the panel, then computes roles and the enabled state on the job queue, and applies
     * the results on the GUI thread. Roles are fetched only when exactly one node is selected; for
     * a multi-node selection the lists keep what setNodes left them with, which is empty.
     */
    private void updateRoles() {
        DebugUtilities.assertIsGuiThread();

        setEnabled(false);

        updateRolesJob = new Job(ROLES_PANEL_JOB_QUEUE) {

            @Override
            public void run() {
                if ((currentNodes != null)
                        && (currentNodes.size() == 1)) {
                    try {
                        // Both fetches finish before the shared lists are touched, and the swap
                        // then happens in one GUI-thread step, so GUI readers never see a
                        // half-filled list.
                        final List<GetRolesCommand.RoleInfo> tempDirectRoleInfos = processGetDirectRoles(currentNodes);
                        final List<GetRolesCommand.RoleInfo> tempInheritedRoleInfos = processGetInheritedRoles(currentNodes);

                        try {
                            SwingTask.invokeAndWait(new Runnable() {
                                public void run() {
                                    directRoleInfos.clear();
                                    directRoleInfos.addAll(tempDirectRoleInfos);
                                    inheritedRoleInfos.clear();
                                    inheritedRoleInfos.addAll(tempInheritedRoleInfos);
                                }
                            });
                        } catch (Exception e) {
                            Log.write(e);
                            throw new AssertionError();
                        }
                        finally {
                            // Called here on the job thread, so update runs its job synchronously;
                            // the buttons are therefore current before the enabled state is
                            // published. It runs even when the swap fails.
                            buttonGroup.update();
                        }

                    } catch (CommandFailedException e) {
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException(RolesPanel.this,
                                                                 e);
                    } catch (OperationVetoException e) {
                        Log.write(e);
                    }
                }

                // Enabled only if nodes are selected and either a user is set or the first node is
                // a user group. Examples: [folder] with user u gives true; [folder] with no user
                // gives false; [group] with no user gives true.
                boolean enabled = ((currentUser != null) && (currentNodes != null))
                        || ((currentNodes != null) && (currentNodes.get(0) instanceof UserGroupNode)) ? true : false;

                try {
                    if (enabled) {
                        // Then it is disabled again when JXDKUtilities.isCurrentUserAdmin returns
                        // false for a UserNode given as the current user or found as the first
                        // node. A failure in that check also disables the panel.
                        if ((currentUser instanceof UserNode)
                                && !JXDKUtilities.isCurrentUserAdmin(currentUser)) {
                            enabled = false;
                        }
                    }
                    if (enabled) {
                        if ((currentNodes != null)
                                && (currentNodes.get(0) instanceof UserNode)
                                && !JXDKUtilities.isCurrentUserAdmin(currentNodes.get(0))) {
                            enabled = false;
                        }
                    }
                } catch (CommandFailedException e) {
                    Log.write(e);
                    enabled = false;
                }

                final boolean finalEnabled = enabled;

                // Published with invokeLater: the enabled state, then ROLES_UPDATED every time. In
                // delayed mode, when a choice is pending, SELECTION_CHANGE is sent again, because
                // the actions stayed silent while disabled. The "updateRoles" event comes last.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        setEnabled(finalEnabled);
                        firePropertyChange(WorkgroupRoleAction.ROLES_UPDATED,
                                           null,
                                           Boolean.TRUE);
                        if (delayedApplyMode
                                && finalEnabled
                                && (activeWorkgroupRoleAction != null)) {
                            firePropertyChange(WorkgroupRoleAction.SELECTION_CHANGE,
                                               null,
                                               activeWorkgroupRoleAction);
                        }
                        try {
                            fireOperationFinished(OPERATION_EVENT_UPDATE_ROLES);
                        } catch (OperationVetoException e) {
                            Log.write(e);
                        }
                    }
                });

            }
        };

        updateRolesJob.start();

    }

    /**
     * No-access is matched by name and maps to the shared NOACCESSROLE constant; any other name is
     * looked up in the project of the given node.
     */
    private RoleNode getRoleFor(DelayedWorkgroupRoleAction workgroupRoleAction,
                                Node node) throws CommandFailedException {
        if (workgroupRoleAction.roleName.equals(AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName())) {
            return AvModifyRoleOnDbItemCommand.NOACCESSROLE;
        }
        return RoleNode.getRoleNode(JXDKUtilities.getProjectNode(node),
                                    workgroupRoleAction.roleName);
    }

    /**
     * True only for a GRANT of a role other than no-access; for example REMOVE of Read gives
     * false, and GRANT of no-access gives false.
     */
    private static boolean isVisibilityCheckNeeded(RoleNode role,
                                                   RoleModificationCommand.Modification mod) {
        return ((mod == RoleModificationCommand.GRANT) && (role != AvModifyRoleOnDbItemCommand.NOACCESSROLE));
    }

    /**
     * When not fetching, or when a delayed choice is pending, a pending grant is shown as
     * synthesized role infos for the selected nodes, and anything else gives an empty list.
     * Otherwise it queries the server's direct roles for a single node only.
     */
    protected List<GetRolesCommand.RoleInfo> processGetDirectRoles(List nodes) throws CommandFailedException, OperationVetoException {
        if (!fetchRolesMode || (delayedApplyMode && (activeWorkgroupRoleAction != null))) {
            if (activeWorkgroupRoleAction != null) {
                if (activeWorkgroupRoleModification) {
                    if ((nodes != null) && !nodes.isEmpty()) {
                        return getCurrentUserRoles(nodes);
                    }
                    return Collections.emptyList();
                }
            }
            return Collections.emptyList();
        }
        if ((nodes != null) && (nodes.size() == 1)) {
            GetRolesCommand cmd = AvGetRolesCommand.create();
            return cmd.executeGetRoles(new ResponseHandler(),
                                       (Node) nodes.get(0));
        }
        return Collections.emptyList();
    }

    /**
     * Same pending-choice handling as processGetDirectRoles. Otherwise it asks for inherited roles
     * of the single node, for the node itself when it is a user or group, else for currentUser;
     * with neither available it returns an empty list without a query.
     */
    protected List<GetRolesCommand.RoleInfo> processGetInheritedRoles(List nodes) throws CommandFailedException, OperationVetoException {
        if (!fetchRolesMode || (delayedApplyMode && (activeWorkgroupRoleAction != null))) {
            if (activeWorkgroupRoleAction != null) {
                if (activeWorkgroupRoleModification) {
                    if ((nodes != null) && !nodes.isEmpty()) {
                        return getCurrentUserRoles(nodes);
                    }
                    return Collections.emptyList();
                }
            }
            return Collections.emptyList();
        }
        if ((nodes != null) && (nodes.size() == 1)) {
            GetRolesCommand cmd = AvGetRolesCommand.create();
            cmd.setInherited(true);

            if (nodes.get(0) instanceof UserBaseNode) {
                cmd.setUser((UserBaseNode) nodes.get(0));
            } else if (currentUser != null) {
                cmd.setUser(currentUser);
            } else {
                return Collections.emptyList();
            }

            return cmd.executeGetRoles(new ResponseHandler(),
                                       (Node) nodes.get(0));
        }
        return Collections.emptyList();
    }

    /**
     * Builds one granted RoleInfo per node, so the pending button shows as checked. A pending
     * no-access or removal is shown as no-access granted. Example: a pending removal of Read on
     * [folder] for user u yields one info (folder, NOACCESSROLE, u, true).
     */
    private List<GetRolesCommand.RoleInfo> getCurrentUserRoles(List nodes) throws CommandFailedException {
        ArrayList<GetRolesCommand.RoleInfo> list = new ArrayList<GetRolesCommand.RoleInfo>();

        RoleNode role = null;

        boolean modification = activeWorkgroupRoleModification;

        if (activeWorkgroupRoleAction.roleName.equals(AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName())
                || !activeWorkgroupRoleModification) {
            role = AvModifyRoleOnDbItemCommand.NOACCESSROLE;
            modification = true;
        } else {
            // The role is resolved in the project of the first node only, and reused for every
            // node in the list.
            role = RoleNode.getRoleNode(JXDKUtilities.getProjectNode((Node) nodes.get(0)),
                                        activeWorkgroupRoleAction.roleName);
        }

        for (int i = 0; i < nodes.size(); i++) {
            // User or group nodes get an info with no node and themselves as the user; any other
            // node must be a DbNode and is paired with currentUser.
            if (nodes.get(i) instanceof UserBaseNode) {
                list.add(new GetRolesCommand.RoleInfo(null,
                                                      role,
                                                      (UserBaseNode) nodes.get(i),
                                                      modification));
            } else {
                list.add(new GetRolesCommand.RoleInfo((DbNode) nodes.get(i),
                                                      role,
                                                      currentUser,
                                                      modification));

            }

        }
        return list;

    }

    /**
     * Also enables or disables each role action; a disabled action ignores clicks and fires no
     * SELECTION_CHANGE.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        buttonGroup.setEnabled(b);
    }

    /**
     * Returns the live list, not a copy, so it must only be read on the GUI thread.
     */
    public List getDirectRoleInfos() {
        DebugUtilities.assertIsGuiThread();
        return directRoleInfos;
    }

    /**
     * EventListenerList stores class/listener pairs, so the loop steps by two from the end and
     * notifies the most recently added listener first. The event is created once and reused. A
     * veto from one listener stops the rest and propagates to the caller.
     */
    protected void fireOperationFinished(String id) throws OperationVetoException {
        Object[] listeners = listenerList.getListenerList();
        OperationEvent operationEvent = null;
        for (int i = (listeners.length - 2); i >= 0; i -= 2) {
            if (listeners[i] == OperationListener.class) {
                if (operationEvent == null) {
                    operationEvent = new OperationEvent(this,
                                                        null,
                                                        id,
                                                        0,
                                                        (String) null,
                                                        0);
                }
                ((OperationListener) listeners[(i + 1)]).operationFinished(operationEvent);
            }
        }

    }

    public void addOperationListener(OperationListener l) {
        listenerList.add(OperationListener.class,
                         l);
    }

    public void removeOperationListener(OperationListener l) {
        listenerList.remove(OperationListener.class,
                            l);
    }

    public OperationListener[] getOperationListeners() {
        return listenerList.getListeners(OperationListener.class);
    }

    /**
     * Holds the buttons in the order they were added and drives their enabled state and their
     * re-initialisation from the panel's role lists.
     */
    private class WorkgroupRoleButtonGroup {
        private final List<WorkgroupRoleRadioButton> buttons = new ArrayList<WorkgroupRoleRadioButton>();

        /**
         * Add a <code>WorkgroupRoleRadioButton</code> to the button group.
         * 
         * @param button
         *            the <code>WorkgroupRoleRadioButton></code> to add
         */
        private void add(WorkgroupRoleRadioButton button) {
            buttons.add(button);
        }

        /**
         * @see AbstractButton#setEnabled(boolean)
         */
        protected void setEnabled(boolean enabled) {

            WorkgroupRoleRadioButton focusedButton = null;

            // When enabling, every action is enabled in list order; the focused button is treated
            // specially only when disabling.
            for (Iterator i = buttons.iterator(); i.hasNext();) {
                WorkgroupRoleRadioButton button = (WorkgroupRoleRadioButton) i.next();
                WorkgroupRoleAction action = (WorkgroupRoleAction) button.getAction();
                if (!enabled
                        && button.hasFocus()) {
                    focusedButton = button;
                } else {
                    action.setEnabled(enabled);
                }
            }

            // the focused button is disabled only after all others
            if (!enabled && focusedButton != null) {
                final WorkgroupRoleAction action = (WorkgroupRoleAction) focusedButton.getAction();
                action.setEnabled(false);
            }

        }

        /**
         * The inherited infos are copied on the calling thread, while currentNodes and currentUser
         * are read later, when the job runs. Each action is initialised and its button repainted
         * in turn. A failed init is reported and the loop goes on. "update" is always fired at the
         * end.
         */
        protected void update() {
            ArrayList<GetRolesCommand.RoleInfo> currentRoleInfos = new ArrayList<GetRolesCommand.RoleInfo>(inheritedRoleInfos);

            Job job = new Job(ROLES_PANEL_JOB_QUEUE) {
                @Override
                public void run() {
                    try {

                        for (Iterator i = buttons.iterator(); i.hasNext();) {
                            final WorkgroupRoleRadioButton button = (WorkgroupRoleRadioButton) i.next();
                            final WorkgroupRoleAction action = (WorkgroupRoleAction) button.getAction();
                            try {
                                action.init(currentNodes,
                                            currentUser,
                                            currentRoleInfos);
                            } catch (CommandFailedException e) {
                                Log.write(e);
                                ShowMessageDialogInvoker.handleException(RolesPanel.this,
                                                                         e);
                            }
                            try {
                                SwingTask.invokeAndWait(new Runnable() {
                                    public void run() {
                                        button.repaint();
                                    }
                                });
                            } catch (Exception e) {
                                throw new AssertionError(e);
                            }
                        }

                    } finally {

                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    fireOperationFinished("update");
                                } catch (OperationVetoException e) {
                                    Log.write(e);
                                }
                            }

                        });

                    }

                }

            };

            // off the GUI thread the update runs synchronously
            if (SwingUtilities.isEventDispatchThread()) {
                // On the GUI thread the job must run on the queue, because
                // WorkgroupRoleAction.init asserts it is off the GUI thread and waits on it with
                // invokeAndWait.
                job.start();
            } else {
                job.run();
            }

        }

    }

    /**
     * A radio button whose model reports the action's selected flag, so clicking does not change
     * what it shows; only action state does.
     */
    private class WorkgroupRoleRadioButton extends JRadioButton {

        private static final long serialVersionUID = 1L;

        private final Icon selectedIcon = ResourceUtilities.loadIconResource("images/alloy/check_small.png");

        /**
         * Yellow-tinted check used as the rollover icon for both the selected and unselected
         * state.
         */
        private final Icon rolloverIcon = new ColorizedImageIcon(selectedIcon,
                                                                 Color.YELLOW);

        private WorkgroupRoleRadioButton(Action action) {
            super(action);
            setModel(new JToggleButton.ToggleButtonModel() {
                @Override
				public boolean isSelected() {
                    return ((WorkgroupRoleAction) action).isSelected();
                }
            });

            Icon icon = UIManager.getIcon("RadioButton.icon");

            super.setIcon(icon);
            super.setRolloverIcon(rolloverIcon);
            super.setRolloverSelectedIcon(rolloverIcon);
            // Keeps the label at a fixed 20 pixels from the start of the icon: for an icon 13
            // pixels wide the gap becomes 7.
            super.setIconTextGap(20 - icon.getIconWidth());
        }

        /**
         * Shows the action's check icon when it has one, otherwise the look-and-feel radio icon,
         * and re-applies the 20-pixel text alignment for whichever icon is used.
         */
        @Override
		public Icon getIcon() {
            Action action = getAction();
            Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
            if (icon == null) {
                icon = super.getIcon();
            }

            if (icon != null) {
                super.setIconTextGap(20 - icon.getIconWidth());
            }

            return icon;

        }

        /**
         * Shows only the action's icon; null when the action has none.
         */
        @Override
		public Icon getSelectedIcon() {

            Action action = getAction();
            Icon icon = (Icon) action.getValue(Action.SMALL_ICON);

            if (icon != null) {
                super.setIconTextGap(20 - icon.getIconWidth());
            }

            return icon;

        }

        /**
         * A grayed copy of the selected icon, or null when the action has no icon.
         */
        @Override
		public Icon getDisabledSelectedIcon() {

            Icon icon = getSelectedIcon();
            if (icon != null) {
                icon = new GrayedImageIcon(getSelectedIcon());
            }
            return icon;
        }

    }

    /**
     * Holds one role's selected and direct state for the current nodes. A click turns that state
     * into a grant or removal of the role.
     */
    public static class WorkgroupRoleAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public static final String ROLE = "role";

        public static final String SELECTION_CHANGE = "selection.change";

        public static final String ROLES_UPDATED = "roles.updated";

        /**
         * Check mark for a direct grant; the grayed copy below marks a role that is granted but
         * not directly for this node and user.
         */
        private static final Icon selectedIcon = ResourceUtilities.loadIconResource("images/alloy/check_small.png");

        private static final Icon selectedInheritedIcon = new GrayedImageIcon(selectedIcon);

        protected final String roleName;

        /**
         * Node/user pairs from the last init; actionPerformed applies the role to exactly these.
         */
        private List nodeUserList;

        private boolean selected;

        private boolean direct;

        /**
         * The label is localised from a key built from the role name, while roleName keeps the raw
         * name used for lookups.
         */
        public WorkgroupRoleAction(@NonNls
        String name) {
            super(GuiLocalization.getInstance().getString("net.lorrerel.JXDK.RoleNode.displayName." + name));
            roleName = name;
        }

        /**
         * Only DbNode entries become pairs, each with the same user; null or empty nodes give an
         * empty list, which leaves the action unselected.
         */
        public void init(List theNodes,
                         UserBaseNode theUser,
                         List roleInfos) throws CommandFailedException {
            ArrayList<NodeUserPair> list = new ArrayList<NodeUserPair>();
            for (int i = 0; ((theNodes != null) && (i < theNodes.size())); i++) {
                if (theNodes.get(i) instanceof DbNode) {
                    list.add(new NodeUserPair((DbNode) theNodes.get(i),
                                              theUser));
                }
            }
            init(list,
                 roleInfos);
        }

        /**
         * Must run off the GUI thread. For each pair it scans the infos for this role: selected
         * takes isGranted of the last matching info seen, and direct becomes true once any match
         * belongs to the same user name, and for ordinary pairs also to the same node object.
         * Example: Read granted for (A, u) with pair (A, u) gives selected and direct.
         */
        public void init(List nodeUserPairs,
                         List<GetRolesCommand.RoleInfo> roleInfos) throws CommandFailedException {
            DebugUtilities.assertIsNotGuiThread();

            nodeUserList = nodeUserPairs;
            boolean newIsSelected = false;
            boolean newIsDirect = false;

            Iterator j = nodeUserList.iterator();
            while (j.hasNext()) {
                NodeUserPair nodeUserPair = (NodeUserPair) j.next();
                String currentUserName = null;
                // For a pair whose node is itself a user or group, that node's name is compared;
                // otherwise the pair's user name is, and with no user nothing can match as direct.
                if (nodeUserPair.isOnCCS()
                        || nodeUserPair.user != null) {
                    currentUserName = nodeUserPair.isOnCCS() ? nodeUserPair.node.getName() : nodeUserPair.user.getName();
                }

                for (Iterator i = roleInfos.iterator(); i.hasNext();) {
                    GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo) i.next();
                    if (roleInfo.getRole().getName().equals(roleName)) {
                        newIsSelected = roleInfo.isGranted();

                        if (nodeUserPair.isOnCCS()) {
                            if ((roleInfo.getUser() != null)
                                    && (roleInfo.getUser().getName().equals(currentUserName))) {
                                newIsDirect = true;
                            }
                        } else {
                            if ((roleInfo.getNode() == nodeUserPair.node)
                                    && (roleInfo.getUser().getName().equals(currentUserName))) {
                                newIsDirect = true;
                            }
                        }
                    }
                }
            }

            final boolean finalNewIsSelected = newIsSelected;
            final boolean finalNewIsDirect = newIsDirect;
            try {
                // The results are applied on the GUI thread, where setSelected may fire events; a
                // failure here is only logged.
                SwingTask.invokeAndWait(new Runnable() {
                    public void run() {
                        setSelected(finalNewIsSelected);
                        setDirect(finalNewIsDirect);
                    }

                });
            } catch (Exception e) {
                Log.write(e);
            }

        }

        /**
         * Fires SELECTION_CHANGE only while enabled. Since updateRoles disables the panel first,
         * selection changes made during a refresh stay silent.
         */
        public void setSelected(boolean value) {
            if (selected != value) {
                boolean oldValue = selected;
                selected = value;
                updateIcon();
                if (isEnabled()) {
                    firePropertyChange(SELECTION_CHANGE,
                                       oldValue,
                                       selected);
                }
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Changes only the icon; no event is fired.
         */
        public void setDirect(boolean value) {
            if (direct != value) {
                direct = value;
                updateIcon();
            }
        }

        public boolean isDirect() {
            return direct;
        }

        /**
         * Ignored while disabled. An unselected role, or one granted only by inheritance, is
         * granted directly; a direct grant is removed. The work runs on the job queue, and ROLE is
         * fired when it finishes so the panel refetches.
         */
        public void actionPerformed(ActionEvent event) {

            if (!isEnabled()) {
                return;
            }

            boolean modification;

            if (((selected == true) && (direct == false))
                    || (selected == false)) {
                modification = true;
            } else if ((selected == true)
                    && (direct == true)) {
                modification = false;
            } else {
                return;
            }

            final boolean finalModification = modification;

            new AvidSwingWorker(ROLES_PANEL_JOB_QUEUE) {
                @Override
                public Object construct() throws Exception {

                    applyRoles(nodeUserList,
                               finalModification);

                    return null;
                }

                @Override
				public void finished() {
                    firePropertyChange(ROLE,
                                       null,
                                       null);
                }

            }.start();

        }

        /**
         * Direct grant gives the check, inherited grant the grayed check, and unselected no icon,
         * so the button falls back to the look-and-feel radio icon.
         */
        private void updateIcon() {
            if (selected) {
                if (direct) {
                    putValue(Action.SMALL_ICON,
                             selectedIcon);
                } else {
                    putValue(Action.SMALL_ICON,
                             selectedInheritedIcon);
                }
            } else {
                putValue(Action.SMALL_ICON,
                         null);
            }

        }

        /**
         * Applies the grant or removal to each pair in order, with one ResponseHandler. A pair
         * whose node is a user or group gets a user-level command; others get a database-item
         * command for the pair's user. An exception stops the remaining pairs.
         */
        protected void applyRoles(List theNodeUserList,
                                  boolean modification) throws CommandFailedException,
                OperationVetoException {

            ResponseHandler responseHandler = new ResponseHandler();

            for (Iterator i = theNodeUserList.iterator(); i.hasNext();) {
                NodeUserPair nodeUserPair = (NodeUserPair) i.next();

                RoleNode roleNode = null;
                if (roleName == AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName()) {
                    roleNode = AvModifyRoleOnDbItemCommand.NOACCESSROLE;
                } else {
                    roleNode = RoleNode.getRoleNode(JXDKUtilities.getProjectNode(nodeUserPair.node),
                                                    roleName);
                    assert roleNode != null;
                }

                RoleModificationCommand.Modification mod = modification ? RoleModificationCommand.GRANT
                        : RoleModificationCommand.REMOVE;

                RoleModificationCommand command;

                if (nodeUserPair.isOnCCS()) {
                    command = AvModifyRoleOnUserCommand.create(roleNode,
                                                               mod);
                } else {
                    command = AvModifyRoleOnDbItemCommand.create(roleNode,
                                                                 nodeUserPair.user,
                                                                 mod);
                }

                command.execute(responseHandler,
                                nodeUserPair.node);
            }

        }

        @Override
        public String toString() {
            return new ToStringHelper(this).append(ROLE,
                                                   roleName).append("selected",
                                                                    selected).append("direct",
                                                                                     direct).toString();
        }

        /**
         * Either a database item with the user whose role is changed, or a user/group node alone,
         * which must then come without a user; both being null is rejected.
         */
        public static class NodeUserPair {
            public final DbNode node;

            public final UserBaseNode user;

            public NodeUserPair(DbNode node,
                                UserBaseNode user) {
                if ((node instanceof UserBaseNode)
                        && (user != null)) {
                    throw new IllegalArgumentException("illegal node/user pair");
                }
                if ((node == null)
                        && (user == null)) {
                    throw new IllegalArgumentException("illegal node/user pair");
                }

                this.node = node;
                this.user = user;
            }

            /**
             * True when the node itself is a user or group; the constructor then guarantees that
             * user is null.
             */
            public boolean isOnCCS() {
                return (node instanceof UserBaseNode);
            }

        }

    }

    /**
     * Records the click on the outer panel instead of sending commands, ignoring the node list, so
     * the last click decides what applyRoles sends.
     */
    protected class DelayedWorkgroupRoleAction extends WorkgroupRoleAction {

        private static final long serialVersionUID = 1L;

        protected DelayedWorkgroupRoleAction(String name) {
            super(name);
        }

        @Override
        protected void applyRoles(List theNodeUserList,
                                  boolean modification) {
            // Runs on the job queue worker, because actionPerformed calls it from an
            // AvidSwingWorker.
            activeWorkgroupRoleModification = modification;
            activeWorkgroupRoleAction = this;
        }

    }

    /**
     * Interrupts the refresh job only while it is running, and any apply worker regardless of
     * state, before the panel leaves the component hierarchy.
     */
    @Override
    public void removeNotify() {
        if ((updateRolesJob != null)
                && updateRolesJob.isRunning()) {
            updateRolesJob.interrupt();
        }
        if (applyRolesJob != null) {
            applyRolesJob.interrupt();
        }
        super.removeNotify();
    }

}
