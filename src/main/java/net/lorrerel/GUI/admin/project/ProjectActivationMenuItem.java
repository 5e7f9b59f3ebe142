/*
 * Lets an administrator activate a project file on the server and deactivate or migrate projects
 * that are already active. ProjectActivationScreen builds two blocks: a path field with a browse
 * button, an activate button and an auto-load checkbox, and then a table of the server node's
 * child projects with a deactivate button and a migration warning panel. Activation, deactivation
 * and migration each run off the event thread. Each of them ends by calling updateProjects, which
 * refreshes the server node's children and repaints the table. The screen owns its table
 * registration, migrate listener and browse action, and releases them in removeNotify.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.actions.MigrateProjectAction;
import net.lorrerel.GUI.admin.actions.SmbBrowseAction;
import net.lorrerel.GUI.admin.actions.SmbFileBrowseAction;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.components.WarningPanel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.dialogs.commands.SimpleLogonDialog;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.attributes.ProjectMigratedAttribute;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.commands.AddProjectCommand;
import net.lorrerel.JXDK.commands.RemoveProjectCommand;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;
import net.lorrerel.common.job.Dispatchers;

public class ProjectActivationMenuItem extends AbstractAdminMenuItem {
    /**
     * Created once per class and shared by every screen instance. Only activation workers are
     * handed this executor; the project refresh worker is not.
     */
    private static ExecutorService queueIdentifierLoadProject =
            Dispatchers.createQueue();

    public ProjectActivationMenuItem() {
        // The four leading spaces are part of the display name itself, so they also appear in the
        // worker titles that reuse getDisplayName.
        super("    " + AdminLocalization.getInstance().
                getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.MenuString"));
    }

    public Component createScreen() {
        return new ProjectActivationScreen();
    }

    @Override
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_ACTIVATE_PROJECT");
    }

    /**
     * Inner, non-static class, so its workers can reach the menu item's display name, large icon
     * and the shared activation queue.
     */
    private class ProjectActivationScreen extends AbstractAdminScreen {

        private JTextField fileTextField;
        private JButton activateButton;
        private JCheckBox loadAutomaticCheckBox;
        private JButton deactivateButton;
        private JButton browseButton;
        private SmbBrowseAction browseAction;
        private NodeGroupableTable projectTable;
        private MigrateProjectAction migrateAction;
        private AsynchronousOperationListener migrateOperationListener;

        private NodeAttributeTableModel projectTableModel;

        public ProjectActivationScreen() {
            setBorder(BorderFactory.createEmptyBorder(0,
                    AbstractAdminScreen.STANDARD_COMPONENT_INSET.left, 0, 0));
            // The activate block must be created before the manage block, because
            // createManagePanel sizes activateButton from deactivateButton and would fail if
            // activateButton were still null.
            setLayout(new VerticalFlowLayout());
            // Activate-Block
            add(createActivatePanel());
            // Aktivierte Projekte verwalten
            add(createManagePanel());
        }

        /**
         * Row layout: the header and the file picker each span three columns. Below them, an empty
         * filler, the activate button and the auto-load checkbox share one row.
         */
        private JPanel createActivatePanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            JLabel groupLabel = new GroupHeaderLabel(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.activateGroupLabelText"));
            GridBagConstraints gbConstraints = AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            gbConstraints.gridwidth = 3;
            gbConstraints.gridx = 0;
            gbConstraints.weightx = 1.0;
            panel.add(groupLabel, gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = 3;
            gbConstraints.gridx = 0;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.weightx = 1.0;
            gbConstraints.anchor = GridBagConstraints.WEST;
            panel.add(createFilePickerPanel(), gbConstraints);

            // Checked by default, so a newly activated project is also logged in unless the user
            // unticks the box.
            loadAutomaticCheckBox =
                    new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectActivationMenuItem$ProjectActivationScreen.loadAutomaticCheckBox.text"), true);
            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = 1;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.gridx = 0;
            gbConstraints.weightx = 0.5;
            // The filler takes the checkbox's preferred size, and the two outer columns weigh 0.5
            // each, so the activate button in the middle column stays centred.
            JPanel fPanel = new JPanel(new GridBagLayout());
            fPanel.setPreferredSize(loadAutomaticCheckBox.getPreferredSize());
            panel.add(fPanel, gbConstraints);

            // Wrapping the button in its own GridBagLayout panel with default constraints keeps it
            // at its preferred size inside the horizontally filled cell.
            JPanel jPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbcInner = new GridBagConstraints();
            gbConstraints.gridx = 1;
            gbConstraints.weightx = 0.0;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            activateButton = new JButton(new ActivateProjectAction(
                    getAdministrationModel().getServerNode()));
            activateButton.setToolTipText(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.activateButtonToolTip"));
            // Starts disabled; DocListener enables it only once the path ends with ".pro".
            activateButton.setEnabled(false);
            jPanel.add(activateButton, gbcInner);
            panel.add(jPanel, gbConstraints);

            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.gridx = 2;
            gbConstraints.weightx = 0.5;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            panel.add(loadAutomaticCheckBox, gbConstraints);

            return panel;
        }

        private JPanel createFilePickerPanel() {
            JPanel retval = new JPanel();
            retval.setLayout(new GridBagLayout());

            GridBagConstraints gbConstraints =
                    AbstractAdminScreen.getStandardLabelGridBagConstraints();
            JLabel itemLabel = new JLabel(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.projectSelectionTextboxLabel"));
            retval.add(itemLabel, gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weightx = 1.0;
            fileTextField = new JTextField();
            // Every edit to the path, whether typed or filled in by the browse action,
            // re-evaluates the activate button and the default button.
            fileTextField.getDocument().addDocumentListener(new DocListener());
            retval.add(fileTextField, gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.weightx = 0.0;
            // The browse action writes the chosen path into fileTextField and so triggers
            // DocListener. It is kept in a field so removeNotify can interrupt it.
            browseAction = new SmbFileBrowseAction(fileTextField);
            browseButton = new JButton(browseAction);
            browseButton.setEnabled(true);
            retval.add(browseButton, gbConstraints);

            return retval;
        }

        private JPanel createManagePanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbConstraints =
                    AbstractAdminScreen.getGroupHeaderGridBagConstraints();
            JLabel itemLabel = new GroupHeaderLabel(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.deactivateGroupLabelText"));
            panel.add(itemLabel, gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gbConstraints.weightx = 1.0;
            panel.add(createNodeTable(), gbConstraints);

            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.fill = GridBagConstraints.NONE;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            deactivateButton = new JButton(new DeactivateProjectAction(
                    getAdministrationModel().getServerNode()));
            panel.add(deactivateButton, gbConstraints);

            // The migration warning panel runs migrateAction. The listener below disables the
            // panel for the duration of a migration and refreshes the project list when it ends.
            migrateAction = new MigrateProjectAction();
            final WarningPanel warningPanel =
                    new WarningPanel(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.migrateWarning"), migrateAction);
            migrateOperationListener = new AsynchronousOperationListener() {
                // Captured once, when the listener is created, so later refreshes use the server
                // node that was current at construction.
                private ServerNode serverNode = getAdministrationModel().getServerNode();

                public void asynchronousOperationEnded(AsynchronousOperationEvent event) {
                    try {
                        // Any failure in the refresh is logged and shown. Because of the finally
                        // block, the warning panel is re-enabled in every case, so it never stays
                        // locked after a migration.
                        updateProjects(serverNode);
                    } catch (Exception e) {
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException(e);
                        return;
                    } finally {
                        warningPanel.setEnabled(true);
                    }
                }

                public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
                    warningPanel.setEnabled(false);
                }
            };
            migrateAction.addAsynchronousOperationListener(migrateOperationListener);

            gbConstraints = new GridBagConstraints();
            gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            panel.add(warningPanel, gbConstraints);

            // Gives both action buttons the same width; this relies on createActivatePanel having
            // already run.
            activateButton.setPreferredSize(deactivateButton.getPreferredSize());

            return panel;
        }

        private JScrollPane createNodeTable() {
            // Three columns: project name, comment and migration state. Name and comment sort as
            // strings; the state attribute sorts by its toString value.
            List<AttributeInfo<?>> attributeInfos = new ArrayList<AttributeInfo<?>>(3);
            attributeInfos.add(AttributeInfo.create((NodeAttribute) NameAttribute.getInstance(),
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.NameColumn"),
                    Comparators.stringComparator()));
            attributeInfos.add(AttributeInfo.create((NodeAttribute) CommentAttribute.getInstance(),
                    AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.DescriptionColumn"),
                    Comparators.stringComparator()));
            attributeInfos.add(AttributeInfo.create(
                    new ProjectMigratedAttribute(),
                    AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.StateColumn"),
                    Comparators.toStringComparator()));
            AttributeInfoModel attributeInfoModel = new AttributeInfoModel(attributeInfos);
            // Rows come from the server node's children, so refreshing those children and firing a
            // data change is enough to update the table.
            projectTableModel = new NodeAttributeTableModel(
                    new ChildrenNodeProducer(getAdministrationModel().
                    getServerNode()), attributeInfoModel.getNodeAttributes());
            GroupableTableModel groupingModel = new GroupableTableModel(projectTableModel);
            groupingModel.setComparators(attributeInfoModel.getComparators());
            // The initial sort is by column 0, the project name.
            groupingModel.setSortedColumns(new int[]{0});
            projectTable = new NodeGroupableTable(groupingModel);
            projectTable.setAutoCreateColumnsFromModel(false);
            projectTable.setColumnModel(attributeInfoModel.createColumnModel());
            // A null popup builder leaves the table without a context menu.
            projectTable.setPopupBuilder(null);
            projectTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            projectTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Registered so the node selection reaches the shared selection machinery, which the
            // deactivate action's enable checker consults. removeNotify clears the selection and
            // unregisters before the table is disposed.
            SelectionManager.getInstance().register(projectTable, projectTable.getNodeSelectionModel());

            projectTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        public void valueChanged(ListSelectionEvent e) {
                            // Adjusting events are ignored, so a drag-selection updates the
                            // buttons only once, when it settles.
                            if (!e.getValueIsAdjusting()) {
                                // An index of -1 at either end of the reported change disables
                                // deactivation and clears the default button. Any other settled
                                // change enables deactivation and makes it the Enter-key target.
                                if ((e.getFirstIndex() == -1) ||
                                        (e.getLastIndex() == -1)) {
                                    getRootPane().setDefaultButton(null);
                                    deactivateButton.setEnabled(false);
                                } else {
                                    getRootPane().setDefaultButton(deactivateButton);
                                    deactivateButton.setEnabled(true);
                                }
                            }
                        }
                    });

            JScrollPane scrolly = new JScrollPane(projectTable);
            TableBackgroundPainter.assign(scrolly, projectTable);

            // A width of 0 leaves the width to the layout's horizontal fill; only the height of
            // 200 pixels is fixed.
            scrolly.setPreferredSize(new Dimension(0, 200));
            return scrolly;
        }

        /**
         * Refreshes the server node's children and then fires a table data change. It has two
         * paths depending on the calling thread: on the event thread it starts a keyed background
         * worker; on any other thread it does the work inline and only posts the table update to
         * the event thread.
         */
        private void updateProjects(final ServerNode serverNode) {
            String key = "UpdateProjectsWorker";
            AdminSwingWorker worker = new AdminSwingWorker(ProjectActivationMenuItem.this.getDisplayName(),
                    ProjectActivationScreen.this, ProjectActivationMenuItem.this.getLargeIcon()) {

                @Override
                public Object construct(ResponseHandler responseHandler) throws Exception {
                    // Reports the refresh to the response handler before updating the children, so
                    // the progress display shows activity while the update runs.
                    responseHandler.fireOperationEvent(null, "",
                            true, null, 3);
                    serverNode.children().update();
                    return null;
                }

                @Override
                public void finished() {
                    // If another refresh worker was started under the same key in the meantime,
                    // this one's result is dropped, so only the latest refresh repaints the table.
                    if (!isCurrentWorker("UpdateProjectsWorker", this)) {
                        return;
                    }
                    projectTableModel.fireTableDataChanged();
                }
            };
            // When an activation worker's construct or a migration callback calls this from a
            // background thread, the refresh runs synchronously there. Any failure is logged and
            // shown rather than propagated to the caller.
            if (SwingUtilities.isEventDispatchThread()) {
                startWorker("UpdateProjectsWorker", worker);
            } else {
                // Off the event thread: run synchronously, then finish on the event thread
                try {
                    worker.construct();
                    // Firing the table change must happen on the event thread, so only finished is
                    // posted; the children update has already completed by this point.
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            worker.finished();
                        }
                    });
                } catch (Exception e) {
                    Log.write(e);
                    ShowMessageDialogInvoker.handleException(e);
                }
            }
        }

        @Override
        public void removeNotify() {
            // Workers are cancelled first, so none of them can touch the table or buttons after
            // the fields below are cleared.
            cancelAllWorkers();
            // The listener is detached before the action is disposed, so a migration ending during
            // teardown does not call updateProjects on a screen that is going away.
            if ((migrateAction != null) && (migrateOperationListener != null)) {
                migrateAction.removeAsynchronousOperationListener(migrateOperationListener);
                migrateAction.dispose();
            }
            migrateOperationListener = null;
            migrateAction = null;
            // The selection is emptied while the table is still registered, so observers of the
            // selection see it cleared before the table is unregistered and disposed.
            projectTable.setSelectedNodes(Collections.<Node>emptyList());
            SelectionManager.getInstance().unregister(projectTable);
            projectTable.dispose();
            projectTable = null;
            if (browseAction != null) {
                browseAction.interrupt();
            }
            super.removeNotify();
        }

        /**
         * Adds the path typed in fileTextField as a project on the server. If the auto-load box
         * was ticked, it also logs into the new project, then refreshes the list and selects the
         * new row.
         */
        private class ActivateProjectAction extends AbstractAction {
            private final ServerNode serverNode;

            private ActivateProjectAction(ServerNode serverNode) {
                super(AdminLocalization.getInstance().
                        getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.activateButtonText"));
                // Fails fast at construction, since every later command in the action runs against
                // this node.
                if (serverNode == null) {
                    throw new NullPointerException("serverNode");
                }
                this.serverNode = serverNode;
            }

            public void actionPerformed(ActionEvent evt) {
                String key = "ActivateProjectWorker";
                // Disabled at once to block a second click while the worker runs. On failure
                // displayException re-enables it. On success the field is cleared, and because the
                // empty text does not end with ".pro", DocListener leaves the button disabled.
                activateButton.setEnabled(false);
                // The checkbox is read here, on the event thread, and frozen into a final
                // variable, so toggling it while the worker runs has no effect on this activation.
                final boolean loadProjectAutomatically = loadAutomaticCheckBox.isSelected();
                startWorker(key, new AdminSwingWorker(
                        ProjectActivationMenuItem.this.getDisplayName(), ProjectActivationScreen.this,
                        ProjectActivationMenuItem.this.getLargeIcon(),
                        queueIdentifierLoadProject) {

                    @Override
                    protected Object construct(ResponseHandler responseHandler) throws Exception {
                        // The path is taken as entered; the button is enabled only for names
                        // ending in ".pro".
                        AddProjectCommand cmd = AddProjectCommand.create(fileTextField.getText());
                        ProjectNode projectNode = cmd.executeAddProject(getResponseHandler(), serverNode);
                        responseHandler.fireOperationProgressEvent(serverNode, this.getClass().getName(), 1);

                        // If loading fails, construct throws: the project has already been added,
                        // but updateProjects is skipped and the failure goes to displayException.
                        if (loadProjectAutomatically) {
                            loadProject(projectNode, getResponseHandler());
                        }
                        // Called from the worker's construct; when that runs off the event thread,
                        // updateProjects takes its synchronous branch, so the table refresh is
                        // posted before this worker returns.
                        updateProjects(serverNode);

                        // The new project node becomes the worker's result; finished reads it back
                        // through get() to select the matching row.
                        return projectNode;
                    }

                    @Override
                    protected void displayException(Throwable ex) {
                        super.displayException(ex);
                        activateButton.setEnabled(true);
                    }

                    @Override
                    public void finished() {
                        // A superseded activation worker does not clear the field or change the
                        // selection.
                        if (!isCurrentWorker("ActivateProjectWorker", this)) {
                            return;
                        }
                        fileTextField.setText("");
                        projectTable.setSelectedNodes(Collections.singletonList((Node) get()));
                        projectTable.requestFocus();
                    }
                });
            }

            /**
             * Logs into the newly added project, sending an operation event before and after the
             * login. If authentication fails, a logon dialog is shown. When the user does not
             * confirm with OK, the failure is turned into a CommandFailedException carrying a
             * localized message. When the user confirms, the method returns normally without
             * calling login again here.
             */
            private void loadProject(ProjectNode projectNode, ResponseHandler responseHandler) throws
                    CommandFailedException, OperationVetoException {
                try {
                    responseHandler.fireOperationEvent(
                            projectNode,
                            "loading-project",
                            0,
                            projectNode.getDisplayName(),
                            3);
                    projectNode.login();
                    responseHandler.fireOperationEvent(
                            projectNode, "loading-project", 0, projectNode.getDisplayName(),
                            3);
                } catch (AuthentificationFailedException e) {
                    SimpleLogonDialog logonDialog =
                            new SimpleLogonDialog(projectNode);
                    int action = logonDialog.showDialog(ProjectActivationScreen.this);
                    if (action != JOptionPane.OK_OPTION) {
                        throw new CommandFailedException(
                                AdminLocalization.getInstance().
                                getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.errorNoValidCredentialsForLoading"),
                                e);
                    }
                } catch (ServerCommandFailedException failedEx) {
                    // This server error code is tolerated; all others are rethrown.
                    if (failedEx.getErrorCode() == -1986461327) {
                        return;
                    } else {
                        throw failedEx;
                    }
                }
            }
        }

        /**
         * Removes the selected projects from the server. Unless the user confirms, it first checks
         * whether a backup is currently running on the project's database.
         */
        private class DeactivateProjectAction extends AbstractNodeAction {
            private final ServerNode serverNode;

            private DeactivateProjectAction(ServerNode serverNode) {
                if (serverNode == null) {
                    throw new NullPointerException("serverNode");
                }
                this.serverNode = serverNode;
                setName(AdminLocalization.getInstance().
                        getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.deactivateButtonText"));
                putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().
                        getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.deactivateButtonToolTip"));
            }

            @Override
            protected ActionEnableChecker createEnableChecker() {
                // Enables the action only for selections of ProjectNode instances.
                return new NodeFilterEnableChecker(new ClassNodeFilter(ProjectNode.class),
                        true);
            }

            @Override
            protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
                // Every click starts with backup checking switched on; the confirmation path later
                // creates a second executor with it switched off.
                return new DeactivateProjectExecutor(event, true);
            }

            private class DeactivateProjectExecutor extends AsynchronousExecutor {

                private boolean backupStateCheckingEnabled;

                public DeactivateProjectExecutor(ActionEvent event,
                        boolean backupStateCheckingEnabled) {
                    super(event);
                    this.backupStateCheckingEnabled = backupStateCheckingEnabled;
                    // Transactions are turned off for this executor through the base class; what
                    // that changes is handled there.
                    setTransactionsEnabled(false);
                }

                @Override
                protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
                    deactivateButton.setEnabled(false);
                    return true;
                }

                @Override
                protected void performAction(Node node, ResponseHandler responseHandler) throws
                        CommandFailedException, OperationVetoException {
                    final ProjectNode projectNode = (ProjectNode) node;
                    // The backup query is sent only when the administration model reports
                    // backup-state capability and this executor still has checking on. The
                    // executor created after the user confirms skips the query, so the
                    // confirmation cannot loop.
                    if (AdministrationModel.getInstance().hasCapability(CapabilityType.BACKUP_STATE_CAPABLE) &&
                            backupStateCheckingEnabled) {
                        GetBackupStateCommand command = GetBackupStateCommand.create();
                        final BackupInfo state =
                                command.execute(responseHandler, serverNode);
                        // Example: if the backup info names database "Sales" and the selected
                        // project's name is also "Sales", deactivation stops here. The question is
                        // then posted to the event thread, and this pass returns without removing
                        // anything. A null state or a different database name falls through to
                        // deactivateProject.
                        if ((state != null) && state.getDatabase().equals(projectNode.getProjectName())) {
                            // Ask the user first; on confirmation re-run without the backup check
                            SwingTask.invokeLater(new Runnable() {
                                public void run() {
                                    if (confirmDeactivateProjectWithActiveBackup(state)) {
                                        // The new executor reuses the original action event and is
                                        // wired up through initExecutor like the first one, so it
                                        // acts on the same event with backup checking disabled.
                                        DeactivateProjectExecutor executor = new DeactivateProjectExecutor(getEvent(),
                                                false);
                                        DeactivateProjectAction.this.initExecutor(executor);
                                        executor.execute();
                                    } else {
                                        deactivateButton.setEnabled(true);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    deactivateProject(projectNode, responseHandler);
                }

                /**
                 * Shows a yes/no warning with two localized option labels, and the "yes" label as
                 * the preselected choice. showOptionDialog returns the index of the chosen label:
                 * 0 for yes, 1 for no, or -1 when the dialog is closed.
                 */
                private boolean confirmDeactivateProjectWithActiveBackup(BackupInfo state) {

                    Frame parentFrame = DialogUtilities.getFrame(ProjectActivationScreen.this);
                    int selection = JOptionPane.showOptionDialog(parentFrame,
                            AdminLocalization.getInstance().
                            formatMessage("net.lorrerel.GUI.admin.project.ProjectActivationScreen.confirmDeactivateProjectWithActiveBackup.Text",
                            new Object[]{
                                state.getDatabase()}),
                            AdminLocalization.getInstance().
                            getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.confirmDeactivateProjectWithActiveBackup.Title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            new String[]{
                                AdminLocalization.getInstance().
                                getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.confirmDeactivateProjectWithActiveBackup.yesOption.Text"),
                                AdminLocalization.getInstance().
                                getString("net.lorrerel.GUI.admin.project.ProjectActivationScreen.confirmDeactivateProjectWithActiveBackup.noOption.Text")
                            },
                            AdminLocalization.getInstance().
                            getString(
                            "net.lorrerel.GUI.admin.project.ProjectActivationScreen.confirmDeactivateProjectWithActiveBackup.yesOption.Text"));

                    // Closing the dialog counts as declining. Example: -1 becomes NO_OPTION (1),
                    // so the method returns false.
                    if (selection == JOptionPane.CLOSED_OPTION) {
                        selection = JOptionPane.NO_OPTION;
                    }
                    // OK_OPTION has the value 0, the index of the "yes" label, so only that choice
                    // confirms.
                    if (selection == JOptionPane.OK_OPTION) {
                        return true;
                    } else {
                        return false;
                    }
                }

                /**
                 * Removes the project through the server command first, then logs out of it if it
                 * is still connected. If the remove command throws, the logout is skipped and the
                 * exception reaches the executor.
                 */
                private void deactivateProject(ProjectNode projectNode, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException  {
                    RemoveProjectCommand.create(projectNode).executeRemoveProject(responseHandler, serverNode);
                    if (projectNode.isConnected()) {
                        projectNode.logout();
                    }
                }
            }
        }

        /**
         * All three document callbacks do the same check; Swing does not allow the text field to
         * be read safely in the middle of a document notification, so the check is deferred.
         */
        private class DocListener implements DocumentListener {
            public void changedUpdate(DocumentEvent e) {
                updateButton();
            }

            public void insertUpdate(DocumentEvent e) {
                updateButton();
            }

            public void removeUpdate(DocumentEvent e) {
                updateButton();
            }

            private void updateButton() {
                // Deferred with invokeLater so the text is read after the document has finished
                // changing and on the event thread.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        // The suffix is compared case-insensitively. Example: "Demo.PRO" enables
                        // the button, while "Demo.pr" or an empty field disables it.
                        boolean enable =
                                StringUtilities.endsWithIgnoreCase(fileTextField.getText(), ".pro");
                        activateButton.setEnabled(enable);
                        // Enter activates when the path is valid; otherwise Enter goes to the
                        // browse button, so the user is steered toward picking a file.
                        getRootPane().setDefaultButton(enable ? activateButton : browseButton);
                    }
                });
            }
        }
    }
}
