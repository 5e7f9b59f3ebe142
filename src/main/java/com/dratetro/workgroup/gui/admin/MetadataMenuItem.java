package com.dratetro.workgroup.gui.admin;

import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.model.attributes.AvidPathAttribute;
import com.dratetro.workgroup.gui.util.associations.WorkgroupBaseIconMutator;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.VetoableAdminTask;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.admin.util.ComponentUtilities;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeCollectionNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.tree.FilterSelectionModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.CheckOutIconMutator;
import net.lorrerel.GUI.util.icons.ConnectionStatusIconMutator;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.FavoriteIconMutator;
import net.lorrerel.GUI.util.icons.FileStatusIconMutator;
import net.lorrerel.GUI.util.icons.GrayedImageIcon;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.GUI.util.icons.IconMutator;
import net.lorrerel.GUI.util.icons.ImportIconMutator;
import net.lorrerel.GUI.util.icons.LinkIconMutator;
import net.lorrerel.GUI.util.icons.NativeFileIconMutator;
import net.lorrerel.GUI.util.icons.NodeStateColorIconMutator;
import net.lorrerel.GUI.util.icons.OverlayIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

/**
 * <em>Purpose:</em>
 * Menu item control for the metadata panel in the workgroup archive manager.
 * 
 */
public class MetadataMenuItem extends AbstractAdminMenuItem implements VetoableAdminTask {

    /** The index of the 'overrideMetadata' attribute in the detail table. */
    private static final int OVERRIDE_FLAG_ATTRIBUTE_INDEX = 3;

    /** The executor used for asynchronous server communication. */
    private static final ExecutorService QUEUE = Dispatchers.createQueue();

    /**
     * Localizes the specified key.
     * 
     * @param key the key
     * @return the localized value
     */
    private static String localize(String key) {
        // Every user-visible string of this item is looked up through the admin localization, so
        // the keys passed in must exist in its resources.
        return AdminLocalization.getInstance().getString(key);
    }

    /**
     * Initializes a new instance.
     */
    public MetadataMenuItem() {
        // The menu text is resolved once, when the item is built.
        super(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.MenuString"));
    }

    /**
     * {@inheritDoc}
     */
    public Component createScreen() {
        return new MetadataScreen();
    }

    /**
     * {@inheritDoc}
     * Valid only on an archive server.
     */
    public boolean isValid() {
        try {
            // The item is offered only when the connected server reports itself as an archive
            // server. A failed check is logged and reported, and the item is then treated as not
            // valid.
            return AvAdminUtil.isArchiveServer();
        } catch (CommandFailedException e) {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);

            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_ARCHIVE_SERVER");
    }

    /**
     * <em>Purpose:</em>
     * This panel displays a ProjectTree of all projects and the details of the selected node
     * in a table.
     * 
     */
    private class MetadataScreen extends AbstractAdminScreen {

        /** The project tree component. */
        private NodeTree           projectTree;
        /** The selection listener for the project tree. */
        private TreeSelectionListener treeSelectionListener;
        /** The table component. */
        private NodeGroupableTable table;
        /** The model of the table. */
        private GroupableTableModel model;
        /** The model for the details. */
        private AttributeInfoModel detailsModel;

        /** The current default icon factory of the application. */
        private final IconFactory  defaultIconFactory = IconFactory.getInstance();
        /** The folder below which the flagged nodes are searched. */
        private FolderNode searchRoot;

        /**
         * Initializes a new instance.
         */
        public MetadataScreen() {
            // use the workgroup icon factory while this screen is shown
            IconFactory.setInstance(createIconFactory());

            // The server type is checked in a worker so the server round trip stays off the event
            // thread. finished then builds either the full screen or the message screen.
            startWorker(getClass().getName(), new AdminSwingWorker<Boolean>(MetadataMenuItem.this, this) {

                /**
                 * {@inheritDoc}
                 * Checks whether the server is an archive server.
                 */
                protected Boolean construct(ResponseHandler responseHandler) throws Exception {
                    try {
                        return AvAdminUtil.isArchiveServer();
                    } catch (CommandFailedException e) {
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException(e);

                        return null;
                    }
                }

                /**
                 * {@inheritDoc}
                 * Initializes the GUI depending on the server type.
                 */
                public void finished() {
                    // The full layout and the inset border are built only for an archive server.
                    // Any other server gets a single message label.
                    if (Boolean.TRUE.equals(get())) {
                        // initialize only when it's archive server
                        setBorder(BorderFactory.createEmptyBorder(STANDARD_COMPONENT_INSET.top,
                                                                  STANDARD_COMPONENT_INSET.left,
                                                                  STANDARD_COMPONENT_INSET.bottom,
                                                                  STANDARD_COMPONENT_INSET.right));

                        initComponents();
                    } else {
                        initNonArchiveServerMessageScreen();
                    }
                }
            });
        }

        /**
         * Does nothing.
         */
        public void open(AdministrationModel adminModel) {
            // intentionally left blank
        }

        /**
         * {@inheritDoc}
         */
        public void removeNotify() {
            // Running workers are cancelled first, so no late result touches the tree or table
            // after they are disposed.
            cancelAllWorkers();

            // The tree and table are null when the message screen was shown instead, so each is
            // checked before cleanup.
            if (projectTree != null) {
                // The listener is detached before the selection is cleared, so clearing it starts
                // no new job.
                projectTree.removeTreeSelectionListener(treeSelectionListener);
                projectTree.setSelectedNodes(Collections.EMPTY_LIST);

                // Each component is unregistered from the shared selection manager before
                // disposal. initComponents registered both of them.
                SelectionManager.getInstance().unregister(projectTree);
                projectTree.dispose();
            }

            if (table != null) {
                table.setSelectedNodes(Collections.EMPTY_LIST);

                SelectionManager.getInstance().unregister(table);
                table.dispose();
            }

            // restore the previous icon factory
            IconFactory.setInstance(defaultIconFactory);

            // The superclass is called last, after all listeners and registrations are gone.
            super.removeNotify();
        }

        /**
         * Initializes this panel with a corresponding message screen.
         */
        private void initNonArchiveServerMessageScreen() {
            JPanel panel = new JPanel(new BorderLayout());
            JLabel label = new AntiAliasLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.MetadataMenuItem.initNonArchiveServerMessageScreen.label"));

            label.setFont(getFont().deriveFont(Font.BOLD));

            panel.add(label, BorderLayout.CENTER);
            add(panel);
        }

        /**
         * <em>Purpose:</em>
         * Worker that changes the selection and updates the table accordingly.
         * 
         */
        private class SelectWorker extends AdminSwingWorker {
            /**
             * The node to select.
             */
            private final Node node;

            /**
             * Constructs a new SelectWorker.
             * 
             * @param node the node to select
             */
            SelectWorker(Node node) {
                // This worker runs on the same queue as the tree selection jobs.
                super(MetadataMenuItem.this, MetadataScreen.this, QUEUE);
                this.node = node;
            }

            /**
             * {@inheritDoc}
             * Resets details content on interrupted command exception, and shows error dialog on
             * any other exception.
             */
            protected void handleException(Throwable ex) {
                // An interrupted command only means the load was cut short, so it is logged at
                // debug level without a dialog. In every case the table is emptied so no stale
                // rows stay visible.
                if (!(ex instanceof InterruptedCommandException)) {
                    Log.write(ex);
                    ShowMessageDialogInvoker.handleException(ex);
                } else {
                    Log.writeDebug(ex.getMessage());
                }
                resetDetailsContent();
            }

            /**
             * {@inheritDoc}
             * Sets details content asynchronously.
             */
            protected Object construct(ResponseHandler responseHandler) throws Exception {
                // The current cursor is saved so the finally block can restore it, even when login
                // or the search fails.
                Cursor oldCursor = DialogUtilities.getSpecifiedCursor(MetadataScreen.this);

                MetadataScreen.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try {
                    // A project that is not yet connected is logged into first, because the search
                    // below needs a connected project.
                    if (node instanceof ProjectNode && !((ProjectNode) node).isConnected()) {
                        ((ProjectNode) node).login();
                    }

                    // ignore all nodes but folder nodes
                    setDetailsContent((FolderNode) node);
                } finally {
                    // The cursor is restored on success and on failure alike.
                    MetadataScreen.this.setCursor(oldCursor);
                }

                return null;
            }

            /**
             * {@inheritDoc}
             * Does nothing.
             */
            public void finished() {
              // intentionally left blank
            }
        }

        /**
         * Initializes the components of this panel.
         */
        private void initComponents() {
            // The tree shows only what createFilter accepts: the server, projects and folders.
            // Hidden database nodes and system or deleted-items nodes are left out.
            NodeTreeModel nodeTreeModel = new NodeTreeModel(getAdministrationModel().getServerNode(), createFilter());

            projectTree = new NodeTree(nodeTreeModel);
            projectTree.setEditable(false);
            projectTree.setPopupBuilder(null);
            // Only database nodes can be selected, so the server node itself never drives the
            // details table.
            projectTree.setSelectionModel(new FilterSelectionModel(new ClassNodeFilter(DbNode.class)));

            // This helper is applied before the selection listener is attached.
            ComponentUtilities.handleSingleDatabaseTreeEntry(projectTree);

            treeSelectionListener = new TreeSelectionListener() {
                private Job job;

                public void valueChanged(TreeSelectionEvent e) {
                    // The tree is in single selection mode, so only the first selected node
                    // matters. An empty selection gives a null node.
                    List nodes = projectTree.getSelectedNodes();
                    // A null node passes through the cast to setDetailsContent. That clears
                    // searchRoot and shows an empty table.
                    final Node node = (nodes != null && !nodes.isEmpty()) ? (Node) nodes.get(0) : null;

                    // Loading runs as a job on the shared queue, off the event thread, because
                    // login and the indexed search are server calls.
                    job = new Job(QUEUE) {

                        public void run() {
                            Cursor oldCursor = DialogUtilities.getSpecifiedCursor(MetadataScreen.this);

                            MetadataScreen.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                            try {
                                if (node instanceof ProjectNode && !((ProjectNode) node).isConnected()) {
                                    ((ProjectNode) node).login();
                                }

                                // ignore all nodes but folder nodes
                                setDetailsContent((FolderNode) node);
                            } catch (InterruptedCommandException ex) {
                                // set empty content on interrupt
                                resetDetailsContent();
                                // An interrupted load empties the table instead of leaving the
                                // previous folder's rows.
                                return;
                            } catch (CommandFailedException ex) {
                                // Other command failures are logged and reported. The table keeps
                                // whatever it showed before.
                                Log.write(ex);
                                ShowMessageDialogInvoker.handleException(ex);
                                return;
                            } finally {
                                // The cursor is restored even on the early returns above.
                                MetadataScreen.this.setCursor(oldCursor);
                            }
                        }

                    };

                    job.start();
                }
            };

            projectTree.getSelectionModel().addTreeSelectionListener(treeSelectionListener);
            // Single selection mode keeps the details table tied to exactly one folder.
            projectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            JScrollPane nodeTreeScrollPane = new NXNScrollPane(projectTree);

            detailsModel = createDetailsModel();

            // The attributes are copied before the override attribute is appended, so the details
            // model's own list stays unchanged.
            List nodeAttributes = new ArrayList(detailsModel.getNodeAttributes());
            // The direct override attribute is appended as model column 3, after icon (0), display
            // name (1) and path (2). OVERRIDE_FLAG_ATTRIBUTE_INDEX relies on this order. It is not
            // part of the column model, so it is read but not shown.
            nodeAttributes.add(new StringAttribute(AvPropertyKeys.OVERRIDE_METADATA_DIRECT));

            // the empty node producer is used so the model isn't initially populated
            model = new GroupableTableModel(new NodeAttributeTableModel(new EmptyNodeProducer(), nodeAttributes));
            // The comparators come from the details model, including the custom one on the icon
            // column.
            model.setComparators(detailsModel.getComparators());
            table = new NodeGroupableTable(model);
            // Automatic column creation is turned off so the hidden override column does not get a
            // visible column.
            table.setAutoCreateColumnsFromModel(false);
            table.setColumnModel(detailsModel.createColumnModel());
            // String cells are drawn by the renderer that greys out rows without an override
            // value.
            table.setDefaultRenderer(String.class, new MetaDataTableNodeRenderer());
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.setPopupBuilder(null);
            // A double click selects the row's node in the tree, which in turn reloads the table
            // for that node.
            table.addDoubleClickHandler(new GotoAction(), false);

            // Sorting on column 0 uses the icon column's custom comparator. Set rows come first,
            // then rows in path order.
            model.setSortedColumns(new int[] {0});

            JScrollPane tableScrollPane = new NXNScrollPane(table);

            // Both components are registered so node actions see their selection. SetFlagAction
            // and RemoveFlagAction work on whatever is selected in either one.
            SelectionManager.getInstance().register(projectTree, projectTree.getNodeSelectionModel());
            SelectionManager.getInstance().register(table, table.getNodeSelectionModel());

            JPanel contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(new JLabel(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.HeaderLabel.Text")),
                             BorderLayout.NORTH); //$NON-NLS-1$
            contentPanel.add(tableScrollPane, BorderLayout.CENTER);

            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, nodeTreeScrollPane, contentPanel);

            // The tree is given an initial width of 200 pixels.
            splitPane.setDividerLocation(200);

            Component buttonPanel = createButtonPanel();

            setLayout(new BorderLayout());
            add(splitPane, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * Creates the panel for the buttons.
         * 
         * @return the generated button panel as Component
         */
        private Component createButtonPanel() {
            JButton setButton = new JButton();
            JButton removeButton = new JButton();

            setButton.setAction(new SetFlagAction(this));
            removeButton.setAction(new RemoveFlagAction(this));

            JPanel basePanel = new JPanel();
            // One row with two cells and a 5 pixel horizontal gap keeps both buttons the same
            // size.
            JPanel panel = new JPanel(new GridLayout(1, 2, 5, 1));

            panel.add(setButton);
            panel.add(removeButton);
            basePanel.add(panel);

            return basePanel;
        }

        /**
         * Creates the table model for the details table.
         * 
         * @return the created AttributeInfoModel
         */
        private AttributeInfoModel createDetailsModel() {
            List infoList = new ArrayList();

            AttributeInfo info = AttributeInfoFactory.createDefaultNodeIconColumn();

            // The icon column is fixed to a default width of 52 pixels.
            info.getColumnInfo().setColumnDefaultWidth(52);
            info.setComparator(new GroupableTableModel.AlternateColumnComparator() {

                /**
                 * Rows with the override flag set are sorted before the others.
                 * Otherwise rows are sorted by their path.
                 */
                Comparator fallbackComparator = Comparators.identityComparator();
                // The comparator reports that it works on columns 2 (path) and 3 (override flag).
                int[] columns = new int[] {2, 3};

                public int compare(Object o1, Object o2) {
                    if (o1 instanceof GroupableTableModelRow && o2 instanceof GroupableTableModelRow) {

                        // A row counts as set when its column 3 value, the direct override
                        // attribute, is not null.
                        boolean o1Set = ((GroupableTableModelRow) o1).getValueAt(OVERRIDE_FLAG_ATTRIBUTE_INDEX) != null;
                        boolean o2Set = ((GroupableTableModelRow) o2).getValueAt(OVERRIDE_FLAG_ATTRIBUTE_INDEX) != null;
                        // Concatenating with an empty string turns a null path into the text
                        // "null" rather than throwing.
                        String o1Path = ((GroupableTableModelRow) o1).getValueAt(2) + "";
                        String o2Path = ((GroupableTableModelRow) o2).getValueAt(2) + "";

                        // Group rows are only ordered against rows with a different flag state.
                        // With the same state they compare as equal.
                        if ((o1 instanceof GroupableTableModelGroup || o2 instanceof GroupableTableModelGroup) && (o1Set == o2Set)) {
                            // groups with the same flag state are equal
                            return 0;
                        }
                        // Paths are compared without case, so "A/b" and "a/B" sort together.
                        int pathComp = o1Path.compareToIgnoreCase(o2Path);

                        if (o1Set && o2Set) {
                            // both nodes set, then compare by path
                            return pathComp;
                        } else if (!o1Set && !o2Set) {
                            // both nodes not set, then compare by path
                            return pathComp;
                        } else if (o1Set) {
                            // only the first is set, so it comes first
                            return Integer.MIN_VALUE / 2 + pathComp;
                        } else if (o2Set) {
                            // only the second is set, so it comes first
                            return Integer.MAX_VALUE / 2 + pathComp;
                        }

                        // This is reached only if none of the four flag cases above matched.
                        return o1Path.compareTo(o2Path);
                    }

                    // Anything that is not a table row falls back to the identity comparator.
                    return fallbackComparator.compare(o1, o2);
                }

                public int[] getColumns() {
                    return columns;
                }

                // The columns are fixed at {2, 3}, so requests to change them are ignored.
                public void setColumns(int[] columnIndizes) {
                    // columns can't be modified
                }
            });
            infoList.add(info);
            infoList.add(AttributeInfoFactory.createDisplayNameInfo());
            // The path column is added third, which makes it model column 2 for the comparator.
            info = AttributeInfo.create(new AvidPathAttribute(),
                                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Path"));
            // The path column gets a 500 pixel default width.
            info.getColumnInfo().setColumnDefaultWidth(500);
            infoList.add(info);

            return new AttributeInfoModel(infoList);
        }

        /**
         * This is used to set the content's details table.
         * 
         * @param node the node to be set as detail content
         * @throws CommandFailedException when a command fails
         */
        private void setDetailsContent(FolderNode node) throws CommandFailedException {
            // searchRoot is shared with the filter in updateDetailsContent and is read again on
            // every update after set or remove.
            searchRoot = node;
            updateDetailsContent();
        }

        /**
         * Resets the details table to be empty.
         */
        private void resetDetailsContent() {
            // Clearing searchRoot makes updateDetailsContent install the empty producer.
            searchRoot = null;

            try {
                // A failure while emptying the table is only logged, since nothing is loaded that
                // could be reported.
                updateDetailsContent();
            } catch (CommandFailedException e) {
                // only log the failure
                Log.write(e);
            }
        }

        /**
         * Updates the metadata table.
         * 
         * @throws CommandFailedException thrown in case a JXDK command failed
         */
        public void updateDetailsContent() throws CommandFailedException {
            NodeProducer producer = null;

            // The search runs only for a folder whose project is connected. Otherwise the table is
            // emptied.
            if (searchRoot != null && isConnected(searchRoot)) {
                // The indexed search finds nodes whose direct override value is false. These are
                // the rows that show as set.
                Condition condition = Conditions.eq(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, Boolean.FALSE);

                FindCommand cmd = IndexedFindCommand.create(condition);
                NodeCollection collection = cmd.executeFind(searchRoot);
                NodeFilter filter = new NodeFilter() {
                    public boolean accept(Node node) throws CommandFailedException {
                        // The search root itself is left out, so the table lists only nodes below
                        // the selected folder.
                        return searchRoot != node;
                    }

                    public Collection getKeys() {
                        // No property keys are needed, since the filter only compares node
                        // identity.
                        return Collections.EMPTY_LIST;
                    }
                };

                // The producer is built here, off the event thread. Only the swap into the table
                // model is posted to it below.
                producer = new NodeCollectionNodeProducer(collection, searchRoot);
                producer.setNodeFilter(filter);
            } else {
                // use empty producer for no content
                producer = new EmptyNodeProducer();
            }

            final NodeProducer finalProducer = producer;

            // The table model is Swing state, so the new producer is installed on the event
            // thread.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    NodeAttributeTableModel tableModel = (NodeAttributeTableModel) model.getModel();

                    tableModel.setNodeProducer(finalProducer);
                }
            });

        }

        /**
         * Creates a {@link NodeFilter} of the tree component.
         * 
         * @return the created NodeFilter
         */
        private NodeFilter createFilter() {
            // allow supported nodes
            ClassNodeFilter nodeFilter = new ClassNodeFilter() {

                public final boolean accept(Node node) throws CommandFailedException {
                    // Hidden database nodes are rejected before the class rules are applied.
                    if (node instanceof DbNode && ((DbNode) node).isHidden()) {
                        return false;
                    } else {
                        return super.accept(node);
                    }
                }
            };

            // Accepted classes: server, project and folder.
            nodeFilter.accept(ServerNode.class);
            nodeFilter.accept(ProjectNode.class);
            nodeFilter.accept(FolderNode.class);

            // These subclasses are rejected even though they would match the accepted classes.
            nodeFilter.reject(SystemFolderNode.class);
            nodeFilter.reject(SystemFileNode.class);
            nodeFilter.reject(DeletedItemsFolderBaseNode.class);

            return nodeFilter;
        }

        /**
         * Creates an icon factory for this screen using Workgroup icons.
         * 
         * @return the created IconFactory
         */
        private IconFactory createIconFactory() {
            // FlagIsSetMutator is placed before the connection status mutator in this list.
            List mutators = Arrays.asList(new IconMutator[] {new WorkgroupBaseIconMutator(),
                                                             new NativeFileIconMutator(), new LinkIconMutator(),
                                                             new FavoriteIconMutator(), new WorkgroupIconMutator(),
                                                             new FileStatusIconMutator(), new ImportIconMutator(),
                                                             new NodeStateColorIconMutator(), new CheckOutIconMutator(),
                                                             new FlagIsSetMutator(), new ConnectionStatusIconMutator()});

            return new DefaultIconFactory(mutators);
        }

        /**
         * Checks if the project of the specified node is connected.
         * 
         * @param node the node to be checked
         * @return <code>true</code> if the project is connected; otherwise <code>false</code>
         * @throws CommandFailedException thrown in case a JXDK command failed
         */
        private boolean isConnected(Node node) throws CommandFailedException {
            // A node with no project, such as the server node, is treated as connected.
            ProjectNode project = JXDKUtilities.getProjectNode(node);

            if (project != null) {
                return project.isConnected();
            }

            return true;
        }

        /**
         * Selects the double-clicked node in the project tree.
         * 
         * @see net.lorrerel.GUI.actions.AbstractNodeAction
         */
        private class GotoAction extends AbstractNodeAction {

            /**
             * Initializes a new instance.
             */
            public GotoAction() {
                super(SelectionManager.getInstance());
            }

            /**
             * {@inheritDoc}
             */
            protected ActionEnableChecker createEnableChecker() {
                ClassNodeFilter filter = new ClassNodeFilter();
                filter.accept(DbNode.class);

                // Only database nodes enable the action.
                return new NodeFilterEnableChecker(filter, false);
            }

            /**
             * {@inheritDoc}
             */
            protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
                return new GotoActionExecutor(event);
            }

            /**
             * <em>Purpose:</em>
             * The executor for the <code>GotoAction</code>.
             * 
             * @see net.lorrerel.GUI.actions.AbstractNodeAction
             */
            private class GotoActionExecutor extends AsynchronousExecutor {

                /**
                 * Constructs a new <code>GotoActionExecutor</code> using the specified
                 * <code>ActionEvent</code>.
                 * 
                 * @param event The <code>ActionEvent</code> causing the action to execute.
                 */
                public GotoActionExecutor(ActionEvent event) {
                    super(event);
                }

                /**
                 * {@inheritDoc}
                 */
                protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
                    return true;
                }

                /**
                 * {@inheritDoc}
                 */
                protected void performAction(final Node node, ResponseHandler responseHandler)
                                                                                              throws CommandFailedException,
                                                                                              OperationVetoException {
                    // Focus and selection are Swing state, so they are changed on the event
                    // thread. The new tree selection fires the listener, which reloads the table.
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            projectTree.requestFocus();
                            projectTree.setSelectedNodes(Collections.singletonList(node));
                        }
                    });
                }
            }

        }

        /**
         * <em>Purpose:</em>
         * Renders leaf rows without the override flag as disabled.
         * 
         */
        private class MetaDataTableNodeRenderer extends DefaultGroupableTableCellRenderer {

            /** Visualize disabled state */
            private boolean enabled;
            /** The final component */
            private Component component;

            /**
             * Disables a leaf row when its override flag has no value.
             * 
             * @return the Component to be displayed as renderer.
             */
            protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
                                                                       GroupableTableModelRow rowObject, Object value,
                                                                       boolean isSelected, boolean hasFocus, int row,
                                                                       int column, boolean isExpanded, boolean isLeaf,
                                                                       GroupableTableModelGroup columnGroup) {

                component = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected,
                                                                         hasFocus, row, column, isExpanded, isLeaf,
                                                                         columnGroup);

                // Enabled state is reset for every cell because one component is reused across
                // rows.
                enabled = true;

                if (isLeaf) {
                    int rowIndex = rowObject.getRowIndex();
                    // Leaf rows use the view row index into the underlying model. A null override
                    // value at column 3 greys the row out.
                    enabled = model.getModel().getValueAt(rowIndex, OVERRIDE_FLAG_ATTRIBUTE_INDEX) != null;
                }

                component.setEnabled(enabled);

                return component;
            }

        }
    }

    /**
     * <em>Purpose:</em>
     * Sets or removes the 'Override Metadata' flag on the selected node and afterwards flushes
     * the inherited flag recursively.
     */
    private abstract static class SetRemoveFlagAction extends AbstractNodeAction {

        /** Flag that indicates if the flag shall be removed. */
        private final boolean disallowOverride;

        /**
         * The metadata panel in which this action runs.
         */
        private final MetadataScreen screen;

        /**
         * Constructs a new Set/RemoveMetadataFlagAction with the specified parameters.
         * 
         * @param remove <code>true</code> if the flag shall be removed; otherwise
         *        <code>false</code> if the flag shall be set
         * @param screen the metadata panel in which this action runs
         */
        public SetRemoveFlagAction(boolean remove, MetadataScreen screen) {
            // Both set and remove share this constructor. The flag chosen here selects the labels
            // and the branch taken in performAction.
            super(SelectionManager.getInstance());

            // The screen is required, since the listener below and updateTable use it.
            if (screen == null) {
                throw new NullPointerException("screen");
            }

            this.disallowOverride = remove;
            this.screen = screen;

            if (remove) {
                setName(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.RemoveButton.Text"));
                screen.setToolTipText(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.RemoveButton.Tooltip"));
            } else {
                setName(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.SetButton.Text"));
                screen.setToolTipText(localize("com.dratetro.workgroup.gui.admin.MetadataMenuItem.SetButton.Tooltip"));
            }

            // After each set or remove finishes, the table is reloaded and focus is moved.
            addAsynchronousOperationListener(new AsynchronousOperationListener() {
                public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
                    // nothing to do
                }

                public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
                    // The table is reloaded from searchRoot so rows reflect the new flag.
                    updateTable();

                    // Focus moves to the table and then, in a later event cycle, back to the tree,
                    // so the tree ends up focused after the reload.
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            // focus table
                            screen.table.requestFocus();

                            SwingTask.invokeLater(new Runnable() {
                                public void run() {
                                    // focus tree
                                    screen.projectTree.requestFocusInWindow();
                                }
                            });
                        }
                    });
                }
            });

        }

        /**
         * Updates the details table.
         */
        private void updateTable() {
            // A reload failure is logged and reported against the screen.
            try {
                screen.updateDetailsContent();
            } catch (CommandFailedException ex) {
                Log.write(ex);
                ShowMessageDialogInvoker.handleException(screen, ex);
            }
        }

        /**
         * {@inheritDoc}
         */
        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
            return new SetRemoveFlagActionExecutor(event);
        }

        /**
         * <em>Purpose:</em>
         * The executor for the set/remove action.
         * 
         */
        private class SetRemoveFlagActionExecutor extends AsynchronousExecutor {

            /**
             * Constructs a new SetRemoveFlagActionExecutor with the specified parameters.
             * 
             * @param event The <code>ActionEvent</code> causing the action to execute.
             */
            public SetRemoveFlagActionExecutor(ActionEvent event) {
                super(event);
            }

            /**
             * {@inheritDoc}
             */
            protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
                return true;
            }

            /**
             * {@inheritDoc}
             */
            protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                                                                                    OperationVetoException {

                // The node's direct and inherited values are fetched together in one call. The
                // parent's inherited value decides which branch below is taken.
                PropertyMap propertyMap = node.properties().getAll(Arrays.asList(new PropertyKey[] {
                                                                                                    AvPropertyKeys.OVERRIDE_METADATA_DIRECT,
                                                                                                    AvPropertyKeys.OVERRIDE_METADATA_INHERIT}));
                // getParent is called on a selected database node.
                PropertyMap parentPropertyMap = node.getParent().properties().getAll(Arrays.asList(new PropertyKey[] {
                                                                                                                      AvPropertyKeys.OVERRIDE_METADATA_DIRECT,
                                                                                                                      AvPropertyKeys.OVERRIDE_METADATA_INHERIT}));
                boolean directValueThere = propertyMap.getObject(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, null) != null;
                boolean inheritedValueThere = propertyMap.getObject(AvPropertyKeys.OVERRIDE_METADATA_INHERIT, null) != null;
                boolean parentInheritedValueThere = parentPropertyMap.getObject(AvPropertyKeys.OVERRIDE_METADATA_INHERIT,
                                                                                 null) != null;
                boolean inherited = propertyMap.getBoolean(AvPropertyKeys.OVERRIDE_METADATA_INHERIT, false);
                boolean parentInherited = parentPropertyMap.getBoolean(AvPropertyKeys.OVERRIDE_METADATA_INHERIT,
                                                                        false);
                boolean direct = propertyMap.getBoolean(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, false);

                if (disallowOverride) {
                    // When the parent passes down an inherited false, removal must write an
                    // explicit true on this node. Dropping the direct value would leave the
                    // inherited false in effect.
                    if (parentInheritedValueThere && !parentInherited) {
                        // the parent passes the flag down, so it is overridden directly
                        node.properties().set(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, true);
                    } else {
                        // no flag is passed down by the parent, so the direct value is dropped
                        node.properties().remove(AvPropertyKeys.OVERRIDE_METADATA_DIRECT);
                    }
                } else {
                    // When the parent already passes down false, setting the flag here only needs
                    // to drop any direct true. A false stored directly is written only when
                    // nothing is inherited.
                    if (parentInheritedValueThere && !parentInherited) {
                        // the parent already passes the flag down, so the direct value is dropped
                        node.properties().remove(AvPropertyKeys.OVERRIDE_METADATA_DIRECT);
                    } else {
                        // no flag is passed down by the parent, so it is set directly
                        node.properties().set(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, false);
                    }
                }

                // After the direct value changes, the inherited value is flushed recursively so
                // children pick up the new state.
                RecursiveFlushPropertiesCommand cmd = RecursiveFlushPropertiesCommand.create(Collections.singletonList(AvPropertyKeys.OVERRIDE_METADATA_INHERIT),
                                                                                             true);

                cmd.executeRecursiveFlushProperties(responseHandler, node);
            }

        }
    }

    /**
     * <em>Purpose:</em>
     * Sets the 'Override Metadata' flag on the selected node.
     * 
     */
    private static class SetFlagAction extends SetRemoveFlagAction {
        /**
         * Creates a new instance.
         * 
         * @param screen the metadata panel of this action
         */
        SetFlagAction(MetadataScreen screen) {
            super(false, screen);
        }

        /**
         * {@inheritDoc}
         */
        protected ActionEnableChecker createEnableChecker() {
            // enabled for database nodes accepted by the metadata filter
            NodeFilter metaDataFilter = new MetaDataNodeFilter();
            // Set is enabled for database nodes whose inherited value is true or missing, meaning
            // not yet disallowed.
            NodeFilter filter = Filters.and(metaDataFilter, new ClassNodeFilter(DbNode.class));

            return new NodeFilterEnableChecker(filter, true);
        }
    }

    /**
     * <em>Purpose:</em>
     * Removes the 'Override Metadata' flag from the selected node.
     * 
     */
    private static class RemoveFlagAction extends SetRemoveFlagAction {
        /**
         * Creates a new instance.
         * 
         * @param screen the metadata panel of this action
         */
        RemoveFlagAction(MetadataScreen screen) {
            super(true, screen);
        }

        /**
         * {@inheritDoc}
         */
        protected ActionEnableChecker createEnableChecker() {
            // enabled for database nodes rejected by the metadata filter
            NodeFilter metaDataFilter = Filters.not(new MetaDataNodeFilter());
            // Remove is enabled for exactly the complement: database nodes whose inherited value
            // is false.
            NodeFilter filter = Filters.and(metaDataFilter, new ClassNodeFilter(DbNode.class));

            return new NodeFilterEnableChecker(filter, true);
        }

    }

    /**
     * <em>Purpose:</em>
     * Accepts nodes whose inherited 'Override Metadata' value is <code>true</code> or missing.
     * 
     */
    private static class MetaDataNodeFilter implements NodeFilter {

        /**
         * {@inheritDoc}
         */
        public Collection getKeys() {
            return Arrays.asList(new PropertyKey[] {AvPropertyKeys.OVERRIDE_METADATA_DIRECT,
                                                     AvPropertyKeys.OVERRIDE_METADATA_INHERIT});
        }

        /**
         * Checks the inherited 'Override Metadata' value of the node.
         * 
         * @throws CommandFailedException thrown in case a JXDK command failed
         */
        public boolean accept(Node node) throws CommandFailedException {
            // A missing inherited value counts as true, so nodes without the property are
            // accepted.
            return node.properties().getBoolean(AvPropertyKeys.OVERRIDE_METADATA_INHERIT, true);
        }
    }

    /**
     * <em>Purpose:</em>
     * This class shows if the 'do never archive with metadata' flag is set.
     * 
     * @see net.lorrerel.GUI.util.icons.IconMutator
     * @see net.lorrerel.GUI.util.icons.DefaultIconFactory
     */
    static class FlagIsSetMutator implements IconMutator {

        /** The UI key of the icon shown when archiving with metadata is disallowed. */
        private static final String ICON_KEY_DISALLOWED = "FlagIsSetMutator.icon";
        /** The UI key of the icon shown when archiving with metadata is allowed. */
        private static final String ICON_KEY_ALLOWED    = "FlagIsSetDirectlyMutator.icon";
        /** The attribute key for the generated icon mutator flag. */
        private static final String OVERRIDE_METADATA_FLAG = "OverrideMetadataFlag";
        /** The attribute key for the generated icon mutator flag. */
        private static final String OVERRIDE_METADATA_FLAG_DIRECT = "OverrideMetadataDirectFlag";
        /** The attribute key for the generated icon mutator flag. */
        private static final String OVERRIDE_METADATA_FLAG_INHERITED = "OverrideMetadataFlagInherited";

        /**
         * These keys let the icon factory load both properties before getMutatorFlags reads them.
         */
        private static final Collection<PropertyKey> KEYS = Arrays.asList(new PropertyKey[] {AvPropertyKeys.OVERRIDE_METADATA_DIRECT, AvPropertyKeys.OVERRIDE_METADATA_INHERIT});

        /** The loaded icon. */
        private Icon    icon;
        /** The loaded icon. */
        private Icon    directIcon;
        /** The generated gray icon. */
        private Icon    grayIcon;
        /** The generated gray icon. */
        private Icon    grayAllowIcon;

        static {
            // The icons are registered as lazy values in a static block, so the keys exist before
            // any getIcon lookup.
            UIManager.put(ICON_KEY_DISALLOWED, new IconResourceLazyValue("images/avid/disk_blue_forbidden.png"));
            UIManager.put(ICON_KEY_ALLOWED, new IconResourceLazyValue("images/avid/disk_blue_ok.png"));
        }
        /**
         * {@inheritDoc}
         */
        public Collection<PropertyKey> getKeys() {
            return KEYS;
        }

        /**
         * Collects the direct/inherit flags.
         */
        public Map getMutatorFlags(Node node, PropertyMap propertyMap, Map mutatorFlags) throws CommandFailedException {
            // Only folder nodes get flags. Other nodes pass the map through unchanged.
            if (node instanceof FolderNode) {
                ProjectNode project = JXDKUtilities.getProjectNode(node);
                // skip nodes of unconnected projects
                if (project != null && !project.isConnected()) {
                    // Nodes of unconnected projects are left without flags, so no overlay is drawn
                    // for them.
                    return mutatorFlags;
                }

                boolean directValueThere = propertyMap.getObject(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, null) != null;
                boolean inheritedValueThere = propertyMap.getObject(AvPropertyKeys.OVERRIDE_METADATA_INHERIT, null) != null;
                boolean inherited = propertyMap.getBoolean(AvPropertyKeys.OVERRIDE_METADATA_INHERIT, false);
                boolean direct = propertyMap.getBoolean(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, false);
                // A direct false takes precedence over an inherited false. At most one of the two
                // disallow flags is set per node.
                if (directValueThere && !direct) {
                    mutatorFlags.put(OVERRIDE_METADATA_FLAG, Boolean.TRUE);
                } else if (inheritedValueThere && !inherited) {
                    mutatorFlags.put(OVERRIDE_METADATA_FLAG_INHERITED, Boolean.TRUE);
                }
                // The direct flag is always written for a connected folder. A missing direct value
                // counts as false, so every such folder at least gets the gray allowed overlay.
                if (direct) {
                    mutatorFlags.put(OVERRIDE_METADATA_FLAG_DIRECT, Boolean.TRUE);
                } else {
                    mutatorFlags.put(OVERRIDE_METADATA_FLAG_DIRECT, Boolean.FALSE);
                }
            }
            return mutatorFlags;
        }

        /**
         * {@inheritDoc}
         */
        public Icon getIcon(Icon icon, Map mutatorFlags) {
            Icon overrideIcon = null;
            // The allowed icons are chosen first. The disallow checks below overwrite them, so a
            // disallow flag always wins.
            if (mutatorFlags.get(OVERRIDE_METADATA_FLAG_DIRECT) == Boolean.TRUE) {
                overrideIcon = getAllowedIcon();
            } else if (mutatorFlags.get(OVERRIDE_METADATA_FLAG_DIRECT) == Boolean.FALSE) {
                overrideIcon = getGrayAllowedIcon();
            }
            if (mutatorFlags.get(OVERRIDE_METADATA_FLAG) == Boolean.TRUE) {
                overrideIcon = getDisallowedIcon();
            } else if (mutatorFlags.get(OVERRIDE_METADATA_FLAG_INHERITED) == Boolean.TRUE) {
                overrideIcon = getGrayDisallowedIcon();
            }

            // With no flags the base icon is returned unchanged. Otherwise the chosen overlay is
            // drawn on top of it.
            return (overrideIcon != null) ? new OverlayIcon(icon, overrideIcon) : icon;
        }

        /**
         * Returns the gray disallow-archiving-icon.
         * 
         * @return the icon to show over a folder node icon.
         */
        private Icon getGrayDisallowedIcon() {
            // Each icon is created on first use and then cached on this mutator instance.
            if (grayIcon == null) {
                Icon icon = getDisallowedIcon();

                grayIcon = new GrayedImageIcon(icon);
            }

            return grayIcon;
        }

        /**
         * Returns the gray allow-archiving-icon.
         * 
         * @return the icon to show over a folder node icon.
         */
        private Icon getGrayAllowedIcon() {
            if (grayAllowIcon == null) {
                Icon icon = getAllowedIcon();

                grayAllowIcon = new GrayedImageIcon(icon);
            }

            return grayAllowIcon;
        }

        /**
         * Returns the icon for the disallow-archiving-icon.
         * 
         * @return the icon to show over a folder node icon.
         */
        private Icon getDisallowedIcon() {
            if (icon == null) {
                // The icon is fetched from the lazy value registered in the static block.
                icon = UIManager.getIcon(ICON_KEY_DISALLOWED);
            }

            return icon;
        }

        /**
         * Returns the icon for the allow-archiving flag icon.
         * 
         * @return the icon to show over a folder node icon.
         */
        private Icon getAllowedIcon() {
            if (directIcon == null) {
                directIcon = UIManager.getIcon(ICON_KEY_ALLOWED);
            }

            return directIcon;
        }
    }

}
