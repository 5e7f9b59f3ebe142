/*
 * Shows per-type object counts for a project and loads them off the current call through a keyed
 * worker of the admin screen. Each refresh removes any "not supported" notice, empties the model
 * and, unless no project is set, starts a ContentLoader that runs ObjectStatisticsCommand. In
 * finished, the loader applies results only if it is still the current worker under the shared
 * key: it keeps the count of row index 1 as the total, hands the list to the model's setData and
 * may lay a notice over the table. setData either builds localized rows plus an "other" remainder
 * or shows the raw rows after the first three.
 */
package net.lorrerel.GUI.admin.server;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Point;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.ObjectStatistics;
import net.lorrerel.JXDK.commands.ObjectStatisticsCommand;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.job.Dispatchers;

import org.jetbrains.annotations.NonNls;

/**
 * Table that contains Avid Database Objects statistics. 
 *
 */
public class ObjectStatisticsTable extends GroupableTable {
    /**
     * Owns the workers: refresh starts or cancels them under the key, and ContentLoader.finished
     * asks it whether the finishing loader is still the current one.
     */
    private final AbstractAdminScreen adminScreen;
    /**
     * Compared by identity in setDataSource, so an equal but different ServerNode still triggers a
     * refresh.
     */
    private ServerNode server;
    /**
     * Null means no project is selected; refresh then leaves the table empty and starts no loader.
     */
    private ProjectNode project;
    /**
     * Kept apart from the GroupableTableModel wrapper so refresh and ContentLoader can reset data
     * and the total directly.
     */
    private final StatisticsTableModel statisticsTableModel;
    /** The "not supported" notice laid over the table, until the next refresh removes it. */
    private JLabel notSupportedLabel;

    /**
     * Static, so every ObjectStatisticsTable uses the same worker key with its admin screen.
     */
    private static final String key = "ObjectStatisticsTableContentLoaderWorker";

    /**
     *  Localized key pairs, first of them must match to <code>ObjectStatistics.type</code>
     *  Keys will be localized inside Swing Worker
     */
    @NonNls private static final String[][] typeLocalization = {{AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP, "com.dratetro.workgroup.abplugins.delete.MediaType.masterclip"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE, "com.dratetro.workgroup.abplugins.delete.MediaType.sequence"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP, "com.dratetro.workgroup.abplugins.delete.MediaType.subclip"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_GROUP, "com.dratetro.workgroup.abplugins.delete.MediaType.group"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT, "com.dratetro.workgroup.abplugins.delete.MediaType.motioneffect"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT, "com.dratetro.workgroup.abplugins.delete.MediaType.effect"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT, "com.dratetro.workgroup.abplugins.delete.MediaType.renderedeffect"},
                                                      {AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB, "com.dratetro.workgroup.abplugins.delete.MediaType.filemob"},
                                                      {"share", "com.dratetro.workgroup.abplugins.delete.MediaType.avidasset"},
                                                      {"folder", "com.dratetro.workgroup.abplugins.delete.MediaType.folder"},
                                                      {"userentry", "com.dratetro.workgroup.abplugins.delete.MediaType.user"},
                                                      {"other", "com.dratetro.workgroup.abplugins.delete.MediaType.other"},
                                                      {"clipgroup", "com.dratetro.workgroup.abplugins.delete.MediaType.clipgroup"},
                                                      {"filesourcemob", "com.dratetro.workgroup.abplugins.delete.MediaType.clipgroup"},
                                                      {"filmmob", "com.dratetro.workgroup.abplugins.delete.MediaType.clipgroup"},
                                                      {"precomputedsourcemob", "com.dratetro.workgroup.abplugins.delete.MediaType.clipgroup"},
                                                      {"tapemob", "com.dratetro.workgroup.abplugins.delete.MediaType.clipgroup"},
                                                      {"filesystemobjects", "com.dratetro.workgroup.abplugins.delete.MediaType.filesystemobjects"},

                                                      {"attributes", "com.dratetro.workgroup.abplugins.delete.MediaType.attributes"},
                                                      {"mobs", "com.dratetro.workgroup.abplugins.delete.MediaType.mobs"},
                                                      {"mobrefs", "com.dratetro.workgroup.abplugins.delete.MediaType.mobrefs"},
                                                      {"tracks", "com.dratetro.workgroup.abplugins.delete.MediaType.tracks"},
                                                      {"locators", "com.dratetro.workgroup.abplugins.delete.MediaType.locators"},
                                                      {"restrictions", "com.dratetro.workgroup.abplugins.delete.MediaType.restrictions"},
                                                      {"contentblobs", "com.dratetro.workgroup.abplugins.delete.MediaType.contentblobs"},
                                                      {"effectivereservations", "com.dratetro.workgroup.abplugins.delete.MediaType.effectivereservations"},
                                                      {"reservationentries", "com.dratetro.workgroup.abplugins.delete.MediaType.reservationentries"},
                                                      {"avgblobbytes", "com.dratetro.workgroup.abplugins.delete.MediaType.avgblobbytes"},
                                                      {"maxblobbytes", "com.dratetro.workgroup.abplugins.delete.MediaType.maxblobbytes"},
                                                      {"minblobbytes", "com.dratetro.workgroup.abplugins.delete.MediaType.minblobbytes"},
                                                      {"datasources", "com.dratetro.workgroup.abplugins.delete.MediaType.datasources"},
                                                      {"channels", "com.dratetro.workgroup.abplugins.delete.MediaType.channels"},
                                                      {"onlineinfos", "com.dratetro.workgroup.abplugins.delete.MediaType.onlineinfos"},
                                                      {"onlineinfotodatasource", "com.dratetro.workgroup.abplugins.delete.MediaType.onlineinfotodatasource"},
                                                      {"qualitydescriptors", "com.dratetro.workgroup.abplugins.delete.MediaType.qualitydescriptors"},
                                                      {"storagedescriptors", "com.dratetro.workgroup.abplugins.delete.MediaType.storagedescriptors"},
                                                      {"workspaces", "com.dratetro.workgroup.abplugins.delete.MediaType.workspaces"}};


    /**
     * The superclass first gets a placeholder wrapper around null, and the real wrapper is
     * installed afterwards with the model's per-column comparators. Sorting then compares types by
     * their string form and counts as comparables.
     */
    public ObjectStatisticsTable(AbstractAdminScreen adminScreen) {
        super(new GroupableTableModel(null));
        this.adminScreen = adminScreen;
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        statisticsTableModel = new StatisticsTableModel();
        GroupableTableModel gtm = new GroupableTableModel(statisticsTableModel);
        gtm.setComparators(statisticsTableModel.getComparators());
        setModel(gtm);
        // Registered for Long.class, which the model reports for column 1 only, so just the count
        // column is right-aligned.
        DefaultGroupableTableCellRenderer renderer = new DefaultGroupableTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        setDefaultRenderer( Long.class, renderer);
    }

    /**
     * Returns the model's list itself, not a copy: the localized rows, the raw rows after the
     * first three, or an empty immutable list after a refresh.
     */
    public List<ObjectStatistics> getData() {
        return statisticsTableModel.getData();
    }

    /** @return the objects total count. -1 if not loaded */
    public long getObjectsCount() {
        // Stays -1 through a refresh and is set only when a finished load returns more than one
        // row.
        return statisticsTableModel.getObjectsCount();
    }

    private static class StatisticsTableModel extends AbstractTableModel{
        /**
         * Starts as the immutable empty list; setData always replaces the reference rather than
         * changing the list in place.
         */
        private List<ObjectStatistics> data = Collections.emptyList();
        /**
         * -1 marks "not loaded"; any other value was copied from the count of row index 1 of the
         * last result.
         */
        private long objectsCount = -1;
        /**
         * One property name per column, read by reflection in getValue; its length fixes the
         * column count at two.
         */
        private BeanPropertyHelper[] readers = new BeanPropertyHelper[]{
                new BeanPropertyHelper("type"),
                new BeanPropertyHelper("objectCount")
            };
        /**
         * Filled in the constructor, in the same column order as readers and comparators.
         */
        private String[] names;
        /**
         * Indexed by column like readers: column 0 compares toString values, column 1 uses natural
         * ordering.
         */
        private Comparator[] comparators = new Comparator[]{
                Comparators.toStringComparator(),
                Comparators.comparableComparator(),
            };


        public StatisticsTableModel() {
            names = new String[]{
                    localize("net.lorrerel.GUI.admin.server.ObjectStatisticsTable.column.Type"),
                    localize("net.lorrerel.GUI.admin.server.ObjectStatisticsTable.column.ObjectNumber")
                };
        }

        public List<ObjectStatistics> getData() {
            return data;
        }

        public long getObjectsCount() {
            return objectsCount;
        }

        public void setObjectsCount(long objectsCount) {
            this.objectsCount = objectsCount;
        }

        /**
         * Only column 1 reports Long.class, which selects the right-aligned renderer set in the
         * table's constructor.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 1 ? Long.class : String.class;
        }

        public String getColumnName(int column) {
            return names[column];
        }

        public Comparator[] getComparators() {
            return comparators;
        }

        /**
         * Both paths replace the list and fire data and structure events, so the JTable drops its
         * old rows and rebuilds its columns. Example: five rows whose first count is 7 show only
         * rows 3 and 4 unchanged; null or an empty list clears the table.
         */
        void setData(List<ObjectStatistics> newData){
            // totally changed content of table
            if(newData != null && newData.size() > 0) {
                // a count of 1 in the first row means the types are localized here
                if( newData.get(0).getObjectCount() == 1){
                    // prepareData reads index 1 and the rows from index 3, so this path expects at
                    // least three rows; subList(3, size) on a shorter list throws
                    // IndexOutOfBoundsException.
                    data = prepareData(newData);                                                 
                }// otherwise the rows after the first three are shown as they are.
                else{
                    // A list of three rows or fewer leaves the table empty.
                    data = new ArrayList(newData.subList(Math.min(3, newData.size()), newData.size()));
                }
            } else {
                // Reached by refresh, which passes null to clear the table before a new load.
                data = Collections.emptyList();
            }

            fireTableDataChanged();
            fireTableStructureChanged();
        }

        /**
         * Localizes the known types and adds the remaining count as "other".
         */
        private List<ObjectStatistics> prepareData(List<ObjectStatistics> result)
        {
            // Output rows follow the order of typeLocalization, not the order of the input.
            List<ObjectStatistics> list = new ArrayList<ObjectStatistics>();
            // Row index 1 supplies the total from which the counts of known types are subtracted.
            long totalCount = result.get(1).getObjectCount();
            long totalKnownCount = 0;
            // Only rows from index 3 onward are searched by type; the first three rows never
            // appear in the output.
            List<ObjectStatistics> objectStatisticsList = new ArrayList<ObjectStatistics>(result.subList(3, result.size()));
            // Each key takes just the first matching input row, and input types absent from
            // typeLocalization are dropped. Several keys share the clipgroup message, so two rows
            // can carry the same label. Example: total 100, masterclip 40 flagged part of
            // elements, tracks 25 not flagged gives rows masterclip 40, tracks 25, other 60.
            for(String[] type: typeLocalization) {
                ObjectStatistics objectStatistics = findByType(objectStatisticsList, type[0]);
                if(objectStatistics != null) {
                    list.add(new ObjectStatistics(localize(type[1]), objectStatistics.getObjectCount()));
                    // Only rows flagged as part of the elements count toward the known total;
                    // other rows are listed but leave the remainder unchanged.
                    if(objectStatistics.isPartOfElements()) {
                        totalKnownCount = totalKnownCount + objectStatistics.getObjectCount();
                    }
                }
            }
            // Always appended, even when an input row typed "other" was already listed by the loop
            // above.
            ObjectStatistics systemInternalTypes = new ObjectStatistics(getLocalizedType("other"), totalCount - totalKnownCount);
            list.add(systemInternalTypes);
            return list;
        }

        /**
         * Returns the raw type when typeLocalization has no entry for it, so an unknown key still
         * yields a label.
         */
        private String getLocalizedType(@NonNls String type) {
            for(String[] t: typeLocalization) {
                if(t[0].equals(type)) {
                    return localize(t[1]);
                }
            }
            return type;
        }

        /**
         * Matches case-insensitively and returns the first hit, or null when no row has that type.
         */
        private ObjectStatistics findByType(List<ObjectStatistics> objectStatisticsList, String type) {
            if(objectStatisticsList == null) throw new NullPointerException("objectStatisticsList");
            if(type == null) throw new NullPointerException("type");
            for(ObjectStatistics objectStatistics: objectStatisticsList) {
                if(type.equalsIgnoreCase(objectStatistics.getType())) {
                    return objectStatistics;
                }
            }
            return null;
        }

        public int getColumnCount() { return readers.length; }
        public int getRowCount() {return data.size(); }
        /**
         * A null row means the list holds a null element; that is reported as an AssertionError
         * naming the row.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            ObjectStatistics obj = data.get(rowIndex);
            if(obj == null) throw new AssertionError("Model objetc is null. Row:" + rowIndex);
            return getValue(obj, columnIndex);
        }

        /**
         * Finds the getter named by the column's property on ObjectStatistics and invokes it; any
         * lookup or invocation failure is rethrown as an AssertionError.
         */
        private Object getValue(ObjectStatistics obj, int column){
            try{
                BeanPropertyHelper bean = readers[column];
                Method method = bean.getReadMethod(ObjectStatistics.class);
                return method.invoke(obj);
            }catch(Exception ex){
                throw new AssertionError(ex);
            }
        }
    }


    /**
     * This worker is used to asynchronously load the Statistics information
     * for the currently selected item.
     */
    private static class ContentLoader extends AdminSwingWorker<List<ObjectStatistics>> {
        private AbstractAdminScreen adminScreen;
        /**
         * Kept so finished can lay the "not supported" notice over the table that started this
         * loader.
         */
        private final ObjectStatisticsTable table;
        private final StatisticsTableModel model;
        private final ObjectStatisticsCommand cmd;
        private final ServerNode server;


        public ContentLoader(AbstractAdminScreen adminScreen, ObjectStatisticsTable table, StatisticsTableModel model, ServerNode server, ProjectNode project, ExecutorService dispatcher) {
            super("", adminScreen, null, dispatcher);
            this.adminScreen= adminScreen;
            this.model = model;
            this.table = table;
            // The command captures the project at construction, so a later change of the table's
            // project does not affect this loader.
            cmd = ObjectStatisticsCommand.create();
            cmd.setProjectNode(project);
            this.server = server;
        }

        /**
         * Passes the command's project node to executeObjectStatistics; the server is used only
         * for the operation event.
         */
        public List<ObjectStatistics> construct(ResponseHandler responseHandler) throws Exception {
            responseHandler.fireOperationEvent(server , null, true, 2);
            List<ObjectStatistics> stats = cmd.executeObjectStatistics(responseHandler, cmd.getProjectNode());
            return stats;
        }

        /**
         * A loader that is no longer current for the key leaves the table untouched, so a slow
         * earlier load cannot overwrite newer results.
         */
        public void finished() {
            // if this is not the correct worker, exit.
            if( !adminScreen.isCurrentWorker(key, this) )
              return;

            List<ObjectStatistics> data = get();
            // Needs at least two rows before reading index 1; otherwise the total keeps the -1 set
            // by refresh.
            if (data != null && data.size() > 1) {
                model.setObjectsCount(data.get(1).getObjectCount());
            }
            model.setData(data);
            // Triggered by an empty or null result or by a first-row count of 0. In the zero case
            // setData has already shown the raw rows after the first three under the notice.
            if (data == null || data.size() <= 0 || data.get(0).getObjectCount() == 0) {
                showNotAvailableOverlay(table);
            }
        }

        /**
         * The label gets an explicit location and its preferred size because it is added straight
         * onto the table at a fixed position.
         */
        private void showNotAvailableOverlay(ObjectStatisticsTable table) {
            // The label stays over the table until the next refresh removes it.
            JLabel overlayLabel = new JLabel(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ObjectStatisticsScreen.notSupportedLabel"));
            overlayLabel.setLocation(new Point(2, 2));
            overlayLabel.setSize(overlayLabel.getPreferredSize());
            table.add(overlayLabel);
            // Storing the label lets the next refresh remove it from the table.
            table.notSupportedLabel = overlayLabel;
            table.revalidate();
            table.repaint();
        }

        private static final class ItemComparator implements Comparator{
            public int compare(Object o1, Object o2) {
                if( o1 instanceof ObjectStatistics && o2 instanceof ObjectStatistics ){
                    return ((ObjectStatistics) o1).getType().compareToIgnoreCase( ((ObjectStatistics)o2).getType());
                }
                else{
                    throw new AssertionError("Cannot compare because object is not a ObjectStatistics");
                }
            }
        }

    }

    /**
     * Sets the data source of this panel.
     * The panel will then execute asynchronously returns the statistics data
     * of the given server. The panel will be repainted when the data is available.
     * @param server the ServerNode that will be used to return the statistics.
     * @param project the project node used as filter (may be null).
     */
    public void setDataSource(ServerNode server, ProjectNode project){
        // Rejects a null server before any state changes, so the current source survives a bad
        // call.
        if (server == null) throw new NullPointerException("server");
        // Setting the same server and project again does nothing, so no redundant load starts.
        if(this.server != server || this.project != project){
            this.server = server;
            this.project = project;
            refresh();
        }
    }

    /**
     * Sets the data source of this panel.
     * The panel will then execute asynchronously returns the statistics data
     * of the given server. The panel will be repainted when the data is available.
     * @param server the ServerNode that will be used to return the statistics.
     * @param project the project node used as filter (may be null).
     * @param refreshQueue the queue to use for refreshing the panel's data, must not be null.
     */
    public void setDataSource(ServerNode server, ProjectNode project, ExecutorService refreshQueue){
        if (server == null) throw new NullPointerException("server");
        if(this.server != server || this.project != project){
            this.server = server;
            this.project = project;
            // Uses the caller's queue for the loader; the two-argument overload creates a fresh
            // queue for each refresh instead.
            refresh(refreshQueue);
        }
    }

    /** @return the server. */
    public ServerNode getServer() { return server; }

    /** @return the project. */
    public ProjectNode getProject() { return project; }

    /**
     * Refreshes the statistics table.
     */
    public void refresh(){ refresh(Dispatchers.createQueue()); }

    /**
     * Refreshes the statistics table.
     * @param refreshQueue the queue to use for refreshing the panel's data, must not be null.
     */
    public void refresh(ExecutorService refreshQueue){
        // Checked first, so a null queue leaves the notice, the data and the workers unchanged.
        if(refreshQueue == null) throw new NullPointerException("refreshQueue");
        // clear statistics and the "not supported" notice, then start worker to load new statistics
        if(notSupportedLabel != null){
            // Removed before reloading so a notice from an earlier empty result does not cover new
            // data.
            remove(notSupportedLabel);
            notSupportedLabel = null;
        }
        // Passing null takes setData's empty branch and clears the rows; the total is reset
        // separately because setData never touches it.
        statisticsTableModel.setData(null);
        statisticsTableModel.setObjectsCount(-1);
        // Without a project there is nothing to load, so the cleared table stays empty.
        if(project == null){
            // Cancels any worker under the key, so a load for the previous project does not fill
            // the now project-less table.
            adminScreen.cancelWorker(key);
            return;
        }
        // Passes this table so the loader can add the notice; the key ties the new loader to
        // isCurrentWorker in finished.
        adminScreen.startWorker(key, new ContentLoader(adminScreen, this, statisticsTableModel, server, project, refreshQueue));
    }

    /**
     * It is convenience method for localizing message keys
     *
     * @param key message key.
     * @return localized message value.
     */
    static String localize(String key)
    {
        // Static so the model's constructor and prepareData can localize column names and type
        // labels without a table instance.
        return AdminLocalization.getInstance().getString(key);
    }

}
