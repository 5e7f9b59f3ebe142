package net.lorrerel.GUI.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.events.AuthentificationListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;

/**
 * Base class for project {@code AdminScreen}. This screen manages the project panel the user can
 * log in to a certain project. The project related panel is shown over the whole panel.
 */
public abstract class AbstractProjectScreen extends AbstractAdminScreen {
    /**
     * Read once when the class loads; when no name is configured, a default-project screen stays
     * on its overlay and never starts a connect.
     */
    private static final String DEFAULT_PROJECT_NAME = Configuration.getInstance()
            .getString("net.lorrerel.GUI.admin.default.project.name");
    private static final String CONNECT_TO_PROJECT_WORKER_KEY = "ConnectToProjectWorker";
    /**
     * One shared queue for every screen instance, so connect workers run one after another and
     * never log in or out at the same time.
     */
    private static final ExecutorService CONNECT_TO_PROJECT_WORKER_QUEUE_ID = Dispatchers.createQueue();
    //state
    public static final int PROJECT_SELECTED = 0;
    public static final int BUSY = 1;
    public static final int NO_PROJECT = 2;
    public static final int ERROR = 4;
    private JPanel contentPanel;
    private Component view;
    private Component headerView;

    private ProjectNode currentProjectNode = null;
    private ProgressOverlayPanel overlayPanel;

    private NodeGroupableTable table;
    private JSplitPane splitPane;
    private ListSelectionListener tableListSelectionListener;
    private boolean projectLoginEnabled = true;

    /**
     * Listeners taken out in addNotify and put back in removeNotify; null until the screen has
     * been added once.
     */
    private AuthentificationListener[] oldAuthentificationListeners;

    /**
     * Default constructor
     */
    public AbstractProjectScreen() {
        // Runs before subclass fields are initialised, so useDefaultProject() must not depend on
        // subclass instance state.
        init();
    }

    protected boolean isProjectLoginEnabled() {
        return projectLoginEnabled;
    }

    protected void setProjectLoginEnabled(boolean projectLoginEnabled) {
        this.projectLoginEnabled = projectLoginEnabled;
    }

    /**
     * If the panel should use the default project.
     *
     * @return true if it uses the default project, otherwise false
     */
    public abstract boolean useDefaultProject();

    /**
     * Abstract method for updating this panel's view. This gets called after a
     * {@code ProjectNode} has been selected and set within the internal model of this panel.
     *
     * @param projectNode the selected project, may be null
     */
    public abstract void updateView(ProjectNode projectNode);

    /**
     * Either starts a background lookup of the configured default project or builds the project
     * table; the model argument is not read.
     */
    public void open(AdministrationModel model) {
        //Open project logic
        if (useDefaultProject()) {
            if (DEFAULT_PROJECT_NAME != null) {
                new InitializeDefaultProject("Initialize project", this, null).start();
            }
        } else {
            initProjectPanel();
        }
    }

    /**
     * Takes every authentication listener off the shared event model while this screen is showing,
     * so other parts of the client do not show login dialogs for it.
     */
    public void addNotify() {
        super.addNotify();
        NodeEventModel model = NodeEventModel.getInstance();
        oldAuthentificationListeners = model.getAuthentificationListeners();
        //remove old authentication listeners since we do not want to show dialogs from other parts of project
        for (int i = 0; i < oldAuthentificationListeners.length; i++) {
            model.removeAuthentificationListener(oldAuthentificationListeners[i]);
        }
    }

    /**
     * Cancels running workers first, so none finishes against a table that is being disposed
     * below.
     */
    public void removeNotify() {
        cancelAllWorkers(); //Cancel all worker
        if (oldAuthentificationListeners != null) {
            try {
                for (int i = 0; i < oldAuthentificationListeners.length; i++) {
                    NodeEventModel.getInstance().addAuthentificationListener(oldAuthentificationListeners[i]);
                }
            } catch (TooManyListenersException e) {
                // Only listeners that were registered before are added back, so a
                // TooManyListenersException counts as impossible here.
                throw new AssertionError(e);
            }
        }
        if (table != null) { //might not have been initialized
            if (tableListSelectionListener != null) {
                table.getSelectionModel().removeListSelectionListener(tableListSelectionListener);
            }
            // Clearing the selection before unregistering keeps the selection manager from holding
            // these project nodes.
            table.setSelectedNodes(Collections.EMPTY_LIST);
            SelectionManager.getInstance().unregister(table);
            table.dispose();
        }
        super.removeNotify();

    }


    /**
     * Returns the current table this screen provides for displaying all available projects.
     *
     * @return the table which displays all projects.
     */
    public NodeGroupableTable getProjectTable() {
        return table;
    }

    protected String getUIComponentNamePrefix() {
        return "";
    }

    /**
     * Default-project screens show only the overlay; the others put a placeholder on the left of a
     * split pane, which initProjectPanel later replaces with the project table.
     */
    private void init() {
        setLayout(new BorderLayout());
        //content panel
        contentPanel = new JPanel(new GridBagLayout());
        //overlay panel
        overlayPanel = new ProgressOverlayPanel(contentPanel);
        overlayPanel.setMessage(AdminLocalization.getInstance()
                .getString("net.lorrerel.GUI.admin.AbstractProjectTask.noProject"));
        if (useDefaultProject()) {
            add(overlayPanel, BorderLayout.CENTER);
        } else {
            //Split for table and overlay panel
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JPanel(), overlayPanel);
            splitPane.setContinuousLayout(true);
            // The table column starts 200 pixels wide; a zero preferred size lets the enclosing
            // layout shrink the split freely.
            splitPane.setDividerLocation(200);
            splitPane.setPreferredSize(new Dimension(0, 0));
            add(splitPane, BorderLayout.CENTER);
        }
        // The default-project overlay stays hidden until an error or a missing project shows it.
        overlayPanel.setOverlayPanelVisible(!useDefaultProject());
    }

    /**
     * Does nothing while the server is disconnected, leaving splitPane's placeholder and table
     * null; setTableEnabled and isTableEnabled then throw.
     */
    private void initProjectPanel() {
        final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
        if (serverNode != null && serverNode.getConnectionStatus() == Connection.Status.DISCONNECTED) {
            return;
        }
        stateChanged(NO_PROJECT);
        initTable();
        splitPane.setLeftComponent(new NXNScrollPane(table));
    }

    /**
     * Initializes the table
     */
    private void initTable() {
        //Create table model
        List<AttributeInfo<?>> attributeInfos = Arrays.asList(AttributeInfo.create((NodeAttribute) NameAttribute.getInstance(), AdminLocalization
                .getInstance().getString("net.lorrerel.GUI.admin.AbstractProjectTask.availableTableNameColumn"),
                Comparators.stringComparator()),
                AttributeInfo.create((NodeAttribute) CommentAttribute.getInstance(), AdminLocalization
                        .getInstance().getString("net.lorrerel.GUI.admin.AbstractProjectTask.availableTableDescriptionColumn"),
                        Comparators.stringComparator()));
        final AttributeInfoModel attributeInfoModel = new AttributeInfoModel(attributeInfos);
        //Status Bar progress listener for loading of projects
        String message = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.AbstractProjectScreen.loading");
        // The finished event is sent on with empty fields, so the progress monitor ends its
        // display without the details of the original event.
        ProgressMonitorOperationListener opListener = new ProgressMonitorOperationListener(this, message, null, true) {
            public void operationFinished(OperationEvent event) throws OperationVetoException {
                super.operationFinished(new OperationEvent(event.getSource(), null, null, 0, null, 0));
            }
        };
        ServerNode serverNode = AdministrationModel.getInstance().getServerNode();

        //Project node producer
        NodeProducer producer = new ChildrenNodeProducer(serverNode);
        producer.addOperationListener(opListener);

        //Table model
        final NodeAttributeTableModel projectTableModel = new NodeAttributeTableModel(producer, attributeInfoModel
                .getNodeAttributes());
        // One-shot listener: after the first load, a single project is selected by itself, which
        // starts a connect through the selection listener.
        projectTableModel.addOperationListener(new OperationAdapter() {
            public void operationFinished(OperationEvent e) throws OperationVetoException {
                if (projectTableModel.getRowCount() == 1) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            // Deferred to the Swing task queue because table is assigned only
                            // further down in initTable.
                            table.getSelectionModel().setSelectionInterval(0, 0);
                        }
                    });
                }
                projectTableModel.removeOperationListener(this);
            }
        });
        //Configure model
        GroupableTableModel groupingModel = new GroupableTableModel(projectTableModel);
        groupingModel.setComparators(attributeInfoModel.getComparators());//sort order
        // Sorted by column 0, the name column.
        groupingModel.setSortedColumns(new int[]{0});
        //Configure table
        table = new NodeGroupableTable(groupingModel);
        table.setName(getUIComponentNamePrefix() + "project.table");
        // Columns come from attributeInfoModel so that each attribute keeps its own renderer;
        // automatic creation would replace them.
        table.setAutoCreateColumnsFromModel(false);//right renderers
        table.setColumnModel(attributeInfoModel.createColumnModel());
        table.setPopupBuilder(null); //No actions currently available
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final ListSelectionModel tableListSelectionModel = table.getSelectionModel();
        tableListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Reacts only to the final event of a selection gesture, so a drag does not start
                // a connect for every row it passes.
                if (!e.getValueIsAdjusting()) {
                    connectToProject();
                }
            }
        };
        tableListSelectionModel.addListSelectionListener(tableListSelectionListener);

        //Register table with the selection manager
        SelectionManager.getInstance().register(table, table.getNodeSelectionModel());
    }

    /**
     * Enables/Disables table for selection
     * 
     * @param enabled if table should be enabled
     */
    public void setTableEnabled(boolean enabled) {
        table.setEnabled(enabled);
    }

    /**
     * Is table enabled for selection of project
     * 
     * @return if table is enabled
     */
    public boolean isTableEnabled() {
        return table.isEnabled();
    }

    /**
     * A null project means NO_PROJECT, anything else PROJECT_SELECTED.
     */
    void callUpdateView(ProjectNode projectNode) {
        callUpdateView(projectNode, projectNode != null ? PROJECT_SELECTED : NO_PROJECT);
    }

    /**
     * ERROR shows the general error message and leaves the subclass view untouched; every other
     * state passes projectNode to updateView.
     */
    private void callUpdateView(ProjectNode projectNode, int state) {
        if (state == NO_PROJECT) {
            //Show overlay panel
            overlayPanel.setOverlayPanelVisible(true);
        } else if (state == ERROR) {
            //Show overlay panel
            overlayPanel.setMessage(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.AbstractProjectTask.GeneralError"));
            overlayPanel.setOverlayPanelVisible(true);
        } else {
            //BUSY, PROJECT_SELECTED is default
            overlayPanel.setOverlayPanelVisible(false);
        }
        //Set project node for classes
        if (state != ERROR) {
            updateView(projectNode);
        }
        overlayPanel.revalidate();
        overlayPanel.repaint();
    }

    /**
     * Background task for initializing default project.
     */
    private class InitializeDefaultProject extends AdminSwingWorker<Void> {

        private boolean error = false;
        /**
         * Read when the worker is created, so a later change of server in the model does not reach
         * this run.
         */
        ServerNode server = AdministrationModel.getInstance().getServerNode();

        public InitializeDefaultProject(String displayName, JPanel panel, Icon icon) {
            super(displayName, panel, icon);
        }

        protected Void construct(ResponseHandler responseHandler) throws Exception {
            try {
                Node project = JXDKUtilities.findNode(server, DEFAULT_PROJECT_NAME);
                // A node of another type that is not null is passed over silently, with no error
                // and no connect.
                if (project instanceof ProjectNode) {
                    // autoUpdate is false here, so the project is not stored in
                    // AdministrationModel.
                    connectToProject((ProjectNode) project, false);
                } else if (project == null) {
                    throw new CommandFailedException(AdminLocalization.getInstance().formatMessage(
                            "net.lorrerel.GUI.admin.AbstractProjectTask.Error.defaultProjectNotFound",
                            new Object[]{DEFAULT_PROJECT_NAME}));
                }
            } catch (CommandFailedException e) {
                error = true;
                Log.write(e);
                ShowMessageDialogInvoker.handleException(AbstractProjectScreen.this, e);
                stateChanged(ERROR);
            }
            return null;
        }

        /**
         * Only the failure case is handled here; on success the connect worker has already updated
         * the view.
         */
        public void finished() {
            if (error) {
                callUpdateView(null, ERROR);
            }
        }
    }

    /**
     * Sets the view for this admin screen. The view is placed in the visual area of this screen the user
     * can perform tasks, set parameters and so on for the current project.
     *
     * @param component the visual component, usually a JPanel.
     */
    public final void setView(Component component) {
        // Clears the content panel only when a view was set; removeAll also removes anything else
        // added to the panel.
        if (view != null) {
            contentPanel.removeAll();
        }
        view = component;
        if (view != null) {
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.weighty = 1;
            gc.weightx = 1;
            contentPanel.add(component, gc);
        }
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * Sets the header view for this admin screen. The header view is usually a toolbar which provides
     * some basic task which does not interface within the current view.
     *
     * @param component the header visual component, usually a toolbar.
     */
    public final void setHeaderView(Component component) {
        if (headerView != null) {
            remove(headerView);
        }
        headerView = component;
        if (headerView != null) {
            add(headerView, BorderLayout.NORTH);
        }
        revalidate();
        repaint();
    }

    /**
     * Connects to the project selected in the table. This is an asynchronous operation.
     * This method is called when the table selection changes; without a selected project
     * the "no project" message is shown.
     */
    private synchronized void connectToProject() {
        List nodes = table.getSelectedNodes();
        if (nodes != null && !nodes.isEmpty() && nodes.get(0) instanceof ProjectNode) {
            final ProjectNode project = (ProjectNode) nodes.get(0);
            // The view is cleared before the worker starts, so the old project's panel is not
            // shown while the new one logs in.
            stateChanged(NO_PROJECT);
            callUpdateView(null);
            connectToProject(project, true);
            table.requestFocus();
        } else {
            //No selection
            overlayPanel.setMessage(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.AbstractProjectTask.noProject"));
            overlayPanel.setOverlayPanelVisible(true);
        }
    }

    /**
     * Connects to the given project in a background worker. A previously connected project is logged out first.
     *
     * @param project     the project the user wants connect to
     * @param autoUpdate  if project should be updated in model
     */
    private void connectToProject(final ProjectNode project, final boolean autoUpdate) {
        // Read when the call is made, so a later change has no effect on a worker that is already
        // queued.
        final boolean projectLoginEnabled = isProjectLoginEnabled();
        String text = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.AbstractProjectTask.connecting");
        // Started under a fixed key; isCurrentWorker in finished() ignores the result of any
        // worker a newer selection has replaced.
        startWorker(CONNECT_TO_PROJECT_WORKER_KEY, new AdminSwingWorker<ProjectNode>
                (text, AbstractProjectScreen.this, null, CONNECT_TO_PROJECT_WORKER_QUEUE_ID) {

            protected ProjectNode construct(ResponseHandler responseHandler)
                    throws Exception {
                // Skips login when the project is already current and connected, or when login is
                // turned off; the project is then returned without being connected.
                if (project == currentProjectNode && project.isConnected() || !projectLoginEnabled) {
                    return project;
                }
                responseHandler.fireOperationEvent(null, "", true, null, 1);
                overlayPanel.setMessage(AdminLocalization.getInstance().getString(
                        "net.lorrerel.GUI.admin.AbstractProjectTask.connecting"));
                // Only one project is logged in at a time; the previous one is logged out before
                // currentProjectNode moves.
                if (currentProjectNode != null && currentProjectNode.isConnected()) {
                    currentProjectNode.logout();
                    responseHandler.fireOperationProgressEvent(currentProjectNode, "Log out", 1);
                }
                // Set before the login attempt, so after a failed login the project still counts
                // as current and the next selection tries again.
                currentProjectNode = project;
                //Log on
                responseHandler.fireOperationEvent(project, "log on", true, null, 3);
                try {
                    stateChanged(BUSY);
                    if (!project.isConnected()) {
                        try {
                            project.login();
                        } catch (CommandFailedException e) {
                            //this has been cancelled by the user
                            if (!(e instanceof InterruptedCommandException)) {
                                overlayPanel.setMessage(e.getMessage());
                            }
                            // A null result makes finished() show no project; a user cancel keeps
                            // the "connecting" message.
                            return null;
                        } catch (Exception e) {
                            overlayPanel.setOverlayPanelVisible(true);
                            throw e;
                        }
                    }
                } finally {
                    // Always closes the "log on" operation opened above, even when login throws.
                    responseHandler.fireOperationEvent(project, "log on", false, null, 0);
                }
                return project;
            }

            public void finished() {
                // The result is read before the currency check; a replaced worker returns without
                // touching the model or the view.
                ProjectNode projectNode = get();
                if (!isCurrentWorker(CONNECT_TO_PROJECT_WORKER_KEY, this)) {
                    return;
                }
                //Set project to model if requested
                if (autoUpdate) {
                    AdministrationModel.getInstance().setProject(projectNode);
                }
                callUpdateView(projectNode);
                if (projectNode != null) {
                    stateChanged(PROJECT_SELECTED);
                } else {
                    stateChanged(NO_PROJECT);
                }
            }
        });
    }

    /**
     * Current state of the currently viewed project.
     *
     * @param state state of the view
     */
    @SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
    protected void stateChanged(int state) {
    }
}
