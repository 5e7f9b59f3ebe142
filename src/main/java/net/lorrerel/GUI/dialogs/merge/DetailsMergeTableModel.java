/*
 * Supplies a table of property values for one selected merge item: one row per property reader,
 * with columns for the property name and then the target, source and common versions.
 * setMergeItem, run on the GUI thread, cancels any running LoadingJob. For a MergeReportItem it
 * starts a new job that builds the rows on another thread, and for any other item it clears the
 * table. When a job ends, its rows are passed back to the GUI thread through SwingTask.invokeLater
 * and are installed only if that job is still the current one, so results from a replaced job are
 * discarded. A change event whose source is the current item reloads it.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.lang.reflect.InvocationTargetException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.AsynchronousJob;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

class DetailsMergeTableModel
extends AbstractTableModel
implements AsynchronousOperationListener, ChangeListener {

    // empty object array
    private static Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    
    /**
     * The job whose results may still be installed, compared by identity when it ends. It is null
     * when no load is pending.
     */
    private LoadingJob job;
    /**
     * Each entry is an Object[] with one cell per column. The shared empty array stands for no
     * data.
     */
    private Object[] rows = EMPTY_OBJECT_ARRAY;
    
    /**
     * One row per reader, in array order.
     */
    private MergeItemPropertyReader[] propertyReaders;

    private String[] columnNames;
    
    /**
     * Index 0 is null for the property-name column. Its length fixes the column count at four, and
     * columnNames must stay index-aligned with it.
     */
    private final DataType[] types = new DataType[] { null, DataType.TARGET_BRANCH_TYPE, DataType.SOURCE_BRANCH_TYPE, DataType.COMMON_BRANCH_TYPE };

    
    private MergeItem item;
    
    
    /**
     * Creates the model for the given root item and property readers.
     */
    public DetailsMergeTableModel(MergeRootItem root, MergeItemPropertyReader[] propertyReaders) {
        // store the attribute readers
        this.propertyReaders = propertyReaders;
        // Listening on the root lets stateChanged react to change events.
        root.addChangeListener(this);
        
        // setup the column names
        String targetName = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.TargetColumn.TransactionMerge.Value");
        String sourceName = GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.SourceColumn.TransactionMerge.Value");
        // Built in the same order as types: property name, then target, source and common.
        this.columnNames = new String[] {
            GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.PropertyColumn.Name"),
            GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.MergeDialog.TargetColumn.Name", new Object[] { targetName }),
            GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.dialogs.MergeDialog.SourceColumn.Name", new Object[] { sourceName }),
            GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.MergeDialog.CommonColumn.Name")
        };
    }
    
    
    public void setMergeItem(MergeItem item) {
        // Must run on the GUI thread, since it replaces the job and fires table events.
        DebugUtilities.assertIsGuiThread();
        
        // The old job is detached and interrupted. Its run checks the interrupt flag before each
        // cell and returns early.
        if (job != null) {
            job.removeAsynchronousOperationListener(this);
            job.interrupt();
            job = null;
        }
        
        // The previous rows stay visible until the new job ends and replaces them.
        if (item instanceof MergeReportItem) {
            this.job = new LoadingJob((MergeReportItem)item);
            job.addAsynchronousOperationListener(this);
            job.start();
        } else {
            // Any non-report item, including null, empties the table.
            this.rows = EMPTY_OBJECT_ARRAY;
            fireTableStructureChanged();
        }
        
        // Stored after the job starts. The job keeps its own reference to the item.
        this.item = item;
    }
    
    
    public MergeItem getMergeItem() {
        return this.item;
    }
    
    public DataType getColumnDataType(int column) {
        // Returns null for column 0. The mouse listener uses that null to skip making a selection
        // for the property-name column.
        return types[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        // Four columns: name, target, source, common.
        return types.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return rows.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A cell is null when that version's node was missing or reading the property threw
        // something other than a not-set error.
        Object[] column = (Object[])rows[rowIndex];
        return column[columnIndex];
    }
    
    public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
        // Read on the notifying thread before switching to the GUI thread. getData never returns
        // null.
        final LoadingJob source = (LoadingJob)e.getSource();
        final Object[] data = source.getData();
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                // Skips rows from a job that setMergeItem has since replaced. For example, with
                // eight readers the current job installs rows 0 to 7.
                if (job == source) {
                    rows = data;
                    fireTableRowsInserted(0, getRowCount() - 1);
                }
            }
        });
    }
    
    public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
    }

    
    public void stateChanged(ChangeEvent e) {
        // Reapplying the same item restarts loading so the table reflects the item's new state.
        if (e.getSource() == item) {
            setMergeItem(item);
        }
    }

    
    
    /**
     * Reads every property of one report item into row arrays off the GUI thread.
     */
    class LoadingJob
    extends AsynchronousJob {
        
        private MergeReportItem item;
        /** list of properties as Object[] for each row */
        private Object[] rows;

        public LoadingJob(MergeReportItem item) {
            this.item = item;
        }
        
        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            fireAsynchronousOperationStarted();
            
            try {
                // Used to look up the node for each branch type.
                MergeConflict obj = item.getMergeReportObject();
                // create the rows - one for each property
                rows = new Object[propertyReaders.length];
                
                for (int i=0;i<rows.length;i++) {
                    Object[] column = new Object[getColumnCount()];
                    rows[i] = column;
                    
                    for (int j=0;j<column.length;j++) {
                        // Interruption can leave later cells and rows null. The finally block
                        // still fires the end event.
                        if (Thread.currentThread().isInterrupted()) return;
                        
                        if (j==0) {
                            // add the display name of the attribute
                            column[j] = propertyReaders[i].getDisplayName();
                        } else {
                            // get the data type of the node version for this column
                            DataType type = getColumnDataType(j);
                            // A result-branch column gets an empty string instead of a read
                            // property.
                            if (type == DataType.RESULT_BRANCH_TYPE ) {
                                column[j] = "";
                            } else {
                                // only read the property if the node version exists
                                DbNode node = MergeUtilities.getDbNode(obj, type);
                                // A missing version for this branch leaves the cell null.
                                if (node != null) {
                                    try {
                                        // get the property
                                        column[j] = propertyReaders[i].getProperty(type, item);
                                    } catch (InvocationTargetException ex) {
                                        // properties that are not set get a label
                                        if (ex.getTargetException() instanceof PropertyNotSetException) {
                                            // A property that is not set shows the localized
                                            // not-set label. Any other failure is logged and
                                            // leaves the cell null.
                                            column[j] = GuiLocalization.getInstance().getString("net.lorrerel.GUI.PreviewDialog.NotSetLabel");
                                        } else {
                                            // all other exceptions are printed in the log
                                            Log.write(ex);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Fires even when the loop returns early or throws, so listeners always hear that
                // the job ended.
                fireAsynchronousOperationEnded();
            }
        }
        
        
        public Object[] getData() {
            if (rows == null) {
                // Returns the shared empty array if run never allocated rows.
                return EMPTY_OBJECT_ARRAY;
            } else {
                return rows;
            }
        }
        
    }

}
