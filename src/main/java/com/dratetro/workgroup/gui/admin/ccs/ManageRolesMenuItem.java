/*
 * Provides an administration screen for viewing, granting and removing role assignments of users
 * and user groups on the database items of a project. One AssignmentModel holds the selected
 * database item, user or group, and role. Selections in the database tree, the user tree and the
 * role list write into it, and every change re-filters the role table. Selecting a database item
 * starts LoadRolesWorker, which loads the role assignments of that item's project into a
 * per-project cache; UpdateRolesTableWorker then filters the cached rows by the model and fills
 * RolesTableModel. The grant, remove and popup role actions run their commands in the background
 * and afterwards reload the roles with the cache bypassed.
 */
package com.dratetro.workgroup.gui.admin.ccs;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnUserCommand;
import com.dratetro.workgroup.abplugins.commands.specialfolders.EnumSpecialPublicFoldersCommand;
import com.dratetro.workgroup.abplugins.commands.specialfolders.RemoveSpecialPublicFolderCommand;
import com.dratetro.workgroup.gui.components.RolesPanel;
import com.dratetro.workgroup.gui.components.RolesPanel.WorkgroupRoleAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NodeLabel;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.ResourceKey;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeEnabledTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.tree.FilterSelectionModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.attributes.DisplayDbPathAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand.RoleInfo;
import net.lorrerel.JXDK.commands.GetUsersCommand;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.commands.SyncWithCCSCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;
import net.lorrerel.common.l10n.Localizations;

/**
 * This menu item shows which user is allowed to access elements below the root folder of a project/database.
 */
public class ManageRolesMenuItem extends AbstractAdminMenuItem {

    /**
     * Singleton object representing "View All" roles of the UP panel.
     */
    private static final VirtualRoleNode ALL_ROLES = new VirtualRoleNode(
            AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.ALL_ROLES.name"));

    /**
     * <code>true</code>, if the tree-filter should be switched off.
     */
    private static final boolean UNFILTERED = Configuration.getInstance().getBoolean(
            "net.lorrerel.GUI.filters.DefaultNodeFilter.unfiltered", false);

    /**
     * The queue used during asynchronious background operations for updating the roles.
     */
    private static final ExecutorService UPDATES_ROLES_QUEUE = Dispatchers.createQueue();

    /**
     * Defines at which amount of characters in the <code>NodeLabel</code> show full names of
     * selected nodes (project, role, user).
     */
    private static final int MAX_CHAR_COUNT = 27;


    /**
     * Returns a new ClassNodeFilter for FolderNode. The database tree uses it only in its
     * FilterSelectionModel, which governs what can be selected. Which nodes the tree shows is
     * decided separately by createDatabaseNodeFilter.
     */
    public static NodeFilter getNodeSecurityFilter() {
        return new ClassNodeFilter(FolderNode.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Constructor
    ///////////////////////////////////////////////////////////////////////////

    public ManageRolesMenuItem() {
        super("    "+AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.MenuString.MenuString"));
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Methods
    ///////////////////////////////////////////////////////////////////////////

    public Component createScreen() {
        // Each call builds a new ManageRolesScreen with its own model, trees, table and workers.
        // The static queue, the ALL_ROLES node and the OperationMode constants are shared by every
        // screen created this way.
        return new ManageRolesScreen();
    }

    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_MANAGE_ROLES");
    }


    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: ManageRolesScreen
    ///////////////////////////////////////////////////////////////////////////
    /**
     * View implementation showing user-roles.
     */
    private class ManageRolesScreen extends AbstractAdminScreen {

        ///////////////////////////////////////////////////////////////////////
        //  Member data
        ///////////////////////////////////////////////////////////////////////

        private static final String REMOVEACTIONKEY = "removeAction";

        //<editor-fold defaultstate="collapsed" desc=" locals ">

        /**
         * Defines the default sorted table column.
         */
        private static final int INITIALLY_SORTED_COLUM = 0;
        /**
         *  Dummy node for the user tree.
         */
        private final Node DUMMY_USER_ROOT = new DummyNode();
        /**
         * The key of the thread running {@link LoadRolesWorker} that fetches all roles.
         */
        private static final String LOAD_ROLES_KEY = "LoadRolesWorker";
        /**
         * The key of the thread running {@link UpdateRolesTableWorker UpdateRolesTableWorker}
         * that updates all roles based on the role filter.
         */
        private static final String UPDATE_ROLES_TABLE_KEY = "UpdateRolesWorker";
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc=" data model ">

        /**
         * Cached role assignments per project. The value is the list of all roles
         * that are assigned to the project or to one of its subnodes.
         */
        private Map<ProjectNode, List<RoleInfoRow>> unfilteredMap;

        //<editor-fold defaultstate="collapsed" desc=" GUI components ">

        /**
         * Left part of the UP. Shows the database tree for selecting projects or directories.
         */
        private NodeTree databaseTree;
        /**
         * A one-node tree shown above userTree as an "all users" entry. Selecting it clears the
         * user tree selection and sets the model's user to null, which switches user filtering
         * off.
         */
        private JTree allUsersTree;
        /**
         * Center part of the UP. Shows the users and user groups.
         */
        private NodeTree userTree;
        /**
         * Right part of the UP. Shows all available roles to according to the currently selected
         * database directory/project.
         */
        private GroupableTable roleList;
        /**
         * Supplies the nodes of the role list. It is replaced each time updateRoleList finishes,
         * and the old one is disposed both then and in removeNotify.
         */
        private NodeProducer roleListProducer;
        /**
         * Shared selection state of database item, user or group, and role. Listeners on it
         * refresh the three labels, the add action's enabled state and the filtered role table.
         */
        private AssignmentModel assignmentModel;
        /**
         * The table showing all role-user pairs assigned to the selected node.
         */
        private NodeGroupableTable rolesTable;
        /**
         * Holds the filtered rows shown in rolesTable, wrapped in a GroupableTableModel for
         * grouping and sorting. UpdateRolesTableWorker replaces all of its rows at once through
         * addAll.
         */
        private RolesTableModel rolesTableModel;
        /**
         * Action that assigns the selected user to the selected node with the selected role.
         */
        private final AddRoleAction addRoleAction = new AddRoleAction();
        /**
         * Action that removes the selected role assignments.
         */
        private final RemoveRoleAction removeRoleAction = new RemoveRoleAction();

        /**
         * Builds the context menu of rolesTable and enables its role actions from the table
         * selection. It must exist before tableSelectionChanged first runs, because that method
         * calls updateSelection on it.
         */
        private RoleActionsPopupBuilder roleActionsPopupBuilder;

        /**
         *  A properly configured button factory in order to get buttons of identical size
         */
        private final SizedButtonFactory sizedButtonFactory;
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc=" listeners/utils ">

        private final TreeSelectionListener projectTreeSelectionListener = new ProjectTreeSelectionListener();
        /**
         * Kept as a field, unlike the anonymous listeners, so removeNotify can detach it from
         * userTree again.
         */
        private TreeSelectionListener userTreeSelectionListener;
        /**
         * Kept as a field so removeNotify can remove it from the role list's selection model.
         */
        private ListSelectionListener roleListSelectionListener;
        //</editor-fold>

        private OperationMode currentOperationMode = OperationMode.DEFAULT_ROLE_ASSIGNMENT;

        /**
         * The three node labels show the selected role, user and database item in the add panel,
         * each cut to MAX_CHAR_COUNT characters. labelTextChanged joins their full texts into one
         * tooltip.
         */
        private NodeLabel roleLabel;
        private NodeLabel userLabel;
        private NodeLabel databaseLabel;

        /**
         * Plus-sign separators between the three node labels; they get the same combined tooltip
         * so hovering anywhere on the row shows it.
         */
        private JLabel plusLabel1;
        private JLabel plusLabel2;

        ///////////////////////////////////////////////////////////////////////
        //  Constructors
        ///////////////////////////////////////////////////////////////////////

        protected ManageRolesScreen() {

            setBorder(BorderFactory.createEmptyBorder(
                STANDARD_COMPONENT_INSET.top,
                STANDARD_COMPONENT_INSET.left,
                STANDARD_COMPONENT_INSET.bottom,
                STANDARD_COMPONENT_INSET.right));

            // Created before initComponents, because the add, refresh and remove buttons are all
            // made by this factory so they come out the same size.
            sizedButtonFactory = new SizedButtonFactory();

            // initModel must run first: the component builders register listeners on
            // assignmentModel and wrap rolesTableModel, and both are created in initModel.
            initModel();
            initComponents();
        }


        ///////////////////////////////////////////////////////////////////////
        //  Methods
        ///////////////////////////////////////////////////////////////////////
        //<editor-fold defaultstate="collapsed" desc=" Init ">

        private void initModel() {
            // unfilteredMap is touched only through the synchronized getUnfilteredList and
            // putUnfilteredList, because the construct methods of both workers read it off the
            // event thread.
            unfilteredMap = new HashMap<ProjectNode, List<RoleInfoRow>>();

            // table model
            rolesTableModel = new RolesTableModel();
            // selection model
            assignmentModel = new AssignmentModel();
            // This listener is registered before the four that createAddPanel adds.
            // fireChangeEvent walks the listener list from the end, so it runs last, after the
            // labels and the add action have been updated. Every setter of the model therefore
            // ends by calling updateRolesTableModel.
            assignmentModel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    updateRolesTableModel();
                }
            });
        }

        private void initComponents() {
            setLayout(new BorderLayout());
            //
            // Operation mode selection
            //

            JPanel topPanel = new JPanel(new GridBagLayout());
            {
                // Mode-Panel
                {
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.weightx = 1.0;
                    gc.weighty = 1.0;
                    gc.insets = new Insets(0, 0, 4, 0);
                    gc.fill = GridBagConstraints.BOTH;
                    // The mode panel fills the single cell of topPanel. Because topPanel sits in
                    // BorderLayout.NORTH, it only gets its preferred height.
                    JPanel operationModePanel = createOperationModePanel();
                    operationModePanel.setBorder(BorderFactory.createTitledBorder(""));

                    topPanel.add(operationModePanel, gc);
                }
            }

            //
            // Start users for roles
            //
            JPanel upperPanel = new JPanel(new GridBagLayout());
            {
                {
                    // filter panel
                    GridBagConstraints gc = new GridBagConstraints();
                    // The filter panel takes all extra space of upperPanel through its weights.
                    // The add panel below has no weights, so it keeps its preferred height when
                    // the split pane is resized.
                    gc.weightx = 1.0;
                    gc.weighty = 1.0;
                    gc.insets = new Insets(0, 0, 4, 0);
                    gc.fill = GridBagConstraints.BOTH;
                    JPanel filterPanel = createFilterPanel();
                    filterPanel.setBorder(BorderFactory.createTitledBorder(""));

                    upperPanel.add(filterPanel, gc);
                }
                {
                    // add-panel
                    GridBagConstraints gc = new GridBagConstraints();
                    // gridy 1 places the add panel in the row under the filter panel.
                    gc.gridy = 1;
                    gc.insets = new Insets(0, 0, 4, 0);
                    gc.fill = GridBagConstraints.BOTH;

                    JPanel addPanel = createAddPanel();
                    addPanel.setBorder(BorderFactory.createTitledBorder(""));

                    upperPanel.add(addPanel, gc);
                }
            }
            //
            // Roles table with buttons below it
            //
            JPanel lowerPanel = new JPanel(new GridBagLayout());
            {
                {
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.fill = GridBagConstraints.BOTH;
                    gc.gridwidth = GridBagConstraints.REMAINDER;
                    gc.weightx = 1;
                    gc.weighty = 1;

                    // Set up the table.
                    GroupableTableModel groupingModel = new GroupableTableModel(rolesTableModel);
                    // rolesTable shows rolesTableModel through a GroupableTableModel, which groups
                    // and sorts the rows for display.
                    rolesTable = new NodeGroupableTable(groupingModel);

                    // There is one comparator per column: database item, user and role, matching
                    // the order of RoleInfoRow.getValue. Each orders NodeProxy cells by display
                    // name ignoring case and puts null cells last.
                    Comparator comp1 = new DefaultNodeProxyComparator();
                    Comparator comp2 = new DefaultNodeProxyComparator();
                    Comparator comp3 = new DefaultNodeProxyComparator();
                    groupingModel.setComparators(comp1, comp2, comp3);

                    // default sorting on FolderName column
                    groupingModel.setSortedColumns(new int[]{INITIALLY_SORTED_COLUM});

                    // One renderer handles every cell, so group rows, disabled inherited rows and
                    // icons are all drawn by RoleInfoGroupableTableNodeRenderer.
                    rolesTable.setDefaultRenderer(Object.class, new RoleInfoGroupableTableNodeRenderer());

                    rolesTable.setColumnSelectionAllowed(false);
                    // The anonymous subclass overrides GroupedTableSelectionListener.valueChanged
                    // so the action states are recomputed only once the selection stops adjusting.
                    // For example, a drag selection recomputes them once at the end rather than
                    // for every row passed.
                    rolesTable.getSelectionModel().addListSelectionListener(new GroupedTableSelectionListener() {

                        public void valueChanged(ListSelectionEvent e) {
                            if (!e.getValueIsAdjusting()) {
                                tableSelectionChanged();
                            }
                        }
                    });

                    // bind input map
                    KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
                    // Bound in the table's input map and resolved through the table's action
                    // map, so Delete works while the table has the focus.
                    rolesTable.getInputMap().put(deleteKey, REMOVEACTIONKEY);

                    // bind action map
                    rolesTable.getActionMap().put(REMOVEACTIONKEY, removeRoleAction);

                    // The builder is created here, before tableSelectionChanged runs at the end of
                    // this method, and is installed as the table's popup source.
                    roleActionsPopupBuilder = new RoleActionsPopupBuilder();
                    this.rolesTable.setPopupBuilder(roleActionsPopupBuilder);

                    // Add the scroll pane to this row
                    final JScrollPane tableScrollPane = new JScrollPane(rolesTable);
                    // A zero preferred size keeps the table from demanding its full height from
                    // the layout. The weights and BOTH fill then give it whatever space the lower
                    // half of the split pane has.
                    tableScrollPane.setPreferredSize(new Dimension(0, 0));
                    lowerPanel.add(tableScrollPane, gc);
                }
                {
                    // refresh button in the left encountering into lower left corner
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.insets = new Insets(4, 0, 0, 0);
                    gc.anchor = GridBagConstraints.WEST;
                    // RELATIVE here and REMAINDER on the remove button put both buttons on the row
                    // under the table, the refresh button anchored west and the remove button
                    // east.
                    gc.gridwidth = GridBagConstraints.RELATIVE;

                    // Add a row of buttons

                    JButton rfButton = sizedButtonFactory.createButton(new RefreshAction());
                    lowerPanel.add(rfButton, gc);
                }
                {
                    // remove button on the right side
                    GridBagConstraints gc = new GridBagConstraints();
                    gc.insets = new Insets(4, 0, 0, 0);
                    gc.anchor = GridBagConstraints.EAST;
                    gc.gridwidth = GridBagConstraints.REMAINDER;

                    // Add a row of buttons

                    JButton rmButton = sizedButtonFactory.createButton(removeRoleAction);
                    lowerPanel.add(rmButton, gc);
                }
            }

            // The split pane stacks the filter and add panels above the role table. 0.7 is a
            // proportional divider location, asking for seventy percent of the height above the
            // divider.
            final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, lowerPanel);
            splitPane.setDividerLocation(0.7);

            // lets add all
            add(topPanel, BorderLayout.NORTH);
            add(splitPane, BorderLayout.CENTER);

            // Sets the initial state of the remove and popup role actions. With no table selection
            // yet, the remove action starts disabled.
            tableSelectionChanged();
        }

        /**
         * Recomputes both actions that depend on the table selection. It is called once at startup
         * and from the table's selection listener.
         */
        private void tableSelectionChanged() {
            removeRoleAction.updateEnabled();

            roleActionsPopupBuilder.updateSelection();
        }

        /**
         * Builds the filter for the nodes shown in the database tree. Servers, projects and
         * folders are accepted; files, system folders, system files and deleted-items folders are
         * rejected. Hidden DbNodes are rejected before the class rules apply, unless the
         * UNFILTERED configuration flag is set, in which case every node passes, files included.
         */
        private NodeFilter createDatabaseNodeFilter() {

            ClassNodeFilter nodeFilter;

            nodeFilter = new ClassNodeFilter() {

                // The flag and hidden checks come before super.accept, so a hidden folder is
                // rejected even though FolderNode is on the accept list.
                public final boolean accept(Node node) throws CommandFailedException {
                    if (UNFILTERED == true) {
                        return true;
                    } else if (node instanceof DbNode && ((DbNode) node).isHidden()) {
                        return false;
                    } else {
                        return super.accept(node);
                    }
                }
            };

            nodeFilter.accept(ServerNode.class);
            nodeFilter.accept(ProjectNode.class);
            nodeFilter.accept(FolderNode.class);
            nodeFilter.reject(FileNode.class);
            nodeFilter.reject(SystemFolderNode.class);
            nodeFilter.reject(SystemFileNode.class);
            nodeFilter.reject(DeletedItemsFolderBaseNode.class);

            return nodeFilter;
        }

        /**
         * Filter applied to the database item of each loaded role assignment. Any DefaultNode
         * passes except system folders, system files and deleted-items folders, and hidden DbNodes
         * are rejected as in the tree filter. Unlike the tree filter, FileNode is not rejected
         * here. LoadRolesWorker keeps rows without a database item without consulting this filter.
         */
        private NodeFilter createLoadRolesFilter() {
            ClassNodeFilter filter;

            // allow projects, folders, files
            filter = new ClassNodeFilter() {

                public final boolean accept(Node node) throws CommandFailedException {
                    if (UNFILTERED == true) {
                        return true;
                    } else if (node instanceof DbNode && ((DbNode) node).isHidden()) {
                        return false;
                    } else {
                        return super.accept(node);
                    }
                }
            };

            filter.accept(DefaultNode.class);

            filter.reject(SystemFolderNode.class);
            filter.reject(SystemFileNode.class);
            filter.reject(DeletedItemsFolderBaseNode.class);

            return filter;
        }

        /**
         * Creates the radio button panel where the user can select whether to assign default roles
         * or special folder access roles.
         *
         * @return The panel.
         */
        private JPanel createOperationModePanel() {
            JPanel operationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            ButtonGroup buttonGroup = new ButtonGroup();
            // Modes come back in the order they were created, so DEFAULT_ROLE_ASSIGNMENT is first.
            // The ButtonGroup keeps one radio selected, starting with currentOperationMode.
            for (Iterator iter = OperationMode.getAllOperationModi().iterator(); iter.hasNext();) {
                final OperationMode mode = (OperationMode) iter.next();

                // Each radio's action captures its own mode and passes it to setOperationMode when
                // that radio is chosen.
                AbstractButton button = new JRadioButton(new AbstractAction(mode.getName()) {
                    public void actionPerformed(ActionEvent e) {
                        setOperationMode(mode);
                    }
                });

                button.setToolTipText(mode.getDescription());
                button.setSelected(mode == currentOperationMode);
                operationModePanel.add(button);
                buttonGroup.add(button);
            }

            return operationModePanel;
        }

        /**
         * Switches between normal role assignments and special access folder assignments. The role
         * cache is keyed only by project, not by mode, so the reload passes forceUpdate to bypass
         * it, and flush to refresh the project's properties first. Without forceUpdate, a project
         * loaded in the other mode would still show that mode's rows.
         */
        private void setOperationMode(OperationMode mode) {
            this.currentOperationMode = mode;
            if (mode == OperationMode.SPECIAL_FOLDER_ASSIGNMENT) {
                // always select the virtual special access folder role in case of
                // managing special access folders.
                roleList.setRowSelectionInterval(0, 0);
                // Row 0 holds ALL_ROLES, because updateRoleList adds it first and sorts the list
                // by that insertion order. Disabling the list keeps the user from choosing another
                // role while special folders are managed.
                roleList.setEnabled(false);
            } else {
                roleList.setEnabled(true);
            }

            // The reload targets the currently selected database item; it does nothing if no item
            // is selected.
            updateRoles(true, true);
        }

        /**
         * Creates the panel for selecting the db node / project, user and role that make the
         * filter for the assignable roles.
         * @return The panel.
         */
        private JPanel createFilterPanel() {

            // preferred size shared by the three scroll panes
            Dimension scrollPreferredSize = new Dimension(0, 200);

            //
            // Project Tree
            //

            JPanel databasePanel = new JPanel(new GridBagLayout());
            {
                GridBagConstraints gc;

                // label
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                databasePanel.add(new JLabel(AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.abplugins.util.Database.Property")), gc);

                // tree
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                gc.fill = GridBagConstraints.BOTH;
                gc.weightx = 1.0;
                gc.weighty = 1.0;

                // The tree model starts at the server node and shows only nodes passing
                // createDatabaseNodeFilter.
                NodeTreeModel nodeTreeModel = new NodeTreeModel(
                        getAdministrationModel().getServerNode(), createDatabaseNodeFilter());
                databaseTree = new NodeTree(nodeTreeModel);
                databaseTree.setEditable(false);
                databaseTree.addTreeSelectionListener(projectTreeSelectionListener);
                databaseTree.setPopupBuilder(null);
                databaseTree.setSelectionModel(new FilterSelectionModel(getNodeSecurityFilter()));
                // Single selection is set after the FilterSelectionModel has replaced the default
                // selection model; set any earlier, it would be lost with the old model.
                databaseTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

                JScrollPane projectScrollPane = new JScrollPane(databaseTree);
                projectScrollPane.setPreferredSize(scrollPreferredSize);

                databasePanel.add(projectScrollPane, gc);
            }

            //
            // User Tree
            //
            TreeNode allUsersTreeNode;
            JPanel userPanel = new JPanel(new GridBagLayout());
            {
                GridBagConstraints gc;

                // label
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                userPanel.add(new JLabel(AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.createFilterPanel.label.userGroup")), gc);

                // tree
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                gc.fill = GridBagConstraints.BOTH;
                gc.weightx = 1.0;
                gc.weighty = 1.0;

                // The root of allUsersTree is a plain Swing node holding only the localized "all
                // users" text, not a repository node.
                allUsersTreeNode = new DefaultMutableTreeNode(
                        AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.createFilterPanel.node.allUsers"));

                allUsersTree = new JTree(allUsersTreeNode);

                // userTree starts on DUMMY_USER_ROOT. updateUserTree later swaps in a model rooted
                // at the users folder of the central project.
                userTree = new NodeTree(DUMMY_USER_ROOT);
                userTree.setEditable(false);
                userTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                userTree.setPopupBuilder(null);

                userTreeSelectionListener = new TreeSelectionListener() {

                    public void valueChanged(TreeSelectionEvent e) {
                        List selectedNodes = userTree.getSelectedNodes();
                        assert selectedNodes.size() <= 1 : "Single selection must be set for user tree!";
                        UserBaseNode selectedNode = (UserBaseNode) (selectedNodes.size() > 0 ? selectedNodes.get(0) : null);

                        // The two trees act as one single-selection list. Selecting a user or
                        // group clears the "all users" entry; if neither tree has a selection, the
                        // user filter is likewise set to null. When the other listener clears this
                        // tree, selectedNode is null while "all users" is still selected, so this
                        // branch is skipped and the two listeners do not trigger each other in a
                        // loop.
                        if (selectedNode != null || allUsersTree.getSelectionPath() == null) {
                            // deselect the 'all users' entry and filter by the selected user or group
                            allUsersTree.getSelectionModel().clearSelection();
                            assignmentModel.setUserNode(selectedNode);
                        }
                    }
                };

                userTree.addTreeSelectionListener(userTreeSelectionListener);
                allUsersTree.addTreeSelectionListener(new TreeSelectionListener() {

                    public void valueChanged(TreeSelectionEvent e) {

                        // Only a new "all users" selection acts. The event fired when the user
                        // tree listener clears this tree has a null path and is ignored.
                        if (allUsersTree.getSelectionPath() != null) {
                            userTree.getSelectionModel().clearSelection();
                            assignmentModel.setUserNode(null);
                        }
                    }
                });


                // Both trees share one panel inside a single scroll pane, so "all users" appears
                // as the first line directly above the user tree.
                JPanel combinedUserTreePanel = new JPanel(new BorderLayout());
                combinedUserTreePanel.add(allUsersTree, BorderLayout.NORTH);
                combinedUserTreePanel.add(userTree, BorderLayout.CENTER);

                JScrollPane userScrollPane = new JScrollPane(combinedUserTreePanel);
                userScrollPane.setPreferredSize(scrollPreferredSize);
                // faster vertical scrolling
                userScrollPane.getVerticalScrollBar().setUnitIncrement(20);
                userPanel.add(userScrollPane, gc);
            }

            //
            // Role List
            //
            JPanel rolesPanel = new JPanel(new GridBagLayout());
            {
                GridBagConstraints gc;

                // label
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                rolesPanel.add(new JLabel(AdminLocalization.getInstance().getString(
                        "com.dratetro.workgroup.actions.SecurityAction.UserRolePanel.Border.Title")), gc);

                // table
                gc = new GridBagConstraints();
                gc.gridwidth = GridBagConstraints.REMAINDER;
                gc.fill = GridBagConstraints.BOTH;
                gc.weightx = 1.0;
                gc.weighty = 1.0;

                // The role list starts with an empty model. updateRoleList replaces it once the
                // roles are loaded, so until then the list has no rows.
                roleList = new GroupableTable(new GroupableTableModel(new DefaultTableModel()));
                roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                roleList.setDefaultRenderer(Icon.class, new DefaultTableCellRenderer() {

                    // Draws the icon column only. Column -1 of the table yields the row's Node;
                    // for ALL_ROLES the icon is suppressed. The text is always blanked, because
                    // the display name is shown in the next column.
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        if (column == 0) {
                            Node node = (Node) table.getValueAt(row, -1);
                            if (node == ALL_ROLES) {
                                value = null;
                            }
                            setIcon((Icon) value);
                            setText("");
                        }

                        return this;
                    }
                });

                // Starts the background load that fills the role list; the listener below is
                // attached before any rows can arrive.
                updateRoleList();

                roleListSelectionListener = new RoleListSelectionListener();
                roleList.getSelectionModel().addListSelectionListener(roleListSelectionListener);

                JScrollPane roleScrollPane = new JScrollPane(roleList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                roleScrollPane.setPreferredSize(scrollPreferredSize);
                rolesPanel.add(roleScrollPane, gc);
            }

            // combine the filter panels
            JPanel filterPanel = new JPanel(new GridLayout(1, 3, 5, 5));

            filterPanel.add(databasePanel);
            filterPanel.add(userPanel);
            filterPanel.add(rolesPanel);

            // Starts with "all users" selected. At this point the initModel listener is the only
            // one on assignmentModel, because createAddPanel runs later, so this selection only
            // leads to updateRolesTableModel.
            allUsersTree.setSelectionPath(new TreePath(allUsersTreeNode));

            // Loads the real user tree in the background; until it finishes, userTree keeps
            // showing DUMMY_USER_ROOT.
            updateUserTree();

            return filterPanel;
        }

        /**
         * Forces the toolTipText of all components updating their label according
         * to their content and type.
         */
        private void labelTextChanged() {
            // Joins the full texts of the three node labels with " + ". For example, texts A, B
            // and C give the tooltip "A + B + C", which all five labels of the add row then share.
            String toolTip = databaseLabel.getOrginalText();
            toolTip += " + " + userLabel.getOrginalText();
            toolTip += " + " + roleLabel.getOrginalText();

            this.databaseLabel.setToolTipText(toolTip);
            this.userLabel.setToolTipText(toolTip);
            this.roleLabel.setToolTipText(toolTip);
            this.plusLabel1.setToolTipText(toolTip);
            this.plusLabel2.setToolTipText(toolTip);
        }

        private JPanel createAddPanel() {

            final PropertyChangeListener labelChangeListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // Only a change of the label's "values" property rebuilds the tooltips; other
                    // property changes of the labels are ignored.
                    if (evt.getPropertyName().equals("values")) {
                        labelTextChanged();
                    }
                }
            };

            Icon plusIcon = UIManager.getIcon("admin.ICON_PLUS");

            plusLabel1 = new JLabel(plusIcon);
            plusLabel2 = new JLabel(plusIcon);

            roleLabel = new NodeLabel();
            userLabel = new NodeLabel();
            databaseLabel = new NodeLabel();

            roleLabel.addPropertyChangeListener(labelChangeListener);
            userLabel.addPropertyChangeListener(labelChangeListener);
            databaseLabel.addPropertyChangeListener(labelChangeListener);

            JPanel selectionPanel = new JPanel();

            {
                GridBagConstraints gc = new GridBagConstraints();
                gc.gridx = GridBagConstraints.RELATIVE;

                // Long names are shortened at MAX_CHAR_COUNT characters, with the full text
                // available in the shared tooltip. A null transfer handler removes drag and drop
                // from the label.
                databaseLabel.setMaxCharCount(MAX_CHAR_COUNT);
                databaseLabel.setTransferHandler(null);

                assignmentModel.addChangeListener(new ChangeListener() {

                    public void stateChanged(ChangeEvent e) {

                        // The label follows the model's database item; when none is selected, the
                        // localized prompt text replaces the empty label.
                        databaseLabel.setNode(assignmentModel.getNode());

                        if (assignmentModel.getNode() == null) {

                            databaseLabel.setText(
                                AdminLocalization.getInstance().getString(
                                    "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.createAddPanel.databaseLabel.text.selectDbItem"));
                        }
                    }
                });
                selectionPanel.add(databaseLabel, gc);

                gc = new GridBagConstraints();
                gc.gridx = GridBagConstraints.RELATIVE;
                selectionPanel.add(plusLabel1, gc);
            }
            {
                GridBagConstraints gc = new GridBagConstraints();
                gc.gridx = GridBagConstraints.RELATIVE;

                userLabel.setMaxCharCount(MAX_CHAR_COUNT);
                userLabel.setTransferHandler(null);

                assignmentModel.addChangeListener(new ChangeListener() {

                    public void stateChanged(ChangeEvent e) {

                        // The label follows the model's user or group. After "all users" is
                        // chosen, the user is null and the prompt text is shown.
                        userLabel.setNode(assignmentModel.getUserNode());

                        if (assignmentModel.getUserNode() == null) {

                            userLabel.setText(
                                AdminLocalization.getInstance().getString(
                                    "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.createAddPanel.userLabel.text.selectUserGroup"));
                        }
                    }
                });
                selectionPanel.add(userLabel, gc);

                gc = new GridBagConstraints();
                gc.gridx = GridBagConstraints.RELATIVE;
                selectionPanel.add(plusLabel2, gc);
            }
            {
                GridBagConstraints gc = new GridBagConstraints();
                gc.gridx = 0;

                roleLabel.setMaxCharCount(MAX_CHAR_COUNT);
                roleLabel.setTransferHandler(null);

                assignmentModel.addChangeListener(new ChangeListener() {

                    public void stateChanged(ChangeEvent e) {

                        // The label follows the model's role. A role list entry that is not a
                        // RoleNode leaves the role null, and the prompt text is shown.
                        roleLabel.setNode(assignmentModel.getRoleNode());

                        if (assignmentModel.getRoleNode() == null) {

                            roleLabel.setText(
                                AdminLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.admin.ccs.UserProjectRoleSelection.roleComboBoxText"));
                        }
                    }
                });
                selectionPanel.add(roleLabel, gc);
            }

            JButton arrowButton = sizedButtonFactory.createButton(addRoleAction);
            // The add action is enabled only when database item, user or group, and role are all
            // set. For example, with "all users" chosen the user is null and the button is
            // disabled. Registered last, this listener is the first one notified.
            assignmentModel.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    boolean enable =
                            assignmentModel.getNode() != null &&
                            assignmentModel.getUserNode() != null &&
                            assignmentModel.getRoleNode() != null;
                    addRoleAction.setEnabled(enable);
                }
            });

            JPanel addPanel = new JPanel(new BorderLayout());
            addPanel.add(selectionPanel, BorderLayout.CENTER);
            addPanel.add(arrowButton, BorderLayout.EAST);

            return addPanel;
        }

        /**
         * Loads the assignable roles of the central project in the background and fills the
         * role list with them.
         */
        private void updateRoleList() {

            // Runs under the key "UpdateRoleListWorker". construct reads from the central project
            // in the background and builds two index-aligned lists, nodes and their display names:
            // ALL_ROLES, then each entry of ROLE_NAMES, then NOACCESSROLE. A name that has no role
            // node aborts the load with an AssertionError.
            final ServerNode serverNode = getAdministrationModel().getServerNode();

            String key = "UpdateRoleListWorker";
            startWorker(key, new AdminSwingWorker<Pair<List<Node>, List<String>>>(ManageRolesMenuItem.this, this) {

                @Override
                protected Pair<List<Node>, List<String>> construct(final ResponseHandler responseHandler) throws Exception {

                    try {

                        ProjectNode centralProject = serverNode.getCentralProjectNode();
                        responseHandler.fireOperationEvent(centralProject, "get roles", true, 3);

                        List<Node> roles = new ArrayList<Node>();
                        List<String> roleDisplayNames = new ArrayList<String>();

                        // ALL_ROLES goes first so that, with the list sorted by insertion order,
                        // it lands in row 0; setOperationMode depends on that.
                        addRole(ALL_ROLES, roles, roleDisplayNames);

                        for (String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {

                            RoleNode roleNode = RoleNode.getRoleNode(centralProject, roleName);
                            if (roleNode == null) {
                                throw new AssertionError("Could not find role: " + roleName);
                            }
                            addRole(roleNode, roles, roleDisplayNames);
                            responseHandler.fireOperationProgressEvent(centralProject, getClass().getName(), 1);
                        }
                        // NOACCESSROLE is appended last, so it is sorted to the end of the list.
                        addRole(AvModifyRoleOnDbItemCommand.NOACCESSROLE, roles, roleDisplayNames);

                        return Pair.valueOf(roles, roleDisplayNames);
                    } finally {
                        // The finally block closes the "get roles" operation on success and on
                        // failure alike, so progress listeners are not left waiting.
                        responseHandler.fireOperationEvent(null, "get roles", false);
                    }
                }

                private void addRole(Node node, List<Node> roles, List<String> roleDisplayNames) throws CommandFailedException {
                    roles.add(node);
                    roleDisplayNames.add(DisplayNameAttribute.getInstance().get(node));
                }

                @Override
                public void finished() {
                    // The results are applied only while isCurrentWorker(key, this) holds for this
                    // worker.
                    if (isCurrentWorker(key, this)) {
                        List<Node> roles = get().getFirst();
                        List<String> roleDisplayNames = get().getSecond();

                        // The previous producer is disposed before being replaced, so a repeated
                        // load does not leave the old one alive.
                        if (roleListProducer != null) {
                            roleListProducer.dispose();
                        }
                        roleListProducer = new NodeListNodeProducer(roles);
                        List<NodeAttribute<?>> attributes = Arrays.asList(new NodeAttribute<?>[]{
                                    DefaultIconFactory.getInstance(),
                                    DisplayNameAttribute.getInstance()
                                });

                        // The model starts on an EmptyNodeProducer and receives roleListProducer
                        // only after this listener is attached. The listener therefore sees the
                        // rows arrive, selects the first role once, and removes itself, so later
                        // model changes leave the user's selection alone.
                        final NodeAttributeTableModel roleModel = new NodeAttributeTableModel(
                                new EmptyNodeProducer(), attributes);
                        roleModel.addTableModelListener(new TableModelListener() {

                            public void tableChanged(TableModelEvent e) {
                                if (roleModel.getRowCount() > 0) {
                                    // select the first entry in the table of roles if possible
                                    roleList.setRowSelectionInterval(0, 0);
                                    roleModel.removeTableModelListener(this);
                                }
                            }
                        });

                        // Column 1 (display names) is sorted by RoleDisplayNameComparator, which
                        // orders by position in roleDisplayNames. The list thus keeps its
                        // construction order rather than alphabetic order. Column 0 gets an
                        // identity comparator, because every sortable column needs one.
                        GroupableTableModel sortedModel = new GroupableTableModel(roleModel);
                        sortedModel.setComparators(
                                // default identity comparator for Icon (for sorting it must be in the rolesModel)
                                Comparators.identityComparator(),
                                // comparator that descripes the sort order
                                new RoleDisplayNameComparator(roleDisplayNames));
                        sortedModel.setSortedColumns(new int[]{1});
                        roleModel.setNodeProducer(roleListProducer);
                        roleList.setModel(sortedModel);
                        // The icon column is capped at 30 pixels. Auto-creation of columns is
                        // switched off after setModel, so these column settings survive later
                        // structure changes. The header is hidden by giving it a zero preferred
                        // size.
                        roleList.getColumnModel().getColumn(0).setMaxWidth(30);
                        roleList.setAutoCreateColumnsFromModel(false);
                        roleList.setShowGrid(false);
                        roleList.getTableHeader().setPreferredSize(new Dimension(0, 0)); // hide the table header
                    }
                }
            });
        }

        /**
         * Loads the users folder of the central project in the background and shows it in the user tree.
         */
        private void updateUserTree() {

            // Fetches the users special folder of the central project in the background and casts
            // it to UserGroupNode.
            final ServerNode serverNode = getAdministrationModel().getServerNode();

            String key = "UpdateUserTreeWorker";
            startWorker(key, new AdminSwingWorker<UserGroupNode>(ManageRolesMenuItem.this, this) {

                @Override
                protected UserGroupNode construct(final ResponseHandler responseHandler) throws Exception {

                    ProjectNode centralProject = serverNode.getCentralProjectNode();
                    UserGroupNode folderUserNode = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);

                    return folderUserNode;
                }

                @Override
                public void finished() {
                    if (isCurrentWorker(key, this)) {
                        // The tree model is restricted to users and user groups; the root is
                        // expanded so its direct children are visible at once.
                        NodeTreeModel userModel = new NodeTreeModel(get(), ViewFilterFactory.createUserAndUserGroupNodeFilter());

                        userTree.setNodeModel(userModel);
                        userTree.expandNode(userTree.getRootNode());
                    }
                }
            });
        }

        /**
         * Synchronized because the worker construct methods call it off the event thread. Returns
         * null for a project not loaded yet, which callers treat as "not cached".
         */
        private synchronized List<RoleInfoRow> getUnfilteredList(ProjectNode project) {
            return unfilteredMap.get(project);
        }

        private synchronized void putUnfilteredList(ProjectNode project, List<RoleInfoRow> unfilteredList) {
            unfilteredMap.put(project, unfilteredList);
        }

        /**
         * @return The role infos of the selected rows that are assigned to a database item.
         */
        private List<GetRolesCommand.RoleInfo> getSingleObjectTableRowSources() {
            // Indices from getSelectedRowsFlat are passed straight to rolesTableModel.getRow. Rows
            // whose RoleInfo has no database item are skipped. For example, selecting one row
            // bound to a folder and one row without an item yields a list of one.
            int[] selectedRows = this.rolesTable.getSelectedRowsFlat();
            List<GetRolesCommand.RoleInfo> selectedNodes = new ArrayList<GetRolesCommand.RoleInfo>(selectedRows.length);

            for (int selectedRow : selectedRows) {
                RoleInfoRow row = (RoleInfoRow) rolesTableModel.getRow(selectedRow);
                Node node = row.getRoleInfo().getNode();
                if (node != null) {
                    selectedNodes.add(row.getRoleInfo());
                }
            }
            return selectedNodes;
        }

        /**
         * forceUpdate bypasses the per-project cache and flush refreshes the project's properties
         * first. Does nothing when no database item is selected. Every load shares LOAD_ROLES_KEY.
         */
        private void updateRoles(boolean forceUpdate, boolean flush) {
            List selectedNodes = this.databaseTree.getSelectedNodes();
            if (!selectedNodes.isEmpty()) {
                assert selectedNodes.size() == 1 : "only single selection allowed.";

                startWorker(LOAD_ROLES_KEY,
                        new LoadRolesWorker(
                        (Node) selectedNodes.get(0), forceUpdate, flush));
            }
        }

        /**
         * Filters the loaded roles in the background according to the current assignment selection.
         */
        private void updateRolesTableModel() {
            // Filtering needs a UserBaseNode root for the user lookup in UpdateRolesTableWorker.
            // The method returns without touching the table until updateUserTree has set the users
            // folder as root.
            Node usersRootNode = userTree.getRootNode();
            if (usersRootNode instanceof UserBaseNode == false) {
                return;
            }

            // Every filter run shares UPDATE_ROLES_TABLE_KEY, and only the current worker's
            // finished updates the table.
            startWorker(UPDATE_ROLES_TABLE_KEY, new UpdateRolesTableWorker((UserBaseNode) usersRootNode));
        }

        @Override
        public void removeNotify() {
            cancelAllWorkers();

            databaseTree.removeTreeSelectionListener(projectTreeSelectionListener);
            userTree.removeTreeSelectionListener(userTreeSelectionListener);
            roleList.getSelectionModel().removeListSelectionListener(roleListSelectionListener);

            if (roleListProducer != null) {
                roleListProducer.dispose();
            }
            ((NodeTreeModel) databaseTree.getModel()).dispose();
            ((NodeTreeModel) userTree.getModel()).dispose();

            if (rolesTable != null) {
                rolesTable.setSelectedNodes(Collections.EMPTY_LIST);
                if (rolesTableModel != null) {
                    rolesTableModel.removeAll();
                }
                rolesTable.dispose();
                rolesTable = null;
            }
            databaseTree.dispose();
            userTree.dispose();

            super.removeNotify();
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: UpdateRolesTableWorker
        ///////////////////////////////////////////////////////////////////////
        private class UpdateRolesTableWorker extends AdminSwingWorker {

            /**
             * The filter fields are read from assignmentModel in the constructor, on the calling
             * thread. A running filter is therefore not affected by later selection changes; each
             * change starts a new worker instead.
             */
            private final UserBaseNode usersRootNode;
            private final DbNode filterNode;
            private final UserBaseNode filterUser;
            private final RoleNode filterRole;

            public UpdateRolesTableWorker(UserBaseNode usersRootNode) {
                // Runs on UPDATES_ROLES_QUEUE, the same queue LoadRolesWorker is given.
                super(ManageRolesMenuItem.this, ManageRolesScreen.this, UPDATES_ROLES_QUEUE);
                if (usersRootNode == null) {
                    throw new NullPointerException("usersRootNode");
                }
                this.usersRootNode = usersRootNode;
                this.filterNode = assignmentModel.getNode();

                // user filter can either be a user or a specific user-group/-class
                this.filterUser = assignmentModel.getUserNode();

                this.filterRole = assignmentModel.getRoleNode();
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object construct(final ResponseHandler responseHandler) throws Exception {

                // The set of accepted user and group names is computed once per run; acceptUser
                // then only checks membership.
                Set acceptedUserListSet = getUserNameSet(responseHandler);

                List<RoleInfoRow> filteredRows = new ArrayList<RoleInfoRow>();
                // Iterates the cached rows of the selected item's project, or an empty list. A row
                // passes only if its user, its item and its role all match; the && chain stops at
                // the first check that fails.
                for (RoleInfoRow roleInfoRow : getUnfilteredList()) {

                    RoleInfo roleInfo = roleInfoRow.getRoleInfo();
                    if (acceptUser(roleInfo.getUser(), acceptedUserListSet) &&
                            acceptDbItem(roleInfo.getNode()) &&
                            acceptRole(roleInfo.getRole())) {

                        // get a copy of the row because we have to add an additional information.
                        RoleInfoRow roleInfoRowCopy = roleInfoRow.copy();
                        // The copy shares the RoleInfo and proxies but has its own inherited flag.
                        // Cached rows in unfilteredMap are never changed, so a later run for a
                        // different selected item computes its own flag.
                        roleInfoRowCopy.setInherited(isInherited(roleInfo.getNode()));
                        filteredRows.add(roleInfoRowCopy);
                    }
                }
                return filteredRows;
            }

            /**
             * Checks the hierarchy between the given <code>DbNode</code> and the selected
             * database item (<code>filterNode</code>).
             *
             * @param dbNode The <code>DbNode</code> to check.
             * @return <code>true</code> if the role is inherited, otherwise <code>false</code>.
             *
             * @throws CommandFailedException If retrieving the parent failed.
             */
            private boolean isInherited(DbNode dbNode) throws CommandFailedException {
                // Unreachable with filterNode null from construct: acceptDbItem rejects every row
                // in that case, and the && chain stops before setInherited is evaluated.
                if (filterNode == null) {
                    // there should always be a filter panel selected if this method is called
                    throw new AssertionError("there should always be a filter selected at this point");
                }

                if (dbNode == null) {
                    // roles without a database item are always inherited
                    return true;
                }
                // otherwise check for the hierarchy
                return JXDKUtilities.isParentOf(filterNode, dbNode);
            }

            private boolean acceptRole(RoleNode roleNode) throws CommandFailedException {
                if (filterRole == null) {
                    // no role filter: accept all roles
                    return true;
                }
                // Roles are matched by name ignoring case, not by identity, because the role list
                // holds role nodes of the central project while the rows carry roles of the
                // selected project. For example, "Reader" matches "reader".
                return filterRole.getName().equalsIgnoreCase(roleNode.getName());
            }

            private boolean acceptUser(UserBaseNode userNode, Set acceptedUserNameSet) throws CommandFailedException {
                if (filterUser == null) {
                    // no user filter: accept all users
                    return true;
                }
                // Users are matched by name. With a user filter, a row passes when its user's name
                // is in the set built by getUserNameSet.
                return acceptedUserNameSet.contains(userNode.getName());
            }

            private boolean acceptDbItem(DbNode dbNode) throws CommandFailedException {
                if (filterNode == null) {
                    // no database item selected: show nothing
                    return false;
                }
                if (dbNode == null) {
                    // roles without a database item always match
                    return true;
                }
                // Accepts rows on the selected item itself or on any node related to it through
                // isParentOf in either argument order. For example, selecting a folder accepts
                // roles on that folder, on the items above it and on those below it, but not on a
                // sibling folder.
                return dbNode == filterNode ||
                        JXDKUtilities.isParentOf(dbNode, filterNode) ||
                        JXDKUtilities.isParentOf(filterNode, dbNode);
            }

            /**
             * @return An unmodifiable view of the cached roles of the selected project, or an empty list.
             *
             * @throws CommandFailedException If the project of the selected database item cannot be determined.
             */
            private List<RoleInfoRow> getUnfilteredList() throws CommandFailedException {

                // The project is derived from the selected item. The cached list is handed out as
                // an unmodifiable view so the filter cannot change the cache.
                if (filterNode != null) {
                    ProjectNode projectNode = JXDKUtilities.getProjectNode(filterNode);
                    if (projectNode != null) {
                        List<RoleInfoRow> rows = ManageRolesScreen.this.getUnfilteredList(projectNode);
                        if (rows != null) {
                            return Collections.unmodifiableList(rows);
                        }
                    }
                }
                return Collections.emptyList();
            }

            /**
             * Collects the names of all users and groups selected by the user filter, including
             * all their parent groups.
             */
            private Set<String> getUserNameSet(final ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                // For each starting node, the visitor adds its name and then walks up through
                // getParent until a parent is null. The walk continues through parents that the
                // visitor dispatches to visitUserBase. For example, user U in group G whose parent
                // group is R gives {U, G, R}, so rows assigned to U, G or R pass the user filter.
                final Set<String> nameSet = new HashSet<String>();

                getCollection().foreach(responseHandler, new AbstractVisitorCommand() {

                    public void visitUserBase(UserBaseNode node) throws CommandFailedException, OperationVetoException {
                        nameSet.add(node.getName());
                        Node parent = node.getParent();
                        if (parent != null) {
                            parent.accept(this);
                        }
                    }
                });
                return nameSet;
            }

            /**
             * Chooses the starting nodes. With no filter the collection is empty. For a user,
             * GetUsersCommand looks the name up below usersRootNode with groups returned. For a
             * group, the collection holds just that group, so a group filter matches rows on that
             * group and its parent groups but not rows on its member users.
             */
            private NodeCollection getCollection() throws CommandFailedException, OperationVetoException {
                if (filterUser == null) {
                    return NodeCollection.EMPTY_COLLECTION;
                } else if (filterUser instanceof UserNode) {
                    GetUsersCommand cmd = GetUsersCommand.create();
                    cmd.setUserName(filterUser.getName());
                    cmd.setReturnGroupsEnabled(true);
                    return cmd.executeGetUsers(new ResponseHandler(), usersRootNode);
                } else {
                    return new NodeListNodeCollection(new DbNode[]{filterUser});
                }
            }

            @Override
            public void finished() {
                // addAll replaces all table rows, so results from a superseded run never mix with
                // the current ones.
                if (isCurrentWorker(UPDATE_ROLES_TABLE_KEY, this)) {
                    rolesTableModel.addAll((List<RoleInfoRow>) get());
                }
            }
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc=" Inner class definitions">
        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: ProjectTreeSelectionListener
        ///////////////////////////////////////////////////////////////////////
        private class ProjectTreeSelectionListener implements TreeSelectionListener {

            public void valueChanged(TreeSelectionEvent e) {

                // Starts a load that may use the cache and does not flush, then updates the popup
                // state, then stores the item in the model, which filters whatever is cached
                // already. When the load finishes it caches the rows and filters again. A cached
                // project is therefore shown at once, and an uncached one after loading.
                updateRoles(false, false);
                roleActionsPopupBuilder.updateSelection();

                List selectedNodes = databaseTree.getSelectedNodes();
                assert selectedNodes.size() <= 1 : "Single selection must be set for project tree!";
                // Null when the selection is cleared; the filter then shows no rows, because
                // acceptDbItem rejects everything without a selected item.
                DbNode selectedNode = (DbNode) (selectedNodes.size() > 0 ? selectedNodes.get(0) : null);
                assignmentModel.setNode(selectedNode);
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: RoleListSelectionListener
        ///////////////////////////////////////////////////////////////////////
        /**
         * A <code>ListSelectionListener</code> that passes the <code>RoleNode</code> selected in the
         * role list to the assignment model.
         */
        private class RoleListSelectionListener implements ListSelectionListener {

            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped so the role filter changes once per finished
                // selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                int row = roleList.getSelectedRow();

                if (row >= 0) {
                    // Only a RoleNode entry becomes the role filter. Any other node, or no
                    // selection, sets the role to null, which lets every role pass acceptRole.
                    Node selectedNode = (Node) roleList.getValueAt(row, -1);
                    if (selectedNode instanceof RoleNode) {
                        assignmentModel.setRoleNode((RoleNode) selectedNode);
                        return;
                    }
                }

                assignmentModel.setRoleNode(null);
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: LoadRolesWorker
        ///////////////////////////////////////////////////////////////////////
        /**
         * <code>AdminSwingWorker</code> that fetches all role/user pairs.
         */
        private class LoadRolesWorker extends AdminSwingWorker {

            /**
             * The node whose project's roles will be loaded.
             */
            private final Node selectedNode;
            /**
             * The filter to use during loading the roles
             */
            private final NodeFilter filter;
            /**
             * <code>true</code>, if the <code>unfilteredMap</code> should not be used.
             */
            private final boolean forceUpdate;
            /**
             * <code>true</code>, if the CCS-Cache should be updated before loading the roles.
             */
            private final boolean flush;
            /**
             * Contains the <code>ProjectNode</code> of <code>selectedNode</code> as soon as
             * the<code>LoadRolesWorker</code> is running.
             */
            private ProjectNode projectNode;

            /**
             * Creates a new <code>LoadRolesWorker</code>.
             *
             * @param selectedNode The <code>DbNode</code> for which the roles should be fetched.
             * @param forceUpdate <code>true</code>, if the <code>unfilteredMap</code> should not be used.
             * @param flush <code>true</code>, if the CCS-Cache should be updated before loading the roles.
             */
            protected LoadRolesWorker(Node selectedNode, boolean forceUpdate, boolean flush) {
                super(ManageRolesMenuItem.this, ManageRolesScreen.this, UPDATES_ROLES_QUEUE);

                if (selectedNode == null) {
                    throw new NullPointerException("selectedNode");
                }
                this.selectedNode = selectedNode;
                this.forceUpdate = forceUpdate;
                this.flush = flush;

                // Each worker builds its own load filter; the filter holds no state shared with
                // other workers.
                filter = createLoadRolesFilter();
            }

            @Override
            protected Object construct(final ResponseHandler responseHandler) throws Exception {
                // projectNode is resolved in the background and kept in a field, so finished can
                // use it as the cache key.
                projectNode = JXDKUtilities.getProjectNode(selectedNode);

                // The flush runs before the cache lookup, so it happens even when a cached list is
                // then returned.
                if (flush) {
                    RecursiveFlushPropertiesCommand.create(true).execute(responseHandler, projectNode);
                }

                // Without forceUpdate, a project already in the cache returns its cached list
                // unchanged, and no roles are requested from the server.
                if (forceUpdate == false) {
                    // use cached roles
                    List cachedRows = getUnfilteredList(projectNode);
                    if (cachedRows != null) {
                        return cachedRows;
                    }
                }

                List<RoleInfoRow> rows = new ArrayList<RoleInfoRow>();
                if (projectNode != null) {
                    // The project is logged in first if needed, so the role request below can run
                    // against it.
                    if (!projectNode.isConnected()) {
                        projectNode.login();
                    }
                    List<GetRolesCommand.RoleInfo> roleInfos = getRoleInfos(responseHandler, projectNode);

                    for (GetRolesCommand.RoleInfo roleInfo : roleInfos) {
                        // Rows without a database item are always kept, and the rest only if the
                        // load filter accepts their item. A progress event is fired for every role
                        // info, accepted or not.
                        if (roleInfo.getNode() == null || filter.accept(roleInfo.getNode())) {

                            rows.add(new RoleInfoRow(roleInfo));
                        }
                        responseHandler.fireOperationProgressEvent(projectNode, getClass().getName(), 1);
                    }
                }
                return rows;
            }

            /**
             * Requests all role information needed for the underlying operation.
             *
             * @param responseHandler The response handler to use during the command executing.
             * @param projectNode The project node from which to get the role infos.
             * @return The list of roles and their assignments to users.
             * @throws CommandFailedException If requesting the roles failed.
             * @throws OperationVetoException If requesting the roles failed.
             */
            public List<GetRolesCommand.RoleInfo> getRoleInfos(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {

                List<GetRolesCommand.RoleInfo> roleInfos;
                // The mode is read here, at run time in the background. Default mode requests all
                // roles through AvGetRolesCommand. Special mode lists special public folder
                // assignments; entries that are SpecialAccessRoleInfo objects get their own role
                // label in RoleInfoRow and their own removal path in RemoveRoleAction. Any other
                // mode throws IllegalArgumentException.
                if (currentOperationMode == OperationMode.DEFAULT_ROLE_ASSIGNMENT) {
                    GetRolesCommand getRolesCommand = AvGetRolesCommand.create();
                    getRolesCommand.setRequestAllRoles(true);

                    roleInfos = getRolesCommand.execute(responseHandler, projectNode);
                } else if (currentOperationMode == OperationMode.SPECIAL_FOLDER_ASSIGNMENT) {
                    EnumSpecialPublicFoldersCommand command = EnumSpecialPublicFoldersCommand.create();
                    roleInfos = (List) command.execute(responseHandler, projectNode);
                } else {
                    throw new IllegalArgumentException("invalid operation mode");
                }

                return roleInfos;
            }

            /**
             * Caches the loaded roles and updates the roles table.
             */
            @Override
            public void finished() {

                if (isCurrentWorker(LOAD_ROLES_KEY, this)) {

                    // The result is stored even when it came from the cache, which just puts the
                    // same list back. The table is then re-filtered against the current selection.
                    putUnfilteredList(projectNode, (List<RoleInfoRow>) get());
                    updateRolesTableModel();
                }
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: AssignmentModel
        ///////////////////////////////////////////////////////////////////////
        /**
         * Stores the selected database item, user and role and notifies listeners of changes.
         */
        private class AssignmentModel {
            /**
             * Holds the model's change listeners; fireChangeEvent notifies them.
             */
            private final EventListenerList changeListenerList = new EventListenerList();
            /**
             * One ChangeEvent is created on the first fire and reused for every later
             * notification.
             */
            private ChangeEvent changeEvent;

            private DbNode node;
            private UserBaseNode userNode;
            private RoleNode roleNode;

            public AssignmentModel() {
            }

            public void addChangeListener(ChangeListener l) {
                changeListenerList.add(ChangeListener.class, l);
            }

            public void removeChangeListener(ChangeListener l) {
                changeListenerList.remove(ChangeListener.class, l);
            }

            protected void fireChangeEvent() {

                final Object[] listeners = changeListenerList.getListenerList();

                // EventListenerList keeps class and listener pairs in one flat array, so the loop
                // steps by two from the end: listeners[i] is the class and listeners[i + 1] the
                // listener. The last registered listener is notified first. For example, with the
                // five listeners of this screen the array has 10 entries and i runs 8, 6, 4, 2, 0.
                for (int i = listeners.length - 2; i >= 0; i -= 2) {

                    if (listeners[i] == ChangeListener.class) {

                        if (changeEvent == null) {
                            changeEvent = new ChangeEvent(this);
                        }
                        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                    }
                }
            }

            /**
             * Each setter fires even if the value did not change, so selecting the same item again
             * still restarts filtering.
             */
            public void setNode(DbNode node) {
                this.node = node;
                fireChangeEvent();
            }

            public DbNode getNode() {
                return node;
            }

            public void setRoleNode(RoleNode roleNode) {
                this.roleNode = roleNode;
                fireChangeEvent();
            }

            public RoleNode getRoleNode() {
                return roleNode;
            }

            public void setUserNode(UserBaseNode userNode) {
                this.userNode = userNode;
                fireChangeEvent();
            }

            public UserBaseNode getUserNode() {
                return userNode;
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: RoleActionsPopupBuilder
        ///////////////////////////////////////////////////////////////////////
        /**
         * PopupBuilder for setting roles to selected items in the table.
         */
        private class RoleActionsPopupBuilder extends DynamicPopupBuilder {

            /**
             * Two menu sections: ACTIONS holds the remove action and the role submenu, ROLES holds
             * the role actions inside that submenu.
             */
            private final SectionId ROLES = SectionId.valueOf("roles");
            private final SectionId ACTIONS = SectionId.valueOf("action");
            /**
             * One action per assignable role, fixed at construction; updateSelection initializes
             * and enables them all together.
             */
            private final List<WorkgroupRoleAction> actions;
            /**
             * The menu tree is built lazily on the first popup request and then reused.
             */
            protected MenuCreator root = null;

            private RoleActionsPopupBuilder() {

                List<WorkgroupRoleAction> temp = new ArrayList<WorkgroupRoleAction>();

                // One action is created per ROLE_NAMES entry, plus one for NOACCESSROLE. If
                // NOACCESSROLE's name cannot be read, the failure is logged and the menu simply
                // lacks that entry.
                for (String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {
                    WorkgroupRoleAction action = new PopupWorkgroupRoleAction(roleName);
                    temp.add(action);
                }
                try {
                    WorkgroupRoleAction action = new PopupWorkgroupRoleAction(AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName());
                    temp.add(action);
                } catch (CommandFailedException e) {
                    Log.write(e);
                }

                actions = Collections.unmodifiableList(temp);
            }

            public MenuCreator getPopupMenu(InputEvent event) {
                // The menu is built on the first request; a build failure is logged rather than
                // thrown into the popup code.
                if (root == null) {
                    try {
                        createMenu();
                    } catch (CommandFailedException e) {
                        Log.write(e);
                    }
                }
                return root;
            }

            @Override
            public DynamicPopupBuilder createMenu() throws CommandFailedException {
                // Builds the menu only once: the remove action first, then a localized "set role"
                // submenu containing every role action.
                if (root == null) {
                    root = new MenuCreator();
                    root.append(ACTIONS, removeRoleAction);
                    MenuCreator rolesActionSection = root.createSubMenu(ACTIONS, new ResourceKey("",
                            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.ctxMenu.setRole")));
                    for (WorkgroupRoleAction action : actions) {
                        rolesActionSection.append(ROLES, action);
                    }
                }
                return this;
            }

            public void updateSelection() {

                // The selection is read here, when the call is made, and passed into the job as
                // final values, so the job works on that selection.
                boolean isInheritedRowSelected = ManageRolesScreen.this.isInheritedRowSelected();
                final List selectedNodes = getSingleObjectTableRowSources();
                Job job = new Job() {

                    public void run() {

                        // For example, exactly one selected row bound to a database item, with a
                        // role and no inherited row selected, enables every action, each
                        // initialized with that item, its user and the selection. Two rows, a row
                        // without a role, or any inherited row disables them all without init. An
                        // init failure is logged and shown, and the remaining actions are not
                        // updated.
                        RoleInfo roleInfo = (selectedNodes.size() == 1 ? (RoleInfo) selectedNodes.get(0) : null);
                        // enable role actions when exactly one non-inherited role is selected
                        boolean enableActions = roleInfo != null &&
                                roleInfo.getRole() != null &&
                                isInheritedRowSelected == false;

                        try {
                            for (WorkgroupRoleAction action : actions) {
                                if (enableActions) {
                                    // set all affected role table rows to the action and then enable it.
                                    action.init(Collections.singletonList(roleInfo.getNode()),
                                            roleInfo.getUser(),
                                            selectedNodes);
                                }
                                action.setEnabled(enableActions);
                            }
                        } catch (CommandFailedException e) {
                            Log.write(e);
                            ShowMessageDialogInvoker.handleException(e);
                        }
                    }
                };
                job.start();
            }

            ///////////////////////////////////////////////////////////////////////
            //  Inner class definition: PopupWorkgroupRoleAction
            ///////////////////////////////////////////////////////////////////////

            private class PopupWorkgroupRoleAction extends WorkgroupRoleAction {
                private static final long serialVersionUID = 1L;

                private PopupWorkgroupRoleAction(String s) {
                    super(s);
                }

                /**
                 * A command failure is logged and shown, while a veto is only logged. Either way
                 * the roles are reloaded afterwards, bypassing the cache without a flush, through
                 * SwingTask.invokeLater.
                 */
                @Override
                protected void applyRoles(List theNodeUserList, boolean modification) {
                    try {
                        super.applyRoles(theNodeUserList, modification);
                    } catch (CommandFailedException e) {
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException(e);
                    } catch (OperationVetoException e) {
                        Log.write(e);
                    }
                    SwingTask.invokeLater(new Runnable() {

                        public void run() {
                            // reload the roles after the change
                            updateRoles(true, false);
                        }
                    });
                }
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: RoleInfoGroupableTableNodeRenderer
        ///////////////////////////////////////////////////////////////////////

        /**
         * GroupableTable cell renderer which displays the icons of the users and user-groups
         * column and its row column.
         */
        private class RoleInfoGroupableTableNodeRenderer extends DefaultGroupableTableCellRenderer {

            public RoleInfoGroupableTableNodeRenderer() {
            }

            /**
             * Disables all rows which cannot be manipulated, e.g., inherited roles.
             */
            @Override
            protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable, GroupableTableModelRow rowObject, Object value, boolean isSelected, boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup) {
                // Every cell value is a NodeProxy or null, because RolesTableModel returns the
                // proxies of RoleInfoRow for its visible columns.
                Component c = super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus, row, column, isExpanded, isLeaf, columnGroup);
                NodeProxy nodeProxy = (NodeProxy) value;
                if (c instanceof JLabel) {
                    JLabel label = (JLabel) c;
                    String text = "";
                    Icon icon = null;
                    boolean enabled = true;

                    if (nodeProxy != null) {
                        text = nodeProxy.getDisplayName();
                        icon = nodeProxy.getIcon();
                    }

                    if (isLeaf == false) {
                        // group node: display group name and group icon
                        if (columnGroup == rowObject) {
                            // On a group row, only the cell of the column that the group belongs
                            // to gets text, through getGroupText; every other cell of that row
                            // stays blank.
                            text = getGroupText(text, columnGroup);
                        } else {
                            // everything but the field where the group name is displayed should be empty.
                            text = "";
                            icon = null;
                        }
                    } else {

                        // On a leaf row, the whole RoleInfoRow is fetched through
                        // ROLE_INFO_COLUMN; the row is drawn enabled only when it exists and is
                        // not inherited.
                        RoleInfoRow roleInfoRow = (RoleInfoRow) groupableTable.getValueAt(row, RolesTableModel.ROLE_INFO_COLUMN);

                        // leaf row: inherited roles are shown disabled
                        enabled = roleInfoRow != null && !roleInfoRow.isInherited();
                    }

                    label.setText(text);
                    label.setIcon(null);
                    boolean setEnableState = true;

                    // for disabled rows, set image icons only once their loading has started
                    if (icon instanceof ImageIcon) {
                        ImageIcon imageIcon = (ImageIcon) icon;
                        setEnableState = imageIcon.getImageLoadStatus() > 0;
                    }

                    if (enabled || setEnableState) {

                        label.setIcon(icon);
                        label.setEnabled(enabled);
                    }
                }
                return c;
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: GroupedTableSelectionListener
        ///////////////////////////////////////////////////////////////////////
        private class GroupedTableSelectionListener implements ListSelectionListener {

            /**
             * Base listener that reacts to every selection event, including adjusting ones;
             * initComponents subclasses it to skip those.
             */
            public void valueChanged(ListSelectionEvent e) {
                removeRoleAction.updateEnabled();
                roleActionsPopupBuilder.updateSelection();
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: AddRoleAction
        ///////////////////////////////////////////////////////////////////////
        private class AddRoleAction extends AbstractAction {

            protected AddRoleAction() {
                super(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.setRole.Tooltip"),
                        UIManager.getIcon("admin.ICON_SET_ROLE"));

                putValue(SHORT_DESCRIPTION,
                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.setRole.Tooltip"));
            }

            public void actionPerformed(ActionEvent e) {
                // The three selections are captured on the event thread when the button is
                // pressed, so later selection changes do not affect the running grant.
                final DbNode node = assignmentModel.getNode();
                final UserBaseNode userNode = assignmentModel.getUserNode();
                final RoleNode roleNode = assignmentModel.getRoleNode();

                String key = "AddRoleWorker";
                startWorker(key, new AdminSwingWorker(ManageRolesMenuItem.this, ManageRolesScreen.this) {

                    @Override
                    protected Object construct(final ResponseHandler responseHandler) throws Exception {

                        // Grants the role through RolesPanel.applyRolesImmediate with GRANT, using
                        // this worker's response handler for progress.
                        RolesPanel.applyRolesImmediate(ManageRolesScreen.this, responseHandler, node, userNode, roleNode, RoleModificationCommand.GRANT);
                        return null;
                    }

                    @Override
                    public void finished() {
                        // After a current grant, the roles are reloaded bypassing the cache
                        // without a flush, so the new assignment appears in the table.
                        if (isCurrentWorker(key, this)) {
                            // update the roles table
                            updateRoles(true, false);
                        }
                    }
                });
            }
        }

        private boolean isInheritedRowSelected() {
            // Uses the table's view rows and ROLE_INFO_COLUMN, skipping rows that have no
            // RoleInfoRow. One inherited row anywhere in the selection is enough: selecting three
            // rows of which one is inherited returns true, which disables the remove and popup
            // role actions.
            int[] rows = rolesTable.getSelectedRows();
            for (int i = 0; rows != null && i < rows.length; i++) {
                int rowIndex = rows[i];
                RoleInfoRow row = (RoleInfoRow) rolesTable.getValueAt(rowIndex, RolesTableModel.ROLE_INFO_COLUMN);
                if (row != null && row.isInherited()) {
                    return true;
                }
            }
            return false;
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: RefreshAction
        ///////////////////////////////////////////////////////////////////////
        private class RefreshAction extends AbstractAction {

            protected RefreshAction() {
                super(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.DeleteUserScreen.refreshButton"),
                        UIManager.getIcon("admin.ICON_REFRESH_ROLE"));

                putValue(SHORT_DESCRIPTION,
                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.UserManagementMenuItem.RefreshButton.Tooltip"));
            }

            public void actionPerformed(ActionEvent e) {
                // Refresh uses both flags: the project's properties are flushed, then its roles
                // are reloaded bypassing the cache.
                updateRoles(true, true);
            }
        }

        ///////////////////////////////////////////////////////////////////////
        //  Inner class definition: RemoveRoleAction
        ///////////////////////////////////////////////////////////////////////
        private class RemoveRoleAction extends AbstractAction {

            protected RemoveRoleAction() {

                super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.RemoveRoleAction.name"),
                        UIManager.getIcon("admin.ICON_REMOVE_ROLE"));

                putValue(SHORT_DESCRIPTION,
                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.removeRole.Tooltip"));
            }

            /**
             * Disabled with no selection, and also when any selected row is inherited, because
             * inherited rows cannot be removed here.
             */
            protected void updateEnabled() {
                if (rolesTable.getSelectedRow() < 0) {
                    // when no row is selected this action has to be disabled
                    setEnabled(false);
                    return;
                }
                setEnabled(!isInheritedRowSelected());
            }

            public void actionPerformed(ActionEvent event) {

                // The rows to remove and the server node are captured before the worker starts;
                // getSingleObjectTableRowSources skips rows without a database item, so those are
                // never removed here.
                final List<GetRolesCommand.RoleInfo> roleInfos = ManageRolesScreen.this.getSingleObjectTableRowSources();
                final ServerNode serverNode = getAdministrationModel().getServerNode();

                // The instance initializer runs when the worker is constructed, on the calling
                // thread, so the table selection is already cleared before the background work
                // starts. That clearing fires the table's selection listener, which disables the
                // actions. The worker is started directly with start, not through startWorker.
                AvidSwingWorker worker = new AvidSwingWorker() {

                    {
                        // clear the selection before the roles change
                        rolesTable.setSelectedNodes(Collections.emptyList());
                    }

                    @Override
                    public Object construct() throws Exception {

                        // A separate response handler with a progress monitor over this screen
                        // reports the removal progress.
                        ResponseHandler responseHandler = new ResponseHandler();
                        responseHandler.addOperationListener(new ProgressMonitorOperationListener(
                                ManageRolesScreen.this,
                                AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.retrieveMessage")));
                        try {
                            // remove selected roles
                            for (GetRolesCommand.RoleInfo roleInfo : roleInfos) {
                                // Removals run one at a time; the first failure aborts the rest
                                // and skips the sync. The finally block still ends the progress
                                // operation.
                                executeRemove(responseHandler, serverNode, roleInfo);
                            }
                            // refresh from ccs server
                            SyncWithCCSCommand syncWithCCSCommand = SyncWithCCSCommand.create("SyncAuthorization");
                            // After the removals, SyncWithCCSCommand with "SyncAuthorization" is
                            // run on each child of the server node.
                            serverNode.children().foreach(responseHandler, (Command) syncWithCCSCommand);
                        } finally {
                            responseHandler.fireOperationEvent(null, null, false);
                        }

                        return null;
                    }

                    @Override
                    public void finished() {
                        // Reloads the roles bypassing the cache, so the table reflects the
                        // removals.
                        updateRoles(true, false);
                    }
                };

                worker.start();
            }

            private void executeRemove(ResponseHandler responseHandler, ServerNode serverNode, GetRolesCommand.RoleInfo roleInfo) throws CommandFailedException, OperationVetoException {
                // The instanceof test comes first; for a null roleInfo it is false, so null falls
                // through to the AssertionError branch.
                if ((Object) roleInfo instanceof EnumSpecialPublicFoldersCommand.SpecialAccessRoleInfo) {
                    executeRemoveSpecialFolderAssignment(responseHandler, roleInfo);
                } else if (roleInfo == null) {
                    throw new AssertionError("invalid RoleInfo object given.");
                } else {
                    executeRemoveGeneralRole(responseHandler, serverNode, roleInfo);
                }
            }

            private void executeRemoveSpecialFolderAssignment(ResponseHandler responseHandler, GetRolesCommand.RoleInfo roleInfo) throws CommandFailedException, OperationVetoException {
                // A special folder assignment is removed with a command created for the user and
                // executed on the folder node.
                RemoveSpecialPublicFolderCommand removeCommand = RemoveSpecialPublicFolderCommand.create(roleInfo.getUser());
                removeCommand.execute(responseHandler, roleInfo.getNode());
            }

            private void executeRemoveGeneralRole(ResponseHandler responseHandler, ServerNode serverNode, GetRolesCommand.RoleInfo roleInfo) throws CommandFailedException, OperationVetoException {
                RoleModificationCommand command;
                DbNode targetNode;
                // A role without a database item is a role on the user itself. The user is looked
                // up by name in the central project, and an AssertionError is thrown if it is
                // missing; the role is then removed from that user node. A role with an item is
                // removed from that item for the row's user.
                if (roleInfo.getNode() == null) {
                    String user = roleInfo.getUser().getName();
                    ProjectNode ccsProjectNode = serverNode.getCentralProjectNode();
                    GetUsersCommand usersCmd = GetUsersCommand.create();
                    usersCmd.setUserName(user);
                    targetNode = usersCmd.executeGetSingleUser(responseHandler, ccsProjectNode);
                    if (targetNode == null) {
                        throw new AssertionError("Could not find " + user + " on the ccs project.");
                    }
                    command = AvModifyRoleOnUserCommand.create(roleInfo.getRole(), RoleModificationCommand.REMOVE);
                } else {
                    targetNode = roleInfo.getNode();
                    command = AvModifyRoleOnDbItemCommand.create(roleInfo.getRole(), roleInfo.getUser(), RoleModificationCommand.REMOVE);
                }
                command.execute(responseHandler, targetNode);
            }


        }
        //</editor-fold>
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: VirtualRoleNode
    ///////////////////////////////////////////////////////////////////////////
    private static class VirtualRoleNode extends VirtualNode {

        /**
         * The display name given at construction; getName and getDisplayName both return it.
         */
        private final String localizedName;

        public VirtualRoleNode(String localizedName) {
            this.localizedName = localizedName;
        }

        /**
         * Has no children, so the node is always a leaf.
         */
        public Children children() {
            return Children.EMPTY_CHILDREN;
        }

        public String getName() {
            return localizedName;
        }

        public String getDisplayName() {
            return getName();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: RolesTableModel
    ///////////////////////////////////////////////////////////////////////////
    private static class RolesTableModel extends AbstractTableModel implements NodeEnabledTableModel {

        /**
         * A sentinel column index: getValueAt returns the whole RoleInfoRow for it, which the
         * renderer and isInheritedRowSelected read. The visible columns 0 to 2 come from
         * RoleInfoRow.getValue.
         */
        public static final int ROLE_INFO_COLUMN = -2;

        /**
         * The column count and names come from this localized string array, so its length must
         * match the three values of RoleInfoRow.getValue.
         */
        private String[] tableHeaders = Localizations.getStrings(AdminLocalization.getInstance(),
                "net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.tableHeaders");
        private List<RoleInfoRow> rows = new ArrayList<RoleInfoRow>();

        public RolesTableModel() {
        }

        /**
         * Clears the old rows, then copies the given list, so later changes to the caller's list
         * do not reach the table. Insertion is reported for the new range and the structure is
         * refreshed; for example, 4 new rows report rows 0 to 3 as inserted.
         */
        public void addAll(List<RoleInfoRow> rows) {
            removeAll();
            this.rows = new ArrayList<RoleInfoRow>(rows);
            fireTableRowsInserted(0, rows.size() - 1);
            fireTableStructureChanged();
        }

        /**
         * Deletion is reported for the old range; for example, clearing 4 rows reports rows 0 to 3
         * as deleted.
         */
        public void removeAll() {
            if (rows != null) {
                int toDelete = rows.size();
                rows.clear();
                fireTableRowsDeleted(0, toDelete - 1);
            }
        }

        public void addRow(RoleInfoRow row) {

            int size = rows.size();
            rows.add(row);
            fireTableRowsInserted(size, size);
        }

        public int getColumnCount() {
            return tableHeaders.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public Object getRow(int row) {
            return rows.get(row);
        }

        public Object getValueAt(int row, int col) {
            RoleInfoRow role = rows.get(row);
            if (col == ROLE_INFO_COLUMN) {
                return role;
            }
            return role.getValue(col);
        }

        @Override
        public String getColumnName(int i) {
            return tableHeaders[i];
        }

        /**
         * Returns the database item of the row from its column 0 proxy; for a role without a
         * database item this is null.
         */
        public Node getNodeForRow(int row) {
            return ((NodeProxy) rows.get(row).getValue(0)).getNode();
        }

        public NodeProducer getNodeProducer() {
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: RoleInfoRow
    ///////////////////////////////////////////////////////////////////////////
    private static class RoleInfoRow {

        private final RoleInfo roleInfo;
        private final NodeProxy nodeProxy;
        private final NodeProxy userProxy;
        private final NodeProxy roleProxy;

        /**
         * <code>true</code>, if this row represents a role inherited from parent Nodes in
         * this Avid Workgroup folderstructure.
         */
        private boolean inherited;

        /**
         * All three proxies are built at once; the role proxy is flagged when the info is a
         * SpecialAccessRoleInfo, so a missing role shows the special access folder label.
         */
        protected RoleInfoRow(GetRolesCommand.RoleInfo roleInfo) throws CommandFailedException {
            this(roleInfo, new NodeProxy(roleInfo.getNode()),
                    new NodeProxy(roleInfo.getUser()),
                    new NodeProxy(roleInfo.getRole(), (Object) roleInfo instanceof EnumSpecialPublicFoldersCommand.SpecialAccessRoleInfo));
        }

        private RoleInfoRow(
                GetRolesCommand.RoleInfo roleInfo,
                NodeProxy nodeProxy,
                NodeProxy userProxy,
                NodeProxy roleProxy) {

            // Every field is required. A null proxy would make getValue return null and break the
            // comparators and renderer that expect a NodeProxy.
            if (roleInfo == null) {
                throw new NullPointerException("roleInfo");
            }
            if (nodeProxy == null) {
                throw new NullPointerException("nodeProxy");
            }
            if (userProxy == null) {
                throw new NullPointerException("userProxy");
            }
            if (roleProxy == null) {
                throw new NullPointerException("roleProxy");
            }
            this.roleInfo = roleInfo;
            this.nodeProxy = nodeProxy;
            this.userProxy = userProxy;
            this.roleProxy = roleProxy;
        }

        /**
         * The copy shares the RoleInfo and proxies; only the inherited flag is its own and starts
         * false.
         */
        public RoleInfoRow copy() {
            return new RoleInfoRow(roleInfo, nodeProxy, userProxy, roleProxy);
        }

        /**
         * Column 0 is the database item, 1 the user and 2 the role. Any other index yields null.
         */
        public Object getValue(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return nodeProxy;
                case 1:
                    return userProxy;
                case 2:
                    return roleProxy;
            }
            return null;
        }

        public RoleInfo getRoleInfo() {
            return roleInfo;
        }

        public boolean isInherited() {
            return inherited;
        }

        public void setInherited(boolean inherited) {
            this.inherited = inherited;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: NodeProxy
    ///////////////////////////////////////////////////////////////////////////
    private static class NodeProxy {

        private final Node node;
        private final Icon icon;
        private final String displayName;

        public NodeProxy(Node node) throws CommandFailedException {
            this(node, false);
        }

        /**
         * The icon and display name are computed once here, so rendering and sorting never run
         * commands. A null node gets no icon and one of two localized labels: the special access
         * folder role name if flagged, otherwise the label used for roles without a database item.
         */
        public NodeProxy(Node node, boolean specialAccessFolderRole) throws CommandFailedException {
            this.node = node;

            if (node != null) {
                this.icon = IconFactory.getInstance().getIcon(node);
                this.displayName = getDisplayName(node);
            } else if (specialAccessFolderRole) {
                this.icon = null;
                this.displayName = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.SpecialAccessFolder.RoleName");
            } else {
                this.icon = null;
                this.displayName = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesMenuItem.globalRule");
            }
        }

        private String getDisplayName(Node node) throws CommandFailedException {
            try {
                return new AbstractVisitorCommand<String>() {

                    public void visitUser(UserNode node) throws CommandFailedException {
                        setResult(node.getDisplayName());
                    }

                    public void visitUserGroup(UserGroupNode node) throws CommandFailedException {

                        // For example, if path is "/S/Editors/" and S is the system folder's name,
                        // the prefix "/S/" is cut off and then the trailing slash, leaving
                        // "Editors".
                        String path = node.getDbPath();
                        String pathSeparator = "/";

                        // The prefix is the string form of FOLDER_SYSTEM between slashes; paths
                        // outside that folder keep their leading part.
                        String system = "/" + ProjectNode.FolderType.FOLDER_SYSTEM + "/";
                        // strip the system folder prefix
                        if (path.startsWith(system)) {
                            path = path.substring(system.length());
                        }
                        // lets cut off the section separator at end
                        if (path.endsWith("/")) {
                            // pathSeparator has length one, so exactly one trailing slash is
                            // removed.
                            path = path.substring(0, path.length() - pathSeparator.length());
                        }

                        setResult(path);
                    }

                    public void visitRole(RoleNode node) throws CommandFailedException {
                        setResult(node.getDisplayName());
                    }

                    // Database items are shown by their db path attribute rather than their plain
                    // name.
                    public void visitDbItem(DbNode node) throws CommandFailedException {
                        setResult(DisplayDbPathAttribute.getDbPathInstance().get(node));
                    }

                    // Any other node type is not expected in a role row and throws
                    // IllegalArgumentException with a localized message naming the node.
                    public void visitNode(Node node) {
                        throw new IllegalArgumentException(
                            AdminLocalization.getInstance().formatMessage(
                                "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.getDisplayName.errorMessage.unexpectedNodeType",
                                new Object[]{node}));
                    }
                }.execute(new ResponseHandler(), node);
            }catch (OperationVetoException e) {
                // A veto is rethrown as an AssertionError, so only CommandFailedException leaves
                // this method as a checked exception.
                throw new AssertionError(e);
            }
        }

        public Icon getIcon() {
            return icon;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Node getNode() {
            return node;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: DefaultNodeProxyComparator
    ///////////////////////////////////////////////////////////////////////////
    private static class DefaultNodeProxyComparator implements Comparator<NodeProxy> {

        /**
         * Null sorts last. For example, comparing null with any proxy returns 1, so rows with a
         * missing cell move to the end. Otherwise display names are compared ignoring case.
         */
        public int compare(NodeProxy o1, NodeProxy o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            String n1 = o1.getDisplayName();
            String n2 = o2.getDisplayName();

            return n1.compareToIgnoreCase(n2);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Inner class definition: RoleDisplayNameComparator
    ///////////////////////////////////////////////////////////////////////////
    private static class RoleDisplayNameComparator implements Comparator<String> {

        private final List<String> roleDisplayNames;

        public RoleDisplayNameComparator(List<String> roleDisplayNames) {
            this.roleDisplayNames = roleDisplayNames;
        }

        /**
         * Orders strings by their position in roleDisplayNames, with null last. For example, with
         * the list [A, B, C], compare("C", "A") finds indices 2 and 0 and returns 1.
         */
        public int compare(String s1, String s2) {
            if (s1 == null && s2 == null) {
                return 0;
            }
            if (s1 == null) {
                return 1;
            }
            if (s2 == null) {
                return -1;
            }

            int n1 = getIndex(s1);
            int n2 = getIndex(s2);

            if (n1 < n2) {
                return -1;
            } else if (n1 > n2) {
                return 1;
            } else {
                return 0;
            }
        }

        private int getIndex(String name) {
            // indexOf finds the first match, so duplicate display names share the earlier
            // position. A name not in the list throws IllegalArgumentException with a localized
            // message.
            int index = roleDisplayNames.indexOf(name);
            if (index == -1) {
                throw new IllegalArgumentException(
                    AdminLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem.getIndex.errorMessage.unknownRole",
                        new Object[]{name}));
            }
            return index;
        }
    }

    private static final class OperationMode {

        /**
         * Declared before the constants: static initializers run in text order, so the list must
         * exist before each constant's constructor adds itself to it.
         */
        private static List<OperationMode> modes = new ArrayList<OperationMode>();

        public static final OperationMode DEFAULT_ROLE_ASSIGNMENT = new OperationMode(
            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.OperationMode.RoleAssignment.Name"),
            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.OperationMode.RoleAssignment.Description"),
            true
        );

        public static final OperationMode SPECIAL_FOLDER_ASSIGNMENT = new OperationMode(
            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.OperationMode.SpecialAccessFolders.Name"),
            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.ManageRolesScreen.OperationMode.SpecialAccessFolders.Description"),
            false
        );
        private final String name;
        private final String description;
        private final boolean isDefault;

        private OperationMode(String name, String description, boolean isDefault) {
            this.name = name;
            this.description = description;
            this.isDefault = isDefault;

            // Registers every mode at construction, so getAllOperationModi lists them in
            // declaration order.
            modes.add(this);
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isDefault() {
            return isDefault;
        }

        /**
         * Returns an unmodifiable view, so callers cannot add or remove modes.
         */
        public static List getAllOperationModi() {
            return Collections.unmodifiableList(modes);
        }
    }
}
