package net.lorrerel.GUI.admin.server;

import java.awt.Component;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.ConnectionStatistics;
import net.lorrerel.JXDK.commands.ConnectionStatisticsCommand;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.Instant;
import net.lorrerel.common.job.Dispatchers;

/**
 * A table that contains the statistics of connection given a server.
 */
public class ConnectionStatisticsTable extends GroupableTable {
    private ServerNode server;
    private ProjectNode project;
    private final StatisticsTableModel statisticsTableModel;
    private final AbstractAdminScreen adminScreen;

    private static final String key = "ContentLoaderWorker";


    /**
     * The outer model starts as an empty GroupableTableModel only to satisfy the superclass
     * constructor; the real model is installed below once the statistics model exists.
     */
    public ConnectionStatisticsTable(AbstractAdminScreen adminScreen) {
        super(new GroupableTableModel(null));
        this.adminScreen = adminScreen;
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        statisticsTableModel = new StatisticsTableModel();
        GroupableTableModel gtm = new GroupableTableModel(statisticsTableModel);
        // Comparators are indexed by column, so they must stay in the same order as the readers
        // and names of the statistics model.
        gtm.setComparators(statisticsTableModel.getComparators());
        setModel(gtm);
        // The date renderer is keyed by the class of column 3, the "logonTime" column, so it also
        // applies to any other column reporting that same class.
        setDefaultRenderer(getColumnClass(3), new ConnectionStatisticsTable.DateTimeTableCellRenderer(DefaultTableCellRenderer.CENTER, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)));
    }

    /**
     * Sets the data source of this panel.
     * The panel will then execute asynchronously returns the statistics data
     * of the given server. The panel will be repainted when the data is available.
     * @param server the ServerNode that will be used to return the statistics.
     * @param project the project node used as filter (may be null).
     */
    public void setDataSource(ServerNode server, ProjectNode project){
        if (server == null) throw new NullPointerException("server");
        // Reference comparison: passing the same server and project again does not reload; a new
        // node object with equal content does.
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
        if(refreshQueue == null) throw new NullPointerException("refreshQueue");
        // clear statistics, then start worker to load new statistics
        statisticsTableModel.setData(Collections.EMPTY_LIST);
        // Workers are registered under one key per screen, so starting a new load supersedes the
        // previous one; a stale worker's result is dropped in finished().
        adminScreen.startWorker(key, new ContentLoader(adminScreen, statisticsTableModel, server, project, refreshQueue));
    }

    /**
     * It is convenience method for localizing message keys
     * 
     * @param key message key.
     * @return localized message value.
     */
    static String localize(String key)
    {
        return AdminLocalization.getInstance().getString(key);
    }

    
    private static class StatisticsTableModel extends AbstractTableModel{
        /**
         * Starts as the shared immutable empty list; setData replaces it with a private ArrayList
         * before any further clear() call is made on it.
         */
        private List data = Collections.EMPTY_LIST;
        /**
         * The readers, names and comparators arrays are parallel, one entry per column; adding a
         * column means extending all three.
         */
        private BeanPropertyHelper[] readers = new BeanPropertyHelper[]{
                new BeanPropertyHelper("projectName"),
                new BeanPropertyHelper("userName"),
                new BeanPropertyHelper("machineName"),
                new BeanPropertyHelper("logonTime"),
                new BeanPropertyHelper("license")
            };
        private String[] names = new String[]{
                localize("net.lorrerel.GUI.admin.server.ConnectionStatisticsTable.column.Project"),
                localize("net.lorrerel.GUI.admin.server.ConnectionStatisticsTable.column.UserName"),
                localize("net.lorrerel.GUI.admin.server.ConnectionStatisticsTable.column.ConnectedFrom"),
                localize("net.lorrerel.GUI.admin.server.ConnectionStatisticsTable.column.ConnectedSince"),
                localize("net.lorrerel.GUI.admin.server.ConnectionStatisticsTable.column.LicenseClass")
            };
        private Comparator[] comparators = new Comparator[]{
                Comparators.toStringComparator(),
                Comparators.toStringComparator(),
                Comparators.toStringComparator(),
                Comparators.comparableComparator(),
                Comparators.toStringComparator()
            };


        public StatisticsTableModel() {
        }

        public String getColumnName(int column) {
            return names[column];
        }
        
        public Comparator[] getComparators() {
            return comparators;
        }
        
        void setData(List newData){
            // The first call clears the shared empty list, which holds nothing, so no element is
            // removed. Later calls clear the copy made below, not the caller's list.
            if(data!=null) data.clear();
            data = new ArrayList(newData);
            fireTableDataChanged();
            // A structure change also resets column headers and renderer lookups, so it is fired
            // after the data change.
            fireTableStructureChanged();
        }

        public int getColumnCount() { return readers.length; }
        public int getRowCount() {return data.size(); }
        public Object getValueAt(int rowIndex, int columnIndex) {
            ConnectionStatistics obj = (ConnectionStatistics) data.get(rowIndex);
            // Rows are never expected to be null; a null row is reported as an assertion rather
            // than shown as a blank cell.
            if(obj == null) throw new AssertionError("Model objetc is null. Row:" + rowIndex);
            return getValue(obj, columnIndex);
        }

        private Object getValue(ConnectionStatistics obj, int column){
            try{
                BeanPropertyHelper bean = readers[column];
                // The getter is looked up by property name on every cell read; a renamed property
                // on ConnectionStatistics surfaces here as an AssertionError.
                Method method = bean.getReadMethod(ConnectionStatistics.class);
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
    private static class ContentLoader extends AdminSwingWorker {
        private AbstractAdminScreen adminScreen;
        private final StatisticsTableModel model;
        private final ConnectionStatisticsCommand cmd;
        private final ServerNode server;


        public ContentLoader(AbstractAdminScreen adminScreen, StatisticsTableModel model, ServerNode server, ProjectNode project, ExecutorService dispatcher) {
            super("", adminScreen, null, dispatcher);
            this.adminScreen= adminScreen;
            this.model = model;
            cmd = ConnectionStatisticsCommand.create();
            cmd.setProjectNode(project);
            this.server = server;
        }

        public Object construct(ResponseHandler responseHandler) throws Exception {
            // Reports the start of a three-step operation for this server to the response handler
            // before the command runs.
            responseHandler.fireOperationEvent(server , null, true, 3);
            Collection data = cmd.executeConnectionStatistics(responseHandler, server);
            
            // get the information about connections and sort the list.
            List rows = new ArrayList(data.size());
            for(Iterator iter= data.iterator(); iter.hasNext(); ) {
                ConnectionStatistics info = (ConnectionStatistics) iter.next();
                rows.add(info);

                // Sorting inside the loop re-sorts the partial list after each row; the final
                // order is by project name, case-insensitive.
                Collections.sort(rows, new ItemComparator());
            }
            
            return rows;          
        }
        
        public void finished() {
            // if this is not the correct worker, exit.
            if( !adminScreen.isCurrentWorker(key, this) )
              return;
            
            // get() returns the list built by construct, already sorted by project name.
            List data = (List)get();
            model.setData(data);
        }
        
        
        private static final class ItemComparator implements Comparator{
            public int compare(Object o1, Object o2) {
                if( o1 instanceof ConnectionStatistics && o2 instanceof ConnectionStatistics ){
                    // Throws if either project name is null.
                    return ( (ConnectionStatistics) o1).getProjectName().compareToIgnoreCase( ((ConnectionStatistics)o2).getProjectName());
                }
                else{
                    throw new AssertionError("Cannot compare because object is not a ConnectionStatistics");
                }
            }
        }
          
    }

    private static class DefaultTableCellRenderer extends LedgerLookTableCellRenderer {
            
            /**
             * Alignment is kept here and re-applied on every render, so the value set on this
             * renderer wins over whatever the base renderer set.
             */
            private int horizontalAlignment = LEFT ;
            private DefaultTableCellRenderer(){}
            private DefaultTableCellRenderer(int horizontalAlignment){
                this.horizontalAlignment = horizontalAlignment;
            }
            /**
             * @return Returns the DefaultHorizontalAlignment.
             */
            public int getHorizontalAlignment()
            {
                return horizontalAlignment;
            }
            /**
             * @param horizontalAlignment The DefaultHorizontalAlignment to set.
             */
            public void setHorizontalAlignment(int horizontalAlignment)
            {
                this.horizontalAlignment = horizontalAlignment;
            }
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                label.setHorizontalAlignment(getHorizontalAlignment());
                return label;
            }
        }

    private static class DateTimeTableCellRenderer extends DefaultTableCellRenderer {
            
            private DateFormat format;
            
            private DateTimeTableCellRenderer(DateFormat format) {
                super(DefaultTableCellRenderer.CENTER);
                this.format = format;
            }
            private DateTimeTableCellRenderer(int horizontalAlignment, DateFormat format) {
                super(horizontalAlignment);
                this.format = format;
            }
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(value != null) {
                    // Instant and Date values are formatted; any other value keeps the text
                    // produced by the base renderer.
                    if(value instanceof Instant) label.setText(format.format( ((Instant)value).toDate()));
                    else if(value instanceof Date) label.setText(format.format((Date)value));
                }
                return label;
            }
            
        }
}
