package net.lorrerel.GUI.admin.project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AbstractProjectScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.server.ConnectionStatisticsTable;
import net.lorrerel.GUI.admin.server.ObjectStatisticsTable;
import net.lorrerel.GUI.admin.util.AdminExecutorServices;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.DatabaseStatistics;
import net.lorrerel.JXDK.commands.DatabaseStatisticsCommand;
import net.lorrerel.JXDK.commands.GetLockStateCommand;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.commands.ProjectInfo;
import net.lorrerel.JXDK.commands.ProjectInfoCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.StringUtilities;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * The screen of the <CODE>ViewProjectInfoMenuItem</CODE>.
 *
 * @see
 *    net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem
 */
public class ProjectInfoScreen extends AbstractProjectScreen {
    private static final Font headerLabelFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

    /**
     * The menu item.
     */
    private ViewProjectInfoMenuItem menuItem;

    /**
     * Root panel.
     */
    private JPanel rootPanel;

    /**
     * Tabbed panel which contains different stats panels stacked each to other.
     */
    private JTabbedPane tabbedPane;

    /**
     * Connection info panel with the connection statistics table.
     */
    private JPanel connectionInfoPanel;

    /**
     * Object info panel with the object statistics table.
     */
    private ObjectStatisticsPanel objectInfoPanel;

    /**
     * Sizes statistics panel with the sizes/pages statistics table.
     */
    private SizeStatisticsPanel sizeStatsPanel;

    /**
     * Deletion statistics panel with the deletion statistics tables.
     */
    private DeletionStatisticsPanel deletionStatsPanel;

    /**
     * Commands statistics panel with the commands statistics tables.
     */
    private CommandStatisticsPanel commandStatsPanel;

    /**
     * The database start time.
     */
    private JTextField serverStartTime;

    /**
     * The project name.
     */
    private JTextField mName;

    /**
     * The project description.
     */
    private JTextField mDescription;

    /**
     * The project database path.
     */
    private JTextField databasePath;

    /**
     * The project assets path.
     */
    private JTextField assetPath;

    /**
     * If this button is pressed, the connection statitstics table is refreshed.
     */
    private JButton mRefreshButton;

    /**
     * Table with statistics of the project connections.
     */
    private ConnectionStatisticsTable mConnectionStatisticsTable;

    /**
     * The server node.
     */
    private ServerNode serverNode;

    /**
     * The project node.
     */
    private ProjectNode projectNode;

    /**
     * State object that holds data update specific data like timestamps.
     */
    private DatabaseStatisticsState state;

    /**
     * Updates the stats tables after the time
     * set in configuration file with the key
     * <B>net.lorrerel.GUI.admin.project.ProjectInfoScreen.databaseStatisticsUpdateInterval</B>.
     */
    private StatisticsUpdater statsUpdater;

    /**
     * Constructor.
     *
     * @param menuItem The menu item.
     */
    public ProjectInfoScreen(ViewProjectInfoMenuItem menuItem) {
        this.menuItem = menuItem;
        setProjectLoginEnabled(true);
        statsUpdater = new StatisticsUpdater();
        initComponents();
    }

    /**
     * Get the associated <CODE>ViewProjectInfoMenuItem</CODE>.
     *
     * @return The <CODE>ViewProjectInfoMenuItem</CODE>.
     */
    public ViewProjectInfoMenuItem getMenuItem() {
        return menuItem;
    }

    /**
     * Lay out the screen.
     */
    private void initComponents() {
        // Create root panel and set the grid bag layout.
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridBagLayout());

        // Create the so called tabbed pane.
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1.0;
        gc.weighty = 0.0;

        // Add the database general info panel to the root panel.
        rootPanel.add(createDatabaseInfo(), gc);

        // Add the size stats panel only if the server supports the DATABASE_STAT_CAPABLE capability.
        if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
            sizeStatsPanel = new SizeStatisticsPanel(this);
            tabbedPane.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.headerLabelText"), sizeStatsPanel);
        }

        // Add the deletion stats panel only if the server supports the DATABASE_STAT_CAPABLE capability.
        if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
            deletionStatsPanel = new DeletionStatisticsPanel(this);
            tabbedPane.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.headerLabelText"), deletionStatsPanel);
        }

        // Add the command stats panel only if the server supports the DATABASE_STAT_CAPABLE capability.
        if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
            commandStatsPanel = new CommandStatisticsPanel(this);
            tabbedPane.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.headerLabelText"), commandStatsPanel);
        }

        // Alway add an object info panel.
        objectInfoPanel = new ObjectStatisticsPanel(this);
        tabbedPane.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ObjectStatisticsScreen.headerLabelText"), objectInfoPanel);

        // Alway add a connection info panel.
        connectionInfoPanel = createConnectionInfoPanel();
        tabbedPane.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.headerUserInfoTableText"), connectionInfoPanel);

        // Add the tabbed pane to the root panel.
        gc.weighty = 1.0;
        rootPanel.add(tabbedPane, gc);

        setView(rootPanel);
    }

    /**
     * Assemble the general project database info panel.
     *
     * @return The general project database info panel.
     */
    private JPanel createDatabaseInfo() {
        // This method assigns the connectionInfoPanel field too. initComponents must call it
        // before createConnectionInfoPanel, which then replaces the field with the tab panel.
        connectionInfoPanel = new JPanel(new GridBagLayout());
        connectionInfoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.headerLabelText")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
            serverStartTime = addProperty(connectionInfoPanel, "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.serverStartTimeLabelText");
        }
        mName = addProperty(connectionInfoPanel, "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.nameLabelText");
        mDescription = addProperty(connectionInfoPanel, "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.descriptionLabelText");
        databasePath = addProperty(connectionInfoPanel, "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.databasePathText");
        assetPath = addProperty(connectionInfoPanel, "net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.assetPathText");

        return connectionInfoPanel;
    }

    /**
     * Assemble the connection info panel.
     *
     * @return The connection info panel.
     */
    private JPanel createConnectionInfoPanel() {
        JPanel statsPanel = new JPanel();
        statsPanel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;

        // Add the connection stats table to its own scroll pane.
        mConnectionStatisticsTable = new ConnectionStatisticsTable(this);
        statsPanel.add(new NXNScrollPane(mConnectionStatisticsTable), gc);

        gc = new GridBagConstraints();
        gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
        gc.gridwidth = GridBagConstraints.REMAINDER;

        // Add the refresh button.
        mRefreshButton = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.refreshButtonText"));
        mRefreshButton.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ViewProjectInfoMenuItem.refreshButtonToolTipText"));
        mRefreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Refresh the connection stats table.
                mConnectionStatisticsTable.refresh();
            }
        });
        statsPanel.add(mRefreshButton, gc);
        setDefaultButton(mRefreshButton);

        return statsPanel;
    }

    /**
     * Update the screen with the given project.
     *
     * @param project The project.
     */
    @Override
    public void updateView(ProjectNode project) {
        final ServerNode server = AdministrationModel.getInstance().getServerNode();
        final String key = "GetProjectInfoWorker";

        // Polling for the previous project is stopped before anything else, so no statistics for
        // the old project arrive after the switch.
        statsUpdater.stop();

        if (project != null) {
            mName.setText(project.getName());

            startWorker(key, new AdminSwingWorker<List<Object>>(menuItem.getDisplayName(), this, menuItem.getLargeIcon()) {
                @Override
                protected List<Object> construct(ResponseHandler responseHandler) throws Exception {
                    ProjectInfoCommand prInfoCmd = ProjectInfoCommand.create();
                    prInfoCmd.setProjectNode(project);
                    ProjectInfo info = prInfoCmd.executeProjectInfo(new ResponseHandler(), server);
                    String databaseFolderPath = info.getDatabaseLocation();
                    String location = removeProFile(info.getDataLocation());

                    GetLockStateCommand cmd = GetLockStateCommand.create();
                    cmd.setProjectNode(project);
                    LockState ls = cmd.executeGetLockState(new ResponseHandler(), server);

                    boolean locked = ls != null && ls.isLocked();
                    List<Object> results = new ArrayList<Object>();
                    results.add(databaseFolderPath);
                    results.add(location);
                    results.add(locked);
                    results.add(project.getComment());
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                public void finished() {
                    // Only the most recent project info worker may write the fields. A slower
                    // result from an earlier selection is dropped.
                    if (isCurrentWorker(key, this)) {
                        List<Object> results = get();

                        // First result is the database folder path
                        databasePath.setText((String) results.get(0));

                        // Second result is the assets location
                        assetPath.setText((String) results.get(1));

                        // Fourth result is the projects description
                        mDescription.setText(results.get(3) + " ");
                        // Moving the caret to 0 shows the beginning of a long description instead
                        // of its end.
                        mDescription.setCaretPosition(0);

                        // update the connection statistics table
                        setDataSource(server, project);
                    }
                }
            });
        } else {
            // Clear the input fields
            mName.setText("");
            mDescription.setText("");
            databasePath.setText("");
            assetPath.setText("");

            // Clear the connection statistics table and the statistics panels.
            setDataSource(server, project);
        }
    }

    /**
     * Set the given server and project as data source of each statistics table.
     * Start the stasitics auto updater process if supported and a non null project is given.
     *
     * @param serverNode The server node.
     * @param projectNode The project node.
     */
    private void setDataSource(ServerNode serverNode, ProjectNode projectNode) {
        // Must run on the Swing event thread because it touches tables and panels directly.
        DebugUtilities.assertIsGuiThread();

        this.serverNode = serverNode;
        this.projectNode = projectNode;

        if (projectNode != null) {
            // Set the server node and the project node as data source and immediately reflect changes.
            mConnectionStatisticsTable.setDataSource(serverNode, projectNode);
            objectInfoPanel.setDataSource(serverNode, projectNode);
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                // Polling starts only for a real project on a server with database statistics.
                // Without the capability the extra tabs do not exist.
                statsUpdater.start();
            }
        } else {
            // Clear the connection stats table
            mConnectionStatisticsTable.setDataSource(serverNode, null);
            objectInfoPanel.setDataSource(serverNode, null);
            // A null state clears the start time and every statistics panel.
            updateStats(null);
        }
    }

    /**
     * Gets the project node.
     */
    protected ProjectNode getProjectNode() {
        return projectNode;
    }

    /**
     * Update the server start time and each statistics panel with the given state.
     *
     * @param state The statistics update data.
     */
    private void updateStats(DatabaseStatisticsState state) {
        this.state = state;

        // serverStartTime is null when the capability is absent, because createDatabaseInfo
        // creates the field only then.
        if (serverStartTime != null) {
            if (state != null) {
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                serverStartTime.setText(dateFormat.format(state.getStats().getEngineStartUpTime()));
            } else {
                serverStartTime.setText("");
            }
        }
        objectInfoPanel.updateStats(projectNode, state);
        if (sizeStatsPanel != null) {
            sizeStatsPanel.updateStats(projectNode, state);
        }
        if (deletionStatsPanel != null) {
            deletionStatsPanel.updateStats(projectNode, state);
        }
        if (commandStatsPanel != null) {
            commandStatsPanel.updateStats(projectNode, state);
        }
    }

    /**
     * Gets the database statistics object.
     */
    protected DatabaseStatisticsState getDatabaseStatistics() {
        return state;
    }

    /**
     * Convert slashes to backslashes and remove a trailing .pro file name.
     *
     * @param location The path that is cut
     * @return The cut path
     */
    private String removeProFile(String location) {
        // Slashes become backslashes, and a trailing .pro file name is cut at the last backslash.
        // For example, "D:/db/proj.pro" becomes "D:\db".
        location = StringUtilities.replaceAll(location, "/", '\\');
        if (location.endsWith(".pro")) {
            location = location.substring(0, location.lastIndexOf('\\'));
        }

        return location;
    }

    /**
     * Add a property to the given parent container.
     *
     * @param parent The parent container to add the property to.
     * @param labelKey The label string context key of the component.
     * @return The created value label component.
     */
    private static JTextField addProperty(Container parent, String labelKey) {
        JTextField valueLabel = new JTextField();
        valueLabel.setEditable(false);
        addProperty(parent, labelKey, valueLabel);
        return valueLabel;
    }

    /**
     * Add a property to the given parent container.
     *
     * @param parent The parent container to add the property to.
     * @param labelKey The label string context key of the component.
     * @param valueComp The component of the value.
     */
    private static void addProperty(Container parent, String labelKey, Component valueComp) {
        JLabel label = new JLabel(AdminLocalization.getInstance().getString(labelKey));
        addProperty(parent, label, valueComp);
    }

    /**
     * Simple helper method to add a property label and a value component to
     * the given parent container.
     *
     * @param parent The parent container to add the property to.
     * @param labelComp The component of the label.
     * @param valueComp The component of the value.
     */
    private static void addProperty(Container parent, Component labelComp, Component valueComp) {
        parent.add(labelComp, createLabelConstraints());
        parent.add(valueComp, createValueConstraints());
    }

    /**
     * Create layout constraints for the label.
     *
     * @return The layout constraints.
     */
    private static GridBagConstraints createLabelConstraints() {
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.insets = new Insets(4, 4, 4, 4);
        constrains.anchor = GridBagConstraints.EAST;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        return constrains;
    }

    /**
     * Create layout constraints for the value component.
     *
     * @return The layout constraints.
     */
    private static GridBagConstraints createValueConstraints() {
        GridBagConstraints constrains = new GridBagConstraints();
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.insets = new Insets(4, 4, 4, 4);
        constrains.anchor = GridBagConstraints.WEST;
        // REMAINDER ends the grid row after the value, so each label and value pair occupies one
        // row.
        constrains.gridwidth = GridBagConstraints.REMAINDER;
        constrains.fill = GridBagConstraints.HORIZONTAL;
        constrains.weightx = 1.0;
        return constrains;
    }

    /**
     * Return <CODE>false</CODE>.
     *
     * @return <CODE>false</CODE>
     */
    @Override
    public boolean useDefaultProject() {
        return false;
    }

    /**
     * Before remove the screen stop the statistics auto updater process
     * and cancel all running workers.
     */
    @Override
    public void removeNotify() {
        // Polling and workers are stopped before the screen leaves its container, so no update
        // reaches a detached screen.
        statsUpdater.stop();
        cancelAllWorkers();

        super.removeNotify();
    }

    /**
     * Panel that contains the object statistics table components.
     */
    private static class ObjectStatisticsPanel extends JPanel {
        /**
         * The US locale fixes the decimal separator to a dot. For example, 2.5 prints as "2.50"
         * with factorFormat.
         */
        private static final NumberFormat countFormat = new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US));
        private static final NumberFormat factorFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

        /**
         * The screen.
         */
        private ProjectInfoScreen screen;

        /**
         * The text field with the total objects count.
         */
        private JTextField totalObjectsField;

        /**
         * The text field with the mean object count per page.
         */
        private JTextField objectsPerPageField;

        /**
         * The table with all object statistics.
         */
        private ObjectStatisticsTable objectStatisticsTable;

        /**
         * Constructor.
         *
         * @param screen The screen.
         */
        public ObjectStatisticsPanel(ProjectInfoScreen screen) {
            this.screen = screen;

            initComponents();

            // The summary is recomputed whenever the tab becomes visible. updateStats skips hidden
            // panels, so a hidden tab catches up when shown.
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                // Update the summary each time the panel is shown.
                addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent e) {
                        if (isShowing()) {
                            update();
                        }
                    }
                });
            }
        }

        /**
         * Update the table with the given source.
         *
         * @param serverNode The server node.
         * @param projectNode The project node.
         */
        public void setDataSource(ServerNode serverNode, ProjectNode projectNode) {
            objectStatisticsTable.setDataSource(serverNode, projectNode);
        }

        /**
         * Update the summary if the panel is showing.
         *
         * @param projectNode The project node.
         * @param state The state object.
         */
        public void updateStats(ProjectNode projectNode, DatabaseStatisticsState state) {
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                if (isShowing()) {
                    update();
                }
            }
        }

        /**
         * Lay out the panel.
         */
        private void initComponents() {
            // Set the gridbag layout as layout manager.
            setLayout(new GridBagLayout());

            // Create a panel which holds all statistics components.
            JPanel statsPanel = new JPanel(new GridBagLayout());

            // Create the panel with the general informations about the objects.
            JPanel totalObjectsPanel = new JPanel(new GridBagLayout());

            // Add the field with the total objects count.
            totalObjectsField = addProperty(totalObjectsPanel, "net.lorrerel.GUI.admin.project.ObjectStatisticsScreen.totalObjectsLabelText");

            // Add the field with the mean objects per page count.
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                objectsPerPageField = addProperty(totalObjectsPanel, "net.lorrerel.GUI.admin.project.ObjectStatisticsScreen.objectsPerPageLabelText");
            }

            // Add the total objects panel across all columns to the
            // top left corner of statsPanel.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0;
            statsPanel.add(totalObjectsPanel, gc);

            gc = new GridBagConstraints();
            gc.insets = AbstractAdminScreen.STANDARD_COMPONENT_INSET;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.gridwidth = GridBagConstraints.RELATIVE;
            gc.weighty = 1.0;
            gc.weightx = 1.0;

            // Create and add the extend tree table that lists the object statistics in a sortable way.
            objectStatisticsTable = new ObjectStatisticsTable(screen) {
                /**
                 * Overrides JTables getToolTipText and returns a nice tool tip for
                 * select rows.
                 *
                 * @param event The MouseEvent requesting the tooltip.
                 * @return The tip for the cell under the mouse pointer.
                 */
                @Override
                public String getToolTipText(MouseEvent event) {
                    Point p = event.getPoint();
                    int hitColumnIndex = columnAtPoint(p);
                    int hitRowIndex = rowAtPoint(p);

                    if (hitColumnIndex != -1 && hitRowIndex != -1) {
                        if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                            TableModel model = getModel();
                            GroupableTableModelRow row = (GroupableTableModelRow) model.getValueAt(hitRowIndex, GroupableTableModel.ROW_COLUMN);
                            GroupableTableModel groupableTableModel = (GroupableTableModel) getTreeTableModel();
                            // Only leaf rows get the estimate tooltip; group rows fall through to
                            // the table's default tooltip.
                            if (groupableTableModel.isLeaf(row)) {
                                // obtain a database statistics object.
                                DatabaseStatisticsState state = ObjectStatisticsPanel.this.screen.getDatabaseStatistics();
                                if (getProject() != null && state != null && state.getStats() != null) {
                                    DatabaseStatistics.DatabaseEntry db = state.getStats().getDatabaseEntry(getProject().getProjectName());
                                    if (db != null) {
                                        List<ObjectStatistics> data = getData();
                                        // The tree row's own index is used to look up the
                                        // statistics entry, not the visible table row, because
                                        // grouping can make the two differ.
                                        ObjectStatistics entry = data.get(row.getRowIndex());

                                        long totalObjectCount = getObjectsCount();
                                        long objectCount = entry.getObjectCount();

                                        int pagesMax = state.getStats().getPagesMax();
                                        int pagesTotal = db.getPagesTotal();
                                        int pagesAvail = (pagesMax - pagesTotal);

                                        // The estimate in steps. First, objects per page is total
                                        // objects over used pages. Next, that rate is applied to
                                        // the pages still free. Finally, the result is split by
                                        // this type's share of all objects.
                                        double allObjectsFactor = (double) totalObjectCount / (double) pagesTotal;
                                        double allObjects = pagesAvail * allObjectsFactor;

                                        double factor = (double) objectCount / (double) totalObjectCount;
                                        // Worked example. pagesMax 10000 and pagesTotal 2000 leave
                                        // 8000 free pages. 50000 objects gives 25 per page, so
                                        // 200000 more objects fit. A type with 10000 objects (20
                                        // %) is estimated at 40000. Below one estimated object the
                                        // result is 0.
                                        double objects = (allObjects > 1.0 ? Math.floor(allObjects * factor) : 0.0);

                                        return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ObjectStatisticsScreen.estimatedObjectCount.tooltipText", new Object[] { entry.getType(), factorFormat.format(factor * 100.0), countFormat.format(objects) });
                                    }
                                }
                            }
                        }
                    }
                    // No tip from us, maybe superclass has a better luck?
                    return super.getToolTipText(event);
                }
            };
            statsPanel.add(new NXNScrollPane(objectStatisticsTable), gc);
            // Every reload of the object table also refreshes the summary fields.
            objectStatisticsTable.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    update();
                }
            });

            // Add the stats panel.
            gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.fill = GridBagConstraints.BOTH;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            add(statsPanel, gc);
        }

        /**
         * Start to do a asynchronous update.
         */
        private void update() {
            // The update may be requested from listeners; the fields are written on the Swing
            // event thread.
            SwingTask.invokeLaterIfNeeded(new Runnable() {
                public void run() {
                    doUpdate();
                }
            });
        }

        /**
         * Update the summary fields.
         */
        private void doUpdate() {
            String objectsPerPageText = "";
            String objectCountText = "";

            ProjectNode projectNode = screen.getProjectNode();
            if (projectNode != null) {
                List<ObjectStatistics> data = objectStatisticsTable.getData();
                long objectsCount = objectStatisticsTable.getObjectsCount();
                // A null data list or a negative count leaves both summary fields blank.
                if (data != null && objectsCount >= 0L) {
                    objectCountText = countFormat.format(objectsCount);
                    if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                        DatabaseStatisticsState state = screen.getDatabaseStatistics();
                        if (state != null && state.getStats() != null) {
                            DatabaseStatistics.DatabaseEntry db = state.getStats().getDatabaseEntry(projectNode.getProjectName());

                            if (db != null) {
                                // Objects per page is the total object count over the project's
                                // used pages. For example, 50000 objects on 2000 pages gives
                                // "25.00".
                                double value = (double) objectsCount / (double) db.getPagesTotal();
                                objectsPerPageText = factorFormat.format(value);
                            }
                        }
                    }
                }
            }

            // Update the view.
            totalObjectsField.setText(objectCountText);
            // objectsPerPageField exists only when the capability is present, so it must be
            // guarded by the same check that created it.
            if (AdministrationModel.getInstance().hasCapability(CapabilityType.DATABASE_STAT_CAPABLE)) {
                objectsPerPageField.setText(objectsPerPageText);
            }
        }
    }

    /**
     * Panel that contains components which shows statistics related to the database size.
     */
    private static class SizeStatisticsPanel extends JPanel {
        private static final DateFormat dateFormat = DateFormat.getDateTimeInstance();

        /**
         * The screen.
         */
        private ProjectInfoScreen screen;

        /**
         * The statistics update time label.
         */
        private JLabel updateTimeLabel;

        /**
         * The last delta time stamp label.
         */
        private JLabel deltaTimestampLabel;

        /**
         * A table that visualizes general page statistics data.
         */
        private AvidTable pagesStatsTable;

        /**
         * The page statistics table model.
         */
        private PagesStatisticsTableModel pagesStatsTableModel;

        /**
         * A table that visualizes general page activity data.
         */
        private AvidTable pagesActivityStatsTable;

        /**
         * The pages activity statistics table model.
         */
        private PagesActivityStatisticsTableModel pagesActivityStatsTableModel;

        /**
         * Constructor.
         *
         * @param screen The screen.
         */
        public SizeStatisticsPanel(ProjectInfoScreen screen) {
            this.screen = screen;

            initComponents();
        }

        /**
         * Lay out the panel.
         */
        private void initComponents() {
            // Set the gridbag layout as layout manager.
            setLayout(new GridBagLayout());

            // Add the update time label to the upper left corner
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 0;
            gbc.gridx = 0;
            JLabel updateTimeTextLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.updateTimeTextLabel.Text"));
            add(updateTimeTextLabel, gbc);

            // Add the update time value label to the upper left corner
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 0;
            gbc.gridx = 1;
            gbc.gridwidth = 3;
            updateTimeLabel = new JLabel();
            add(updateTimeLabel, gbc);

            // Add separator.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

            // Add the headline for pages statistics table.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            JLabel pagesStatsTableHeaderLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.headerLabelText"));
            pagesStatsTableHeaderLabel.setFont(headerLabelFont);
            add(pagesStatsTableHeaderLabel, gbc);

            // Add the pages statistics table to a scroll panel.
            pagesStatsTable = new AvidTable();
            pagesStatsTableModel = new PagesStatisticsTableModel();
            pagesStatsTable.setModel(pagesStatsTableModel);
            pagesStatsTable.setCellRendererFactory(new DefaultTableCellRendererFactory(new MapBuilder().put(String.class, new PagesStatisticsTableCellRenderer(new DefaultTableCellRenderer(SwingConstants.LEFT))).put(Number.class, new PagesStatisticsTableCellRenderer(new DefaultTableCellRenderer(SwingConstants.RIGHT))).put(Percent.class, new PercentTableCellRenderer()).create()));
            NXNScrollPane scrollPane = new NXNScrollPane(pagesStatsTable);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 3;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weighty = 0.5;
            gbc.weightx = 1.0;
            add(scrollPane, gbc);

            // Add the headline for pages activity statistics table.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 4;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            JLabel pagesActivityStatsTableHeaderLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.headerLabelText"));
            pagesActivityStatsTableHeaderLabel.setFont(headerLabelFont);
            add(pagesActivityStatsTableHeaderLabel, gbc);

            // Add the pages activity statistics table to a scroll panel.
            pagesActivityStatsTable = new AvidTable();
            pagesActivityStatsTableModel = new PagesActivityStatisticsTableModel();
            pagesActivityStatsTable.setModel(pagesActivityStatsTableModel);
            pagesActivityStatsTable.setCellRendererFactory(new DefaultTableCellRendererFactory(new MapBuilder().put(String.class, new DefaultTableCellRenderer(SwingConstants.LEFT)).put(Number.class, new DefaultTableCellRenderer(SwingConstants.RIGHT)).create()));
            scrollPane = new NXNScrollPane(pagesActivityStatsTable);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 5;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weighty = 0.5;
            gbc.weightx = 1.0;
            add(scrollPane, gbc);

            // Add the last delta time stamp label under the page activity statistics.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 10, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 6;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            deltaTimestampLabel = new JLabel();
            add(deltaTimestampLabel, gbc);
        }

        /**
         * Update the GUI components with the given state object.
         *
         * @param projectNode The project node.
         * @param state The state object.
         */
        public void updateStats(ProjectNode projectNode, DatabaseStatisticsState state) {
            DebugUtilities.assertIsGuiThread();

            if (projectNode != null && state != null) {
                DatabaseStatistics stats = state.getStats();
                updateTimeLabel.setText(dateFormat.format(state.getUpdateTime()));

                DatabaseStatistics.DatabaseEntry databaseEntry = stats.getDatabaseEntry(projectNode.getProjectName());
                if (databaseEntry != null) {
                    // The delta interval is in milliseconds and is shown in whole seconds by
                    // integer division. For example, 90500 gives 90.
                    deltaTimestampLabel.setText(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.lastDeltaTimeLabel.Text", new Object[] { databaseEntry.getDeltaInterval() / 1000, dateFormat.format(databaseEntry.getDeltaTimestamp()) }));

                    // Set the desired row height.
                    pagesStatsTable.setRowHeight(20);
                    pagesStatsTableModel.update(stats, databaseEntry);

                    // Set the desired row height.
                    pagesActivityStatsTable.setRowHeight(20);
                    pagesActivityStatsTableModel.update(databaseEntry);
                } else {
                    deltaTimestampLabel.setText("");

                    pagesStatsTableModel.update(null, null);
                    pagesActivityStatsTableModel.update(null);
                }
                pagesStatsTable.repaint();
                pagesActivityStatsTable.repaint();
            } else {
                updateTimeLabel.setText("");

                pagesStatsTableModel.update(null, null);
                pagesStatsTable.repaint();

                pagesActivityStatsTableModel.update(null);
                pagesActivityStatsTable.repaint();
            }
        }

        /**
         * A table model that supports the visualization of general page statistics data.
         */
        private static class PagesStatisticsTableModel extends AbstractTableModel {
            /**
             * The statistics object.
             */
            private DatabaseStatistics stats;

            /**
             * The current statistics database entry object.
             */
            private DatabaseStatistics.DatabaseEntry entry;

            /**
             * The human readable parameter names.
             */
            private Map<String, String> parameterNames;

            /**
             * The bean property helper to get values from the statistics object.
             */
            private BeanPropertyHelper[] readers = new BeanPropertyHelper[] { new BeanPropertyHelper("pagesMax"), new BeanPropertyHelper("pagesTotal"), new BeanPropertyHelper("pagesCached") };

            /**
             * The column names.
             */
            private List<String> columnNames;

            /**
             * The statistics data.
             */
            private List<List<Object>> data;

            /**
             * Constructor.
             */
            public PagesStatisticsTableModel() {
                parameterNames = new HashMap<String, String>(readers.length);
                for (BeanPropertyHelper reader : readers) {
                    String parameterName = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.Parameter." + reader.getName());
                    parameterNames.put(reader.getName(), parameterName);
                }
                parameterNames.put("cacheUsage", AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.Parameter.cacheUsage"));
                parameterNames.put("pagesUsage", AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.Parameter.pagesUsage"));

                columnNames = Arrays.asList(new String[] { AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.Column.Parameter.Text"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesStatisticsTable.Column.Value.Text") });
                data = new ArrayList<List<Object>>();
            }

            /**
             * Update the model with the given statistics object.
             *
             * @param stats The statistics object.
             * @param entry The database entry.
             */
            public void update(DatabaseStatistics stats, DatabaseStatistics.DatabaseEntry entry) {
                final int oldRowCount = data.size();

                data.clear();
                this.stats = stats;
                this.entry = entry;
                if (this.entry != null) {
                    for (BeanPropertyHelper reader : readers) {
                        data.add(createRow(reader));
                    }

                    // Add cache and pages usage to the table.
                    data.add(createCacheUsageRow());
                    data.add(createPagesUsageRow());

                    // With an unchanged row count only a rows-updated event is fired, so JTable
                    // keeps its row structure. Any change in count fires a full data change.
                    if (getRowCount() == oldRowCount) {
                        fireTableRowsUpdated(0, getRowCount());
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            }

            /**
             * Creates a row for the given bean property.
             *
             * @param reader The property helper.
             * @return The row data for the data model.
             */
            private List<Object> createRow(BeanPropertyHelper reader) {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(parameterNames.get(reader.getName()));
                try {
                    // pagesMax comes from the server-wide DatabaseStatistics, while the other
                    // readers come from the project's DatabaseEntry. A reader name added here must
                    // be routed to the object that has the getter.
                    if (reader.getName().equals("objectsMax") || reader.getName().equals("pagesMax")) {
                        row.add(reader.getReadMethod(DatabaseStatistics.class).invoke(stats));
                    } else {
                        row.add(reader.getReadMethod(DatabaseStatistics.DatabaseEntry.class).invoke(entry));
                    }
                } catch(Exception ex) {
                    ShowMessageDialogInvoker.handleException(ex);
                }
                return row;
            }

            /**
             * Creates a row for the cache usage.
             *
             * @return The row data for the data model.
             */
            private List<Object> createCacheUsageRow() {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(parameterNames.get("cacheUsage"));
                // Cache usage is cached pages over total pages. For example, 250 of 1000 pages
                // gives 25.0 %. A pagesTotal of 0 gives an infinite or NaN double.
                row.add(new Percent(((double) entry.getPagesCached() / (double) entry.getPagesTotal()) * 100.0));
                return row;
            }

            /**
             * Creates a row for the pages usage.
             *
             * @return The row data for the data model.
             */
            private List<Object> createPagesUsageRow() {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(parameterNames.get("pagesUsage"));
                // Pages usage is the project's total pages over the server's maximum. For example,
                // 1000 of 4000 gives 25.0 %.
                row.add(new Percent(((double) entry.getPagesTotal() / (double) stats.getPagesMax()) * 100.0));
                return row;
            }

            /**
             * Simple check if the cell is the parameter name cell of the <I>pages usage</I>
             * or the <I>cache usage</I> row.
             *
             * @return <CODE>true</CODE> if the cell is such a cell, otherwise <CODE>false</CODE>
             */
            public boolean isEmphasizedCell(int rowIndex, int columnIndex) {
                Object value = getValueAt(rowIndex, columnIndex);
                // The usage rows are recognised by their localized label text. If a translation
                // gave another parameter the same text, that row would be emphasized as well.
                return columnIndex == 0 && (parameterNames.get("pagesUsage").equals(value) || parameterNames.get("cacheUsage").equals(value));
            }

            /**
             * Returns the column name of the specified column number.
             *
             * @param column The number of the column, which name should be returned.
             * @return The name of the column with the specified number.
             */
            @Override
            public String getColumnName(int column) {
                return columnNames.get(column);
            }

            /**
             * Returns the number of rows in the model.
             *
             * @return The number of rows in the model.
             */
            public int getRowCount() {
                return data.size();
            }

            /**
             * Returns the number of columns in the model.
             *
             * @return The number of columns in the model.
             */
            public int getColumnCount() {
                return columnNames.size();
            }

            /**
             * Returns the value class of the given column.
             *
             * @param columnIndex The number of the column, which class should be returned.
             * @return <CODE>String</CODE> for the first column, otherwise <CODE>Number</CODE>.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return String.class;
                }
                return Number.class;
            }

            /**
             * Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.
             *
             * @param rowIndex The row whose value is to be queried.
             * @param columnIndex The column whose value is to be queried.
             * @return The value Object at the specified cell.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex).get(columnIndex);
            }
        }

        /**
         * A table model that supports the visualization of general page activity data.
         */
        private static class PagesActivityStatisticsTableModel extends AbstractTableModel {
            /**
             * The current statistics database entry object.
             */
            private DatabaseStatistics.DatabaseEntry entry;

            /**
             * The bean property helper to get values from the <I>database entry</I> object relative to the server start time.
             */
            private BeanPropertyHelper[] readers = new BeanPropertyHelper[] { new BeanPropertyHelper("pagesCreated"), new BeanPropertyHelper("pagesWritten"), new BeanPropertyHelper("pagesRead") };

            /**
             * The bean property helper to get values from the <I>database entry</I> object relative to the last delta time stamp.
             */
            private BeanPropertyHelper[] readersDelta = new BeanPropertyHelper[] { new BeanPropertyHelper("pagesCreatedDelta"), new BeanPropertyHelper("pagesWrittenDelta"), new BeanPropertyHelper("pagesReadDelta") };

            /**
             * The column names.
             */
            private List<String> columnNames = Arrays.asList(new String[] { AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Column.Period.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Column.Created.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Column.Written.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Column.Read.Title") });

            /**
             * The statistics data.
             */
            private List<List<Object>> data;

            /**
             * Constructor.
             */
            public PagesActivityStatisticsTableModel() {
                data = new ArrayList<List<Object>>();
            }

            /**
             * Update the model with the given data object.
             */
            public void update(DatabaseStatistics.DatabaseEntry entry) {
                final int oldRowCount = data.size();

                data.clear();
                this.entry = entry;
                if (this.entry != null) {
                    data.add(createRow());
                    data.add(createRowDelta());

                    if (getRowCount() == oldRowCount) {
                        fireTableRowsUpdated(0, getRowCount());
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            }

            /**
             * Creates the row data for a period relative to the server start time.
             *
             * @return The row data for the data model.
             */
            private List<Object> createRow() {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Row.SinceEngineStart.Title"));
                for (BeanPropertyHelper reader : readers) {
                    try {
                        row.add(reader.getReadMethod(DatabaseStatistics.DatabaseEntry.class).invoke(entry));
                    } catch (Exception ex) {
                        ShowMessageDialogInvoker.handleException(ex);
                    }
                }
                return row;
            }

            /**
             * Creates the row data for a period relative to the last delta time.
             *
             * @return The row data for the data model.
             */
            private List<Object> createRowDelta() {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ProjectInfoScreen.SizeStatisticsPanel.PagesActivityStatisticsTable.Row.SinceLastDeltaPeriodStart.Title", new Object[] { entry.getDeltaInterval() / 1000 }));
                for (BeanPropertyHelper reader : readersDelta) {
                    try {
                        row.add(reader.getReadMethod(DatabaseStatistics.DatabaseEntry.class).invoke(entry));
                    } catch (Exception ex) {
                        ShowMessageDialogInvoker.handleException(ex);
                    }
                }
                return row;
            }

            /**
             * Returns the column name of the specified column number.
             *
             * @param column The number of the column, which name should be returned.
             * @return The name of the column with the specified number.
             */
            @Override
            public String getColumnName(int column) {
                return columnNames.get(column);
            }

            /**
             * Returns the number of rows in the model.
             *
             * @return The number of rows in the model.
             */
            public int getRowCount() {
                return data.size();
            }

            /**
             * Returns the number of columns in the model.
             *
             * @return The number of columns in the model.
             */
            public int getColumnCount() {
                return columnNames.size();
            }

            /**
             * Returns the value class of the given column.
             *
             * @param columnIndex The number of the column, which class should be returned.
             * @return <CODE>String</CODE> for the first column, otherwise <CODE>Number</CODE>.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return String.class;
                }
                return Number.class;
            }

            /**
             * Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.
             *
             * @param rowIndex The row whose value is to be queried.
             * @param columnIndex The column whose value is to be queried.
             * @return The value Object at the specified cell.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex).get(columnIndex);
            }
        }

        /**
         * The cell renderer for the pages statistics table.
         */
        private static class PagesStatisticsTableCellRenderer implements TableCellRenderer {
            private static Font emphasizedTextFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

            private TableCellRenderer renderer;

            /**
             * Constructor.
             *
             * @param renderer The reference to the delegate cell renderer.
             */
            private PagesStatisticsTableCellRenderer(TableCellRenderer renderer) {
                this.renderer = renderer;
            }

            /**
             * Return the renderer component.
             *
             * @return The renderer component.
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                PagesStatisticsTableModel model = (PagesStatisticsTableModel) table.getModel();
                // The column is converted to model order so the emphasis stays with the parameter
                // column after the user reorders columns.
                if (model.isEmphasizedCell(row, table.convertColumnIndexToModel(column))) {
                    label.setFont(emphasizedTextFont);
                }
                return label;
            }
        }
    }

    /**
     * Panel that contains components which shows statistics related to the deletion process.
     */
    private static class DeletionStatisticsPanel extends JPanel {

        /**
         * The screen.
         */
        private ProjectInfoScreen screen;

        /**
         * The statistics update time label.
         */
        private JLabel updateTimeLabel;

        /**
         * A table that visualizes scheduled deletion statistics.
         */
        private JTable scheduledDeletionStatsTable;

        /**
         * The scheduled deletion statistics table model.
         */
        private ScheduledDeletionStatisticsTableModel scheduledDeletionStatsTableModel;

        /**
         * A table that visualizes deletion statistics.
         */
        private JTable deletionStatsTable;

        /**
         * The deletion statistics table model.
         */
        private DeletionStatisticsTableModel deletionStatsTableModel;

        /**
         * Constructor.
         *
         * @param screen The screen.
         */
        public DeletionStatisticsPanel(ProjectInfoScreen screen) {
            this.screen = screen;

            initComponents();
        }

        /**
         * Lay out the panel.
         */
        private void initComponents() {
            // Set the gridbag layout as layout manager.
            setLayout(new GridBagLayout());

            // Add the update time label to the upper left corner
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 0, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 0;
            gbc.gridx = 0;
            JLabel updateTimeTextLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.updateTimeTextLabel.Text"));
            add(updateTimeTextLabel, gbc);

            // Add the update time value label to the upper left corner
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 0, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 0;
            gbc.gridx = 1;
            updateTimeLabel = new JLabel();
            add(updateTimeLabel, gbc);

            // Add separator.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

            // Add the headline for schedlued deletion statistics table.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            JLabel scheduledDeletionStatsTableHeaderLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.headerLabelText"));
            scheduledDeletionStatsTableHeaderLabel.setFont(headerLabelFont);
            add(scheduledDeletionStatsTableHeaderLabel, gbc);

            // Add the scheduled deletion statistics table to a scroll panel.
            scheduledDeletionStatsTable = new JTable();
            scheduledDeletionStatsTableModel = new ScheduledDeletionStatisticsTableModel();
            scheduledDeletionStatsTable.setModel(scheduledDeletionStatsTableModel);
            scheduledDeletionStatsTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer(SwingConstants.LEFT));
            scheduledDeletionStatsTable.setDefaultRenderer(Number.class, new DefaultTableCellRenderer(SwingConstants.RIGHT));
            NXNScrollPane scrollPane = new NXNScrollPane(scheduledDeletionStatsTable);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 3;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weighty = 0.25;
            gbc.weightx = 1.0;
            add(scrollPane, gbc);

            // Add the headline for deletion statistics table.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(15, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 4;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            JLabel deletionStatsTableHeaderLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.DeletionStatisticsTable.headerLabelText"));
            deletionStatsTableHeaderLabel.setFont(headerLabelFont);
            add(deletionStatsTableHeaderLabel, gbc);

            // Add the deletion statistics table to a scroll panel.
            deletionStatsTable = new JTable();
            deletionStatsTableModel = new DeletionStatisticsTableModel();
            deletionStatsTable.setModel(deletionStatsTableModel);
            deletionStatsTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer(SwingConstants.LEFT));
            deletionStatsTable.setDefaultRenderer(Number.class, new DefaultTableCellRenderer(SwingConstants.RIGHT));
            scrollPane = new NXNScrollPane(deletionStatsTable);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 5;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weighty = 0.25;
            gbc.weightx = 1.0;
            add(scrollPane, gbc);
        }

        /**
         * Update the GUI components with the given state object.
         *
         * @param projectNode The project node.
         * @param state The state object.
         */
        public void updateStats(ProjectNode projectNode, DatabaseStatisticsState state) {
            DebugUtilities.assertIsGuiThread();

            if (projectNode != null && state != null) {
                DatabaseStatistics stats = state.getStats();
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                updateTimeLabel.setText(dateFormat.format(state.getUpdateTime()));

                deletionStatsTable.setRowHeight(20);
                deletionStatsTableModel.update(stats);

                DatabaseStatistics.DatabaseEntry databaseEntry = stats.getDatabaseEntry(projectNode.getProjectName());
                scheduledDeletionStatsTable.setRowHeight(20);
                if (databaseEntry != null) {
                    scheduledDeletionStatsTableModel.update(databaseEntry);
                } else {
                    scheduledDeletionStatsTableModel.update(null);
                }
                scheduledDeletionStatsTable.repaint();
            } else {
                updateTimeLabel.setText("");

                scheduledDeletionStatsTableModel.update(null);
                scheduledDeletionStatsTable.repaint();

                deletionStatsTableModel.update(null);
                deletionStatsTable.repaint();
            }
        }

        /**
         * A table model that supports the visualization of scheduled deletion statistics data.
         */
        private static class ScheduledDeletionStatisticsTableModel extends AbstractTableModel {
            /**
             * The current statistics database entry object.
             */
            private DatabaseStatistics.DatabaseEntry entry;

            /**
             * The current scheduled deletion entry objects.
             */
            private List<DatabaseStatistics.ScheduledDeletionEntry> slotEntries;

            /**
             * The human readable parameter names.
             */
            private Map<String, String> parameterNames;

            /**
             * The bean property helper to get values from the statistics objects.
             */
            private BeanPropertyHelper[] readers = new BeanPropertyHelper[] { new BeanPropertyHelper("processed"), new BeanPropertyHelper("deleted"), new BeanPropertyHelper("movedToKept"), new BeanPropertyHelper("movedToFailed"), new BeanPropertyHelper("deletedMediaCount"), new BeanPropertyHelper("deletedMediaSize") };

            /**
             * The column names.
             */
            private List<String> columnNames;

            /**
             * The statistics data.
             */
            private List<List<Object>> data;

            /**
             * Constructor.
             */
            public ScheduledDeletionStatisticsTableModel() {
                parameterNames = new HashMap<String, String>(readers.length);
                for (BeanPropertyHelper reader : readers) {
                    String parameterName = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.Parameter." + reader.getName());
                    parameterNames.put(reader.getName(), parameterName);
                }
                // Unlike the other models, this list is mutable because update rebuilds it each
                // time.
                columnNames = new ArrayList<String>(4);
                data = new ArrayList<List<Object>>();
            }

            /**
             * Update the model with the given data object.
             */
            public void update(DatabaseStatistics.DatabaseEntry entry) {
                // The old headers are copied before clearing so the new column set can be compared
                // against them.
                List<String> oldColumnNames = new ArrayList<String>(columnNames);
                final int oldRowCount = data.size();

                data.clear();
                columnNames.clear();
                this.entry = entry;
                this.slotEntries = null;
                if (this.entry != null) {
                    this.slotEntries = new ArrayList<DatabaseStatistics.ScheduledDeletionEntry>(entry.getScheduledDeletionEntries());

                    if (!slotEntries.isEmpty()) {
                        Collections.sort(slotEntries, new Comparator<DatabaseStatistics.ScheduledDeletionEntry>() {
                            public int compare(DatabaseStatistics.ScheduledDeletionEntry e1, DatabaseStatistics.ScheduledDeletionEntry e2) {
                                // Slots are ordered newest first, and both the column headers and
                                // every data row are built in this same order. This keeps each
                                // value under its own slot header.
                                return e1.getSlotStartTime().compareTo(e2.getSlotStartTime()) * -1;
                            }
                        });

                        DateFormat dateFormat = DateFormat.getDateTimeInstance();
                        columnNames.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.Column.Parameter.Title"));
                        for (DatabaseStatistics.ScheduledDeletionEntry slotEntry : slotEntries) {
                            // A slot without an end time is the one still running and gets the
                            // "active slot" header instead of a time range.
                            if (slotEntry.getSlotEndTime() == null) {
                                columnNames.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.Column.ActiveSlot.Title"));
                            } else {
                                columnNames.add(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.Column.Slot.Title", new Object[] { dateFormat.format(slotEntry.getSlotStartTime()), dateFormat.format(slotEntry.getSlotEndTime()) }));
                            }
                        }
                        for (BeanPropertyHelper reader : readers) {
                            data.add(createRow(reader));
                        }
                    } else {
                        // With no slots the table shows a single blank-titled column holding only
                        // the "no slot" message row.
                        columnNames.add(" ");
                        data.add(createNoSlotRow());
                    }

                    // The number and titles of the columns vary with the slots, so any change
                    // there must fire a structure change. That makes JTable rebuild its columns; a
                    // plain data change would leave stale columns.
                    if (columnNames.equals(oldColumnNames)) {
                        if (getRowCount() == oldRowCount) {
                            fireTableRowsUpdated(0, getRowCount());
                        } else {
                            fireTableDataChanged();
                        }
                    } else {
                        fireTableStructureChanged();
                    }
                } else {
                    // A null entry leaves no columns at all, which is also a structure change.
                    fireTableStructureChanged();
                }
            }

            /**
             * Creates a row for the given bean property.
             *
             * @param reader The property helper.
             * @return The row data for the data model.
             */
            private List<Object> createRow(BeanPropertyHelper reader) {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(parameterNames.get(reader.getName()));
                // Only reached when slots exist; the null branch below keeps two columns if called
                // otherwise.
                if (!slotEntries.isEmpty()) {
                    for (DatabaseStatistics.ScheduledDeletionEntry slotEntry : slotEntries) {
                        try {
                            row.add(reader.getReadMethod(DatabaseStatistics.ScheduledDeletionEntry.class).invoke(slotEntry));
                        } catch (Exception ex) {
                            ShowMessageDialogInvoker.handleException(ex);
                        }
                    }
                } else {
                    row.add(null);
                }
                return row;
            }

            /**
             * Creates a row to get inform the user that no time period is available.
             *
             * @return The row data.
             */
            private List<Object> createNoSlotRow() {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.ScheduledDeletionStatisticsTable.Row.NoSlot.Text"));
                for (int i = 1; i < columnNames.size(); i++) {
                    row.add(null);
                }
                return row;
            }

            /**
             * Returns the column name of the specified column number.
             *
             * @param column The number of the column, which name should be returned.
             * @return The name of the column with the specified number.
             */
            @Override
            public String getColumnName(int column) {
                return columnNames.get(column);
            }

            /**
             * Returns the number of rows in the model.
             *
             * @return The number of rows in the model.
             */
            public int getRowCount() {
                return data.size();
            }

            /**
             * Returns the number of columns in the model.
             *
             * @return The number of columns in the model.
             */
            public int getColumnCount() {
                return columnNames.size();
            }

            /**
             * Returns the value class of the given column.
             *
             * @param columnIndex The number of the column, which class should be returned.
             * @return <CODE>String</CODE> for the first column, otherwise <CODE>Number</CODE>.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return String.class;
                }
                return Number.class;
            }

            /**
             * Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.
             *
             * @param rowIndex The row whose value is to be queried.
             * @param columnIndex The column whose value is to be queried.
             * @return The value Object at the specified cell.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex).get(columnIndex);
            }
        }

        /**
         * A table model that supports the visualization of deletion statistics data.
         */
        private static class DeletionStatisticsTableModel extends AbstractTableModel {
            /**
             * The statistics object.
             */
            private DatabaseStatistics stats;

            /**
             * The human readable parameter names.
             */
            private Map<String, String> parameterNames;

            /**
             * The bean property helper to get values from the statistics object.
             */
            private BeanPropertyHelper[] readers = new BeanPropertyHelper[] { new BeanPropertyHelper("mediaDeletesFailed"), new BeanPropertyHelper("mediaDeletesSucceed"), new BeanPropertyHelper("metadataDeletesFailed"), new BeanPropertyHelper("metadataDeletesSucceed") };

            /**
             * The column names.
             */
            private List<String> columnNames;

            /**
             * The statistics data.
             */
            private List<List<Object>> data;

            /**
             * Constructor.
             */
            public DeletionStatisticsTableModel() {
                parameterNames = new HashMap<String, String>(readers.length);
                for (BeanPropertyHelper reader : readers) {
                    String parameterName = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.DeletionStatisticsTable.Parameter." + reader.getName());
                    parameterNames.put(reader.getName(), parameterName);
                }

                columnNames = Arrays.asList(new String[] { AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.DeletionStatisticsTable.Column.Parameter.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.DeletionStatisticsPanel.DeletionStatisticsTable.Column.Value.Title") });
                data = new ArrayList<List<Object>>();
            }

            /**
             * Update the model with the given data object.
             */
            public void update(DatabaseStatistics stats) {
                final int oldRowCount = data.size();

                data.clear();
                this.stats = stats;
                if (this.stats != null) {
                    for (BeanPropertyHelper reader : readers) {
                        data.add(createRow(reader));
                    }
                    if (getRowCount() == oldRowCount) {
                        fireTableRowsUpdated(0, getRowCount());
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            }

            /**
             * Creates a row for the given bean property.
             *
             * @param reader The property helper.
             * @return The row data for the data model.
             */
            private List<Object> createRow(BeanPropertyHelper reader) {
                List<Object> row = new ArrayList<Object>(columnNames.size());
                row.add(parameterNames.get(reader.getName()));
                try {
                    row.add(reader.getReadMethod(DatabaseStatistics.class).invoke(stats));
                } catch(Exception ex) {
                    ShowMessageDialogInvoker.handleException(ex);
                }
                return row;
            }

            /**
             * Returns the column name of the specified column number.
             *
             * @param column The number of the column, which name should be returned.
             * @return The name of the column with the specified number.
             */
            @Override
            public String getColumnName(int column) {
                return columnNames.get(column);
            }

            /**
             * Returns the number of rows in the model.
             *
             * @return The number of rows in the model.
             */
            public int getRowCount() {
                return data.size();
            }

            /**
             * Returns the number of columns in the model.
             *
             * @return The number of columns in the model.
             */
            public int getColumnCount() {
                return columnNames.size();
            }

            /**
             * Returns the value class of the given column.
             *
             * @param columnIndex The number of the column, which class should be returned.
             * @return <CODE>String</CODE> for the first column, otherwise <CODE>Number</CODE>.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == 0) {
                    return String.class;
                }
                return Number.class;
            }

            /**
             * Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.
             *
             * @param rowIndex The row whose value is to be queried.
             * @param columnIndex The column whose value is to be queried.
             * @return The value Object at the specified cell.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex).get(columnIndex);
            }
        }
    }

    /**
     * Panel that contains components which shows statistics related to the command processing.
     */
    private static class CommandStatisticsPanel extends JPanel {

        /**
         * The screen.
         */
        private ProjectInfoScreen screen;

        /**
         * The statistics update time label.
         */
        private JLabel updateTimeLabel;

        /**
         * A table that visualizes <I>FindEx</I> command statistics.
         */
        private JTable findExCommandStatsTable;

        /**
         * The <I>FindEx</I> command statistics table model.
         */
        private CommandStatisticsTableModel findExCommandStatsTableModel;

        /**
         * Constructor.
         *
         * @param screen The screen.
         */
        public CommandStatisticsPanel(ProjectInfoScreen screen) {
            this.screen = screen;

            initComponents();
        }

        /**
         * Lay out the panel.
         */
        private void initComponents() {
            // Set the gridbag layout as layout manager.
            setLayout(new GridBagLayout());

            // Add the update time label to the upper left corner
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 0;
            gbc.gridx = 0;
            JLabel updateTimeTextLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.updateTimeTextLabel.Text"));
            add(updateTimeTextLabel, gbc);

            // Add the update time value label to the upper left corner
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 0;
            gbc.gridx = 1;
            updateTimeLabel = new JLabel();
            add(updateTimeLabel, gbc);

            // Add separator.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

            // Add the table legend.
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 0, 0, 0);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            add(createLegendPanel(), gbc);

            // Add separator.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

            // Add the find ex command panel.
            JPanel findExCommandPanel = new JPanel();
            findExCommandPanel.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 3;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            add(findExCommandPanel, gbc);

            // Add the header for the find ex command panel.
            JLabel label = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.findExCommandHeaderLabelText"));
            label.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 0;
            gbc.gridx = 0;
            findExCommandPanel.add(label, gbc);

            // Add the find ex command table to a scroll panel.
            findExCommandStatsTable = new JTable() {
                @Override
                protected JTableHeader createDefaultTableHeader() {
                    // The header is replaced only to wrap its default renderer, which adds the
                    // per-column description tooltips.
                    return new JTableHeader(columnModel) {
                        @Override
                        protected TableCellRenderer createDefaultRenderer() {
                            return new CommandStatisticsTableHeaderRenderer(super.createDefaultRenderer());
                        }
                    };
                }
            };
            findExCommandStatsTableModel = new CommandStatisticsTableModel("FindEx");
            findExCommandStatsTable.setModel(findExCommandStatsTableModel);
            findExCommandStatsTable.setDefaultRenderer(String.class, new CommandStatisticsTableCellRenderer(new DefaultTableCellRenderer(SwingConstants.LEFT)));
            findExCommandStatsTable.setDefaultRenderer(Number.class, new CommandStatisticsTableCellRenderer(new DefaultTableCellRenderer(SwingConstants.RIGHT)));
            findExCommandStatsTable.setDefaultRenderer(Date.class, new CommandStatisticsTableCellRenderer(new DateTimeTableCellRenderer(new MessageFormatBasedDateFormatter(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.PeriodFormat")))));
            findExCommandStatsTable.setDefaultRenderer(DurationValue.class, new CommandStatisticsTableCellRenderer(new DurationTableCellRenderer(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.DurationFormat"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.LessThanMillisecondDurationFormat"))));
            NXNScrollPane scrollPane = new NXNScrollPane(findExCommandStatsTable);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            findExCommandPanel.add(scrollPane, gbc);
        }

        /**
         * Assemble the table legend panel.
         *
         * @return The legend panel.
         */
        private JPanel createLegendPanel() {
            JPanel legendPanel = new JPanel();
            legendPanel.setLayout(new GridBagLayout());

            Font boldFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

            JLabel label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Count.Title"));
            label.setFont(boldFont);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 0;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 0;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Count.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.TotalTime.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 1;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 1;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.TotalTime.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxTotalTime.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 2;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 2;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxTotalTime.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.PureTime.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 3;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 3;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.PureTime.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxPureTime.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 4;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 4;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxPureTime.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.ResultCount.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 5;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 5;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.ResultCount.Description")), gbc);

            label = createLegendItemLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxResultCount.Title"));
            label.setFont(boldFont);
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 6;
            gbc.gridx = 0;
            legendPanel.add(label, gbc);

            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 5, 5, 5);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 6;
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            legendPanel.add(createLegendItemDescription(label, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxResultCount.Description")), gbc);

            return legendPanel;
        }

        /**
         * Create a new top level description item label. The label of the name.
         * The text has to be the string that defines the name of the object.
         * The label is visually marked as top level element by using the
         * <I>formatMessage</I> method with the <I>net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.Legend.labelText</I> string as formatter.
         *
         * @param text The name or text of the created label.
         * @return The label component.
         */
        private JLabel createLegendItemLabel(String text) {
            JLabel label = new JLabel(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.Legend.labelText", new Object[] { text }));
            return label;
        }

        /**
         * Create a new description component which is labeled with the given label instance.
         * It simply sets the given text as text on a new label instance, sets the tooltip text
         * of the given label and sets the new created label as <I>label for</I> target for the
         * given label.
         *
         * @param label The label for the new created description component.
         * @param text The text of the description.
         * @return The description component.
         */
        private JComponent createLegendItemDescription(JLabel label, String text) {
            JLabel f = new JLabel(text);
            label.setLabelFor(f);
            label.setToolTipText(text);
            return f;
        }

        /**
         * Update the GUI components with the given state object.
         *
         * @param projectNode The project node.
         * @param state The state object.
         */
        public void updateStats(ProjectNode projectNode, DatabaseStatisticsState state) {
            DebugUtilities.assertIsGuiThread();

            if (projectNode != null && state != null) {
                DatabaseStatistics stats = state.getStats();
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                updateTimeLabel.setText(dateFormat.format(state.getUpdateTime()));

                DatabaseStatistics.DatabaseEntry databaseEntry = stats.getDatabaseEntry(projectNode.getProjectName());
                if (databaseEntry != null) {
                    findExCommandStatsTableModel.update(databaseEntry);
                    // Only row 0, the summary row, is made taller; all other rows keep the default
                    // height.
                    findExCommandStatsTable.setRowHeight(0, 28);
                } else {
                    findExCommandStatsTableModel.update(null);
                }
                findExCommandStatsTable.repaint();
            } else {
                updateTimeLabel.setText("");
                findExCommandStatsTableModel.update(null);
                findExCommandStatsTable.repaint();
            }
        }

        /**
         * Table header renderer for the command statistics table.
         */
        private static class CommandStatisticsTableHeaderRenderer implements TableCellRenderer {
            /**
             * The lookup is keyed by the localized column title; two columns with the same
             * translated title would share one description.
             */
            private static Map<String, String> columnDescriptionMap = new MapBuilder().
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Count.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Count.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.TotalTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.TotalTime.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxTotalTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxTotalTime.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.PureTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.PureTime.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxPureTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxPureTime.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.ResultCount.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.ResultCount.Description")).
                put(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxResultCount.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxResultCount.Description")).
                create();

            private TableCellRenderer renderer;

            private CommandStatisticsTableHeaderRenderer(TableCellRenderer renderer) {
                this.renderer = renderer;
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                CommandStatisticsTableModel model = (CommandStatisticsTableModel) table.getModel();
                // The column is converted to model order so the tooltip follows the column after
                // the user reorders columns.
                String description = columnDescriptionMap.get(model.getColumnName(table.convertColumnIndexToModel(column)));
                if (description != null) {
                    label.setToolTipText(description);
                } else {
                    label.setToolTipText(null);
                }

                return label;
            }
        }

        /**
         * Table cell renderer for the command statistics table.
         */
        private static class CommandStatisticsTableCellRenderer implements TableCellRenderer {
            private static Font summaryTextFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);

            private TableCellRenderer renderer;

            /**
             * Constructor.
             *
             * @param renderer The reference to the delegate cell renderer.
             */
            private CommandStatisticsTableCellRenderer(TableCellRenderer renderer) {
                this.renderer = renderer;
            }

            /**
             * Return the renderer component.
             *
             * @return The renderer component.
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                CommandStatisticsTableModel model = (CommandStatisticsTableModel) table.getModel();
                if (model.isSummaryCell(row, table.convertColumnIndexToModel(column))) {
                    label.setFont(summaryTextFont);
                }
                return label;
            }
        }

        /**
         * A table model that supports the visualization of command statistics data.
         */
        private static class CommandStatisticsTableModel extends AbstractTableModel {
            /**
             * Command op-code.
             */
            private String opCode;

            /**
             * The current statistics database entry object.
             */
            private DatabaseStatistics.DatabaseEntry entry;

            /**
             * The current command entry objects.
             */
            private List<DatabaseStatistics.CommandEntry> slotEntries;

            /**
             * The column names.
             */
            private List<String> columnNames;

            /**
             * The columnt value classes.
             */
            private List<Class<?>> columnValueClasses;

            /**
             * The statistics data.
             */
            private List<List<Object>> data;

            /**
             * Constructor.
             */
            public CommandStatisticsTableModel(String opCode) {
                this.opCode = opCode;
                this.columnNames = Arrays.asList(new String[] { AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.From.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Duration.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.Count.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.TotalTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxTotalTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.PureTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxPureTime.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.ResultCount.Title"), AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Column.MaxResultCount.Title") });
                // This list must keep the same order and length as columnNames and as the values
                // appended in createRow. The renderer for each column is chosen by this class.
                this.columnValueClasses = Arrays.asList(new Class<?>[] { Date.class, DurationValue.class, Integer.class, DurationValue.class, DurationValue.class, DurationValue.class, DurationValue.class, Integer.class, Integer.class });
                this.data = new ArrayList<List<Object>>(11);
            }

            /**
             * Update the model with the given data object.
             */
            public void update(DatabaseStatistics.DatabaseEntry entry) {
                final int oldRowCount = getRowCount();
                data.clear();

                this.entry = entry;
                this.slotEntries = null;
                if (this.entry != null) {
                    this.slotEntries = new ArrayList<DatabaseStatistics.CommandEntry>(entry.getCommandEntries());

                    if (!slotEntries.isEmpty()) {
                        Collections.sort(slotEntries, new Comparator<DatabaseStatistics.CommandEntry>() {
                            public int compare(DatabaseStatistics.CommandEntry e1, DatabaseStatistics.CommandEntry e2) {
                                // Entries are ordered newest first by their start time, so the
                                // most recent period sits directly under the summary row.
                                return e1.getFrom().compareTo(e2.getFrom()) * -1;
                            }
                        });
                    }

                    // The summary row is added even when there are no slot entries, so a known
                    // entry always yields at least one row.
                    data.add(createSummaryRow());
                    if (!slotEntries.isEmpty()) {
                        for (DatabaseStatistics.CommandEntry slotEntry : slotEntries) {
                            data.add(createRow(slotEntry));
                        }
                    }

                    if (getRowCount() == oldRowCount) {
                        fireTableRowsUpdated(0, getRowCount());
                    } else {
                        fireTableDataChanged();
                    }
                } else {
                    fireTableDataChanged();
                }
            }

            /**
             * Creates a row for the given command entry.
             *
             * @param entry The command entry.
             * @return The row data for the data model.
             */
            private List<Object> createRow(DatabaseStatistics.CommandEntry entry) {
                List<Object> row = new ArrayList<Object>(columnNames.size());

                if (entry != null) {
                    // A null start time is stored as null, and the date renderer then leaves the
                    // cell as the base renderer shows it.
                    row.add(entry.getFrom() != null ? entry.getFrom() : null);
                    if (entry.getFrom() != null && entry.getTo() != null) {
                        // The period column shows the slot length, to minus from, in milliseconds.
                        // For example, 10:00:00 to 10:15:00 gives 900000 ms.
                        row.add(createDurationValue(entry.getTo().getTime() - entry.getFrom().getTime(), entry.getCount()));
                    } else {
                        row.add(new DurationValue(Duration.ZERO));
                    }

                    row.add(entry.getCount());
                    row.add(createDurationValue(entry.getTotalTime(), entry.getCount()));
                    row.add(createDurationValue(entry.getMaxTotalTime(), entry.getCount()));
                    row.add(createDurationValue(entry.getPureTime(), entry.getCount()));
                    row.add(createDurationValue(entry.getMaxPureTime(), entry.getCount()));
                    row.add(entry.getResultCount());
                    row.add(entry.getMaxResultCount());
                } else {
                    // One null per column (nine) keeps the row as wide as columnNames, so
                    // getValueAt never indexes past the row.
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                    row.add(null);
                }

                return row;
            }

            /**
             * Creates the summary row aggregated over all command entries.
             *
             * @return The row data for the data model.
             */
            private List<Object> createSummaryRow() {
                // Row 0 is always the aggregate over all slot entries. isSummaryCell and the 28
                // pixel row height set in updateStats both depend on this position.
                DatabaseStatistics.CommandEntry aggregatedEntry = DatabaseStatistics.CommandEntry.getAggregatedEntry(slotEntries);
                List<Object> row = createRow(aggregatedEntry);
                // The first cell is replaced by the localized summary title. So column 0 holds a
                // String in row 0 but a Date in every other row.
                row.set(0, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ProjectInfoScreen.CommandStatisticsPanel.CommandStatisticsTable.Row.Summary.Title"));
                return row;
            }

            private DurationValue createDurationValue(long millis, int count) {
                // A zero or negative time with at least one command means the commands ran faster
                // than the clock resolution. It is shown as the LESS_THAN_MILLISECOND marker
                // rather than as zero. With a count of 0, the same time is shown as a plain zero
                // duration.
                return millis <= 0 && count > 0 ? DurationValue.LESS_THAN_MILLISECOND : new DurationValue(Duration.valueOf(millis));
            }

            /**
             * Simple check if the cell is a summary cell. This method returns <CODE>true</CODE>, if the
             * row index is <CODE>0</CODE>, otherwise it returns <CODE>false</CODE>.
             *
             * @return <CODE>true</CODE> if the cell is a summary cell, otherwise <CODE>false</CODE>
             */
            public boolean isSummaryCell(int rowIndex, int columnIndex) {
                // Only the row index decides; the column index is not used.
                return rowIndex == 0;
            }

            /**
             * Returns the column name of the specified column number.
             *
             * @param column The number of the column, which name should be returned.
             * @return The name of the column with the specified number.
             */
            @Override
            public String getColumnName(int column) {
                return columnNames.get(column);
            }

            /**
             * Returns the number of rows in the model.
             *
             * @return The number of rows in the model.
             */
            public int getRowCount() {
                return data.size();
            }

            /**
             * Returns the number of columns in the model.
             *
             * @return The number of columns in the model.
             */
            public int getColumnCount() {
                return columnNames.size();
            }

            /**
             * Returns the value class of the given column.
             *
             * @param columnIndex The number of the column, which class should be returned.
             * @return The value class of the column.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnValueClasses.get(columnIndex);
            }

            /**
             * Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.
             *
             * @param rowIndex The row whose value is to be queried.
             * @param columnIndex The column whose value is to be queried.
             * @return The value Object at the specified cell.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex).get(columnIndex);
            }
        }
    }

    /**
     * StatisticsUpdater automates the database statistics update process.
     */
    private class StatisticsUpdater {
        /**
         * The polling interval in milliseconds, read from configuration, with a default of 30000
         * (30 s).
         */
        private int interval = Configuration.getInstance().getInt("net.lorrerel.GUI.admin.project.ProjectInfoScreen.databaseStatisticsUpdateInterval", 30000);
        private ScheduledExecutorService scheduledExecutorService;
        private ScheduledFuture<?> taskHandle;

        public StatisticsUpdater() {
            scheduledExecutorService = AdminExecutorServices.getInstance().getScheduledExecutorService();
        }

        /**
         * Start the update process with no initial delay.
         */
        public void start() {
            cancel();
            scheduleUpdate(0);
        }

        /**
         * Start the update process with the given delay.
         *
         * @param delay The initial delay in milliseconds.
         */
        private synchronized void scheduleUpdate(int delay) {
            // Any pending run is cancelled first, so at most one scheduled
            // update exists.
            if (taskHandle != null) {
                taskHandle.cancel(false);
                taskHandle = null;
            }
            // Each run starts the statistics worker once. The worker itself schedules the
            // following run from its background step, so the updates form a chain that repeats
            // every interval.
            taskHandle = scheduledExecutorService.schedule(new Runnable() {
                public void run() {
                    doUpdate();
                }
            }, delay, TimeUnit.MILLISECONDS);
        }

        /**
         * Schedule the next update with an initial delay of the update interval
         * in milliseconds.
         */
        public void scheduleUpdate() {
            scheduleUpdate(interval);
        }

        /**
         * Start the GetStatisticsWorker.
         */
        private synchronized void doUpdate() {
            startWorker("GetStatisticsWorker", new GetStatisticsWorker(interval));
        }

        /**
         * Stop the update process and cancel an existing update worker.
         */
        public void stop() {
            cancel();
        }

        private synchronized void cancel() {
            if (taskHandle != null) {
                // true lets an already running task be interrupted.
                taskHandle.cancel(true);
                taskHandle = null;
            }
            cancelWorker("GetStatisticsWorker");
        }
    }

    /**
     * Task that fetches database statistics in background and schedules the next update.
     */
    private class GetStatisticsWorker extends AvidSwingWorker<DatabaseStatisticsState> {
        private long interval;

        private GetStatisticsWorker(long interval) {
            this.interval = interval;
        }

        @Override
        public DatabaseStatisticsState construct() throws Exception {
            return construct(new ResponseHandler());
        }

        protected DatabaseStatisticsState construct(ResponseHandler responseHandler) throws Exception {
            // The worker reads the projectNode and serverNode fields at run time, so it fetches
            // for whatever project was last set through setDataSource.
            DatabaseStatisticsCommand cmd = DatabaseStatisticsCommand.create(projectNode);
            DatabaseStatistics stats = cmd.executeDatabaseStatistics(responseHandler, serverNode);

            Date updateTime = new Date();
            // The next update time is derived from the interval. For example, a fetch at 12:00:00
            // with 30000 ms gives 12:00:30.
            Date nextUpdateTime = new Date(updateTime.getTime() + interval);
            DatabaseStatisticsState state = new DatabaseStatisticsState(updateTime, nextUpdateTime, stats);

            // The next run is scheduled before this result is shown, so the period is measured
            // from the fetch, not from the display.
            statsUpdater.scheduleUpdate();

            return state;
        }

        /**
         * Update the statistics.
         */
        @Override
        public void finished() {
            // finished runs on the Swing thread, which updateStats and the panels' updateStats
            // assert.
            updateStats(get());
        }
    }

    /**
     * A simple data transport object.
     */
    private static class DatabaseStatisticsState {
        private Date updateTime;
        private Date nextUpdateTime;
        private DatabaseStatistics stats;

        public DatabaseStatisticsState(Date updateTime, Date nextUpdateTime, DatabaseStatistics stats) {
            this.updateTime = updateTime;
            this.nextUpdateTime = nextUpdateTime;
            this.stats = stats;
        }

        public Date getUpdateTime() {
            return updateTime;
        }

        public Date getNextUpdateTime() {
            return nextUpdateTime;
        }

        public DatabaseStatistics getStats() {
            return stats;
        }
    }

    /**
     * Formats a date using the given foramt or pattern instance.
     */
    private static class DateFormatter implements Formatter<Date> {
        private DateFormat format;

        private DateFormatter(String pattern) {
            this(new SimpleDateFormat(pattern));
        }

        private DateFormatter(DateFormat format) {
            this.format = format;
        }

        /**
         * Format the given date object and return the formatted value.
         *
         * @return The formatted string.
         */
        public String format(Date value) {
            return format.format(value);
        }
    }

    /**
     * Formats a date using the given message format or formatter.
     */
    private static class MessageFormatBasedDateFormatter implements Formatter<Date> {
        private MessageFormat format;

        private MessageFormatBasedDateFormatter(String pattern) {
            this(new MessageFormat(pattern));
        }

        private MessageFormatBasedDateFormatter(MessageFormat format) {
            this.format = format;
        }

        /**
         * Format the given date object and return the formatted value.
         *
         * @return The formatted string.
         */
        public String format(Date value) {
            // The date is passed as argument {0}, so the localized period pattern decides how the
            // date is written.
            return format.format(new Object[] { value });
        }
    }

   /**
    * Simple table cell renderer implementation that sets the given horizontal alignment.
    */
    private static class DefaultTableCellRenderer extends LedgerLookTableCellRenderer {
        private int horizontalAlignment = SwingConstants.LEFT;

        private DefaultTableCellRenderer() { }

        private DefaultTableCellRenderer(int horizontalAlignment) {
            this.horizontalAlignment = horizontalAlignment;
        }

        @Override
        public int getHorizontalAlignment() {
            return horizontalAlignment;
        }

        @Override
        public void setHorizontalAlignment(int horizontalAlignment) {
            this.horizontalAlignment = horizontalAlignment;
        }

        /**
         * Return the cell component with the pre-set horizontal alignment.
         *
         * @return The cell component.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The alignment is applied on every call because the shared base renderer may have
            // been reconfigured for another cell.
            label.setHorizontalAlignment(getHorizontalAlignment());
            return label;
        }
    }

   /**
    * Renderer that shows date values formatted by the given formatter.
    */
    private static class DateTimeTableCellRenderer extends DefaultTableCellRenderer {
        private Formatter<Date> formatter;

        private DateTimeTableCellRenderer(Formatter<Date> formatter) {
            super(SwingConstants.CENTER);
            this.formatter = formatter;
        }

        /**
         * Return the cell component which initially configured by <I>super.getTableCellRendererComponent</I>
         * and configured the label to show the value string.
         *
         * @return The cell component.
         * @see net.lorrerel.GUI.admin.project.ProjectInfoScreen.DefaultTableCellRenderer#getTableCellRendererComponent
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Get the configured label component.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Set the string representation of the declared value.
            if (value != null) {
                // Both the common Instant type and java.util.Date are accepted; other values keep
                // the text set by the base renderer.
                if (value instanceof Instant) {
                    label.setText(formatter.format(((Instant) value).toDate()));
                } else if (value instanceof Date) {
                    label.setText(formatter.format((Date) value));
                }
            }

            return label;
        }
    }

   /**
    * Renderer that shows duration values formatted by the given patterns.
    */
    private static class DurationTableCellRenderer extends DefaultTableCellRenderer {
        private String pattern;
        private String lessThanMillisecondPattern;

        private DurationTableCellRenderer() {
            this("HH:mm:ss");
        }

        private DurationTableCellRenderer(String pattern) {
            this(pattern, pattern);
        }

        private DurationTableCellRenderer(String pattern, String lessThanMillisecondPattern) {
            super(SwingConstants.CENTER);
            this.pattern = pattern;
            this.lessThanMillisecondPattern = lessThanMillisecondPattern;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Get the configured label component.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setHorizontalAlignment(SwingConstants.CENTER);

            // Set the string representation of the duration.
            if (value != null) {
                if (value instanceof Duration) {
                    label.setText(format((Duration) value));
                } else if (value instanceof DurationValue) {
                    label.setText(format((DurationValue) value));
                }
            }

            return label;
        }

        private String format(Duration duration) {
            // The third argument pads fields with zeros. For example, 61000 ms with the default
            // pattern "HH:mm:ss" gives "00:01:01".
            return DurationFormatUtils.formatDuration(duration.getMillis(), pattern, true);
        }

        private String format(DurationValue durationValue) {
            Duration duration = durationValue.getDuration();
            String p = pattern;
            // The check is by identity against the shared marker instance. A separately created
            // DurationValue of zero is formatted as zero with the normal pattern.
            if (durationValue == DurationValue.LESS_THAN_MILLISECOND) {
                // The marker is rendered as one millisecond using the separate
                // less-than-a-millisecond pattern, so that pattern can word it accordingly.
                duration = DurationValue.MILLISECOND;
                p = lessThanMillisecondPattern;
            }
            return DurationFormatUtils.formatDuration(duration.getMillis(), p, true);
        }
    }

    /**
     * Renderer for percent values.
     */
    private static class PercentTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * The US symbols keep a dot as decimal separator in every locale. For example, 25.04 shows
         * as "25.0 %".
         */
        private static final NumberFormat DEFAULT_FORMAT = new DecimalFormat("#0.0 '%'", new DecimalFormatSymbols(Locale.US));

        private NumberFormat format;
        private UsageIcon usageIcon = new UsageIcon();

        private PercentTableCellRenderer() {
            this(DEFAULT_FORMAT);
        }

        private PercentTableCellRenderer(NumberFormat format) {
            super(SwingConstants.RIGHT);
            this.format = format;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The text is cleared because the percent string is painted inside the UsageIcon, not
            // as label text.
            label.setText("");

            if (value != null) {
                double percent = 0;
                if (value instanceof Percent) {
                    percent = ((Percent) value).getValue();
                } else if (value instanceof Number) {
                    percent = ((Number) value).doubleValue();
                }

                usageIcon.setText(format.format(percent));
                usageIcon.setValue(percent);
                label.setIcon(usageIcon);
                label.setHorizontalTextPosition(SwingConstants.LEADING);
            } else {
                label.setIcon(null);
            }
            return label;
        }
    }

    /**
     * Paint an usage icon.
     */
    private static class UsageIcon implements Icon {
        private static final int MAX_USAGE_WIDTH = 200;
        private static final int OVER_USAGE_WIDTH = 1000;

        private static final Color NORMAL_USAGE_COLOR = new Color(0, 235, 0);
        private static final Color OVER_USAGE_COLOR = Color.red;
        private static final Color UNDER_USAGE_COLOR = new Color(235, 255, 235);
        private static final Color BORDER_COLOR = Color.white;

        private double value;
        private String text;

        public UsageIcon() {
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2d = (Graphics2D) g;
            int width = getIconWidth() - 1;
            int height = getIconHeight();

            // Bar length is two pixels per percent, so 100 % fills the 200 pixel MAX_USAGE_WIDTH
            // exactly. For example, 37.5 % gives 75 pixels. A value that truncates to 0 is raised
            // to 1 pixel so some usage always shows.
            int v = (int) (2 * value);
            if (v == 0) {
                v = 1;
            }

            int d;
            // Above 100 % the icon becomes wider than the normal 200 pixel bar. The green part
            // stays a fixed 200 pixels at the right edge, and the overflow is drawn in red to its
            // left.
            if (value > 100) {
                // The green block is 201 pixels wide and anchored at the right edge, so it lines
                // up with the 0 to 100 % bar drawn for smaller values.
                Shape maxUsageShape = new Rectangle2D.Float(x + width - MAX_USAGE_WIDTH - 1, y, MAX_USAGE_WIDTH + 1, height);
                Shape overUsageShape;
                // From about 500 % on (v over 1000 pixels) the red part is capped at 800 pixels
                // and gets a cut-off corner. This marks the bar as truncated instead of growing
                // without bound.
                if (v > OVER_USAGE_WIDTH) {
                    d = OVER_USAGE_WIDTH - MAX_USAGE_WIDTH;

                    // Use a shape with a cut-off left corner for oversized usages.
                    GeneralPath p = new GeneralPath();
                    p.moveTo(x + 8, y);
                    p.lineTo(x + d, y);
                    p.lineTo(x + d, y + height);
                    p.lineTo(x + 8, y + height);
                    p.lineTo(x, y + height - 8);
                    p.lineTo(x + 8, y);
                    p.closePath();
                    overUsageShape = p;
                } else {
                    // The red part is the excess over the full bar. For example, 150 % gives v =
                    // 300, so d = 100 pixels of red placed left of the 200 pixel green block.
                    d = v - MAX_USAGE_WIDTH;
                    overUsageShape = new Rectangle2D.Float(x + width - (MAX_USAGE_WIDTH + d), y, d, height);
                }

                g2d.setColor(OVER_USAGE_COLOR);
                g2d.fill(overUsageShape);
                g2d.setColor(BORDER_COLOR);
                g2d.draw(overUsageShape);

                g2d.setColor(NORMAL_USAGE_COLOR);
                g2d.fill(maxUsageShape);
                g2d.setColor(BORDER_COLOR);
                g2d.draw(maxUsageShape);
            } else {
                Shape shape1 = new Rectangle2D.Float(x, y, width, height);
                g2d.setColor(UNDER_USAGE_COLOR);
                g2d.fill(shape1);

                // Under 100 % the green bar grows from the right edge leftwards over the light
                // background. For example, 50 % fills the right 100 of 200 pixels.
                Shape shape2 = new Rectangle2D.Float(x + width - v, y, v, height);
                g2d.setColor(NORMAL_USAGE_COLOR);
                g2d.fill(shape2);

                g2d.setColor(BORDER_COLOR);
                g2d.draw(shape1);
            }

            if (text != null) {
                TextLayout textLayout = new TextLayout(text, c.getFont(), g2d.getFontRenderContext());
                Rectangle2D textBounds = textLayout.getBounds();
                g2d.setColor(c.getForeground());
                // The percent text is drawn 5 pixels to the left of the 200 pixel bar area and
                // vertically centred. It therefore lies inside the extra width that getIconWidth
                // reserves, not on the bar.
                textLayout.draw(g2d, (float) (x + width - MAX_USAGE_WIDTH - (textBounds.getWidth())) - 5, (float) (y + (height / 2) + (textBounds.getHeight() / 2.0)));
            }
        }

        public int getIconWidth() {
            // The width must agree with paintIcon. Up to 100 % it is 202. Above that it is v plus
            // 45 pixels for the text plus 2. For example, 150 % with text gives 300 + 45 + 2 =
            // 347, and values over 500 % cap at 1002.
            if (value > 100) {
                int v = (int) (2 * value);
                return ((v > OVER_USAGE_WIDTH ? OVER_USAGE_WIDTH : v + ( text != null ? 100 - 55 : 0 )) + 2);
            } else {
                return MAX_USAGE_WIDTH + 2;
            }
        }

        public int getIconHeight() {
            // A fixed 16 pixel height; the cut-off corner path in paintIcon uses 8 pixel offsets
            // that assume at least this height.
            return 16;
        }
    }

    /**
     * Percents which are visualized by a UsageIcon.
     */
    private static class Percent {
        private double value;

        private Percent(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return Double.toString(value);
        }
    }

    /**
     * A simple Duration object wrapper that improves illustration of command statistics table values.
     */
    private static class DurationValue {
        public static final Duration MILLISECOND = Duration.valueOf(1);
        public static final DurationValue LESS_THAN_MILLISECOND = new DurationValue(Duration.ZERO);

        private Duration duration;

        public DurationValue(Duration duration) {
            this.duration = duration;
        }

        public double getMillis() {
            return duration.getMillis();
        }

        public Duration getDuration() {
            return duration;
        }
    }

    /**
     * Implementation of an table that uses an TableCellRendererFactory to get the table cell rendererers.
     */
    private static class AvidTable extends JTable {
        private TableCellRendererFactory cellRendererFactory;

        /**
         * Constructor.
         */
        private AvidTable() {
            super();
        }

        /**
         * Constructor.
         *
         * @param dm The default data model.
         */
        private AvidTable(TableModel dm) {
            super(dm);
        }

        /**
         * Constructor.
         *
         * @param dm The default data model.
         * @param cm The table column model.
         */
        private AvidTable(TableModel dm, TableColumnModel cm) {
            super(dm, cm);
        }

        /**
         * Constructor.
         *
         * @param dm The default data model.
         * @param cm The table column model.
         * @param sm The table selection model.
         */
        private AvidTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
            super(dm, cm, sm);
        }

        /**
         * Constructor.
         *
         * @param numRows The number of rows.
         * @param numColumns The number of columns.
         */
        private AvidTable(int numRows, int numColumns) {
            super(numRows, numColumns);
        }

        /**
         * Constructor.
         *
         * @param rowData The row data.
         * @param columnNames The column names.
         */
        private AvidTable(Vector rowData, Vector columnNames) {
            super(rowData, columnNames);
        }

        /**
         * Constructor.
         *
         * @param rowData The row data.
         * @param columnNames The column names.
         */
        private AvidTable(final Object[][] rowData, final Object[] columnNames) {
            super(rowData, columnNames);
        }

        /**
         * Getter of the table cell renderer factory.
         *
         * @return The cell renderer factory.
         */
        public TableCellRendererFactory getCellRendererFactory() {
            return cellRendererFactory;
        }

        /**
         * Setter of the table cell renderer factory.
         *
         * @param cellRendererFactory The cell renderer factory.
         */
        public void setCellRendererFactory(TableCellRendererFactory cellRendererFactory) {
            if (this.cellRendererFactory != cellRendererFactory) {
                TableCellRendererFactory oldValue = this.cellRendererFactory;
                this.cellRendererFactory = cellRendererFactory;

                firePropertyChange("cellRenderedFactory", oldValue, this.cellRendererFactory);
                repaint();
            }
        }

        /**
         * This method try to get the table cell renderer from the cell renderer factory. If it fails,
         * the default table cell renderer from the delegate will be returned.
         *
         * @param row The table row
         * @param column The table column
         * @return The table cell renderer
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            TableCellRenderer renderer = null;
            if (cellRendererFactory != null) {
                renderer = cellRendererFactory.getTableCellRenderer(this, row, column);
            }

            // With no factory, or no match from it, the standard JTable lookup by column class
            // applies.
            if (renderer == null) {
                renderer = super.getCellRenderer(row, column);
            }

            return renderer;
        }
    }

    /**
     * Simple implementation of an table cell renderer factory.
     */
    private static class DefaultTableCellRendererFactory implements TableCellRendererFactory {
        private Map<Class<?>, TableCellRenderer> renderers;

        /**
         * Constructor.
         */
        private DefaultTableCellRendererFactory() {
            renderers = new HashMap<Class<?>, TableCellRenderer>();
        }

        /**
         * Constructor.
         *
         * @param renderers The map of renderers.
         */
        private DefaultTableCellRendererFactory(Map<Class<?>, TableCellRenderer> renderers) {
            this();
            this.renderers.putAll(renderers);
        }

        /**
         * Register the given renderer for every column with the given value class.
         *
         * @param valueClass
         *            The column value class.
         * @param renderer
         *            The TableCellRenderer to use.
         */
        public void setRenderer(Class<?> valueClass, TableCellRenderer renderer) {
            if (renderer != null) {
                renderers.put(valueClass, renderer);
            } else {
                renderers.remove(valueClass);
            }
        }

        /**
         * Return the renderer for the given row and column or <CODE>null</CODE>.
         *
         * @param table The table of interest.
         * @param row The row index of interest.
         * @param column The column index of interest.
         * @return The renderer for the given row and column or <CODE>null</CODE>.
         */
        public TableCellRenderer getTableCellRenderer(JTable table, int row, int column) {
            // The renderer is chosen from the cell's runtime value, not the column class. This
            // lets one value column show a Percent bar in some rows and plain numbers in others.
            Object value = table.getValueAt(row, column);
            if (value == null) {
                // A null value yields no renderer here, and the table's default renderer for the
                // column class is used instead.
                return null;
            }
            return getRenderer(value.getClass());
        }

        /**
         * Return the renderer for the given value class or <CODE>null</CODE>.
         */
        public TableCellRenderer getRenderer(Class<?> valueClass) {
           if (valueClass == null) {
               return null;
           }
           Object renderer = renderers.get(valueClass);
           if (renderer != null) {
               return (TableCellRenderer) renderer;
           }
           // The lookup walks up the superclass chain. An Integer or Long therefore finds the
           // renderer registered for Number, and a class with no registered ancestor ends at null.
           return getRenderer(valueClass.getSuperclass());
        }
    }

    /**
     * The interface of the table cell renderer factory.
     */
    private static interface TableCellRendererFactory {
        TableCellRenderer getTableCellRenderer(JTable table, int row, int column);
    }

    /**
     * Avid internal formatter interface.
     */
    private static interface Formatter<V> {
        String format(V value);
    }
}
