/*
 * Sorted, optionally reversed view over another TableModel that also serves as a ListModel. It
 * keeps one row wrapper per source row, each holding that row's index in the source, and orders
 * the wrappers with the comparator. View indices are mapped through getAdjustedRowIndex, so
 * reversing needs no re-sort. A listener on the source rewrites wrapper indices on inserts and
 * deletes and fires matching events at view positions; an inner adapter listens to this model's
 * own table events and re-sends them as list events. Setters and row reads assert they run on the
 * GUI thread.
 */
package net.lorrerel.GUI.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ToStringHelper;

public class SortableTableModel extends AbstractTableModel implements ListModel
{

    public static final String MODEL = "model";
    public static final String COMPARATOR = "comparator";
    public static final String SORTING = "sorting";

    private TableModel tableModel;
    /**
     * Compares the TableRow wrappers in rows, not cell values; null keeps whatever order rows
     * already has.
     */
    private Comparator comparator;
    private boolean sorting;
    /**
     * Wrappers in comparator order; view indices are mapped onto this list, and each wrapper's
     * rowIndex points into tableModel.
     */
    private final ArrayList rows = new ArrayList();
    private final TableModelListener tableModelListener = new SortedTableModelListener();
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );

    // row index marking a row that was deleted from the underlying model
	private static final int DELETED = 0x80000000;  
	
    public SortableTableModel( TableModel tableModel )
    {
        // listModelEventAdapter is a field initializer, so it already exists here; registering it
        // first means it sees the structure event fired by setModel.
        addTableModelListener( listModelEventAdapter );
        setModel( tableModel );
    }

    public TableModel getModel()
    {
        return tableModel;
    }

    public void setModel( TableModel newTableModel )
    {
        DebugUtilities.assertIsGuiThread();
        TableModel oldTableModel = tableModel;
        // Detached from the old model so that model stops driving this view.
        if( oldTableModel != null )
        {
            oldTableModel.removeTableModelListener( tableModelListener );
        }
        tableModel = newTableModel;
        // newTableModel must not be null, or this call throws.
        newTableModel.addTableModelListener( tableModelListener );
        // Rebuilding discards the old order before sorting; listeners then get a structure change,
        // since column count and names now come from the new model.
        init();
        sort();
        fireTableStructureChanged();
        propertyChangeSupport.firePropertyChange( MODEL, oldTableModel, newTableModel );
    }

    public Comparator getComparator()
    {
        return comparator;
    }

    public void setComparator( Comparator newComparator )
    {
        DebugUtilities.assertIsGuiThread();
        Comparator oldComparator = comparator;
        comparator = newComparator;
        // With a null comparator sort does nothing, so rows keep the last sorted order.
        sort();
        fireTableDataChanged();
        propertyChangeSupport.firePropertyChange( COMPARATOR, oldComparator, newComparator );
    }

    public boolean getSortOrder()
    {
        return sorting;
    }

    public void setSortOrder( boolean newSorting )
    {
        DebugUtilities.assertIsGuiThread();
        // Only a real change fires events; flipping the flag changes the index mapping, not the
        // rows.
        if( sorting != newSorting )
        {
            boolean oldSorting = sorting;
            sorting = newSorting;
            fireTableDataChanged();
            propertyChangeSupport.firePropertyChange( SORTING, Boolean.valueOf( oldSorting ), Boolean.valueOf( sorting ) );
        }
    }

    public Class getColumnClass( int column )
    {
        return tableModel.getColumnClass( column );
    }

    public int getColumnCount()
    {
        return tableModel.getColumnCount();
    }

    public String getColumnName( int column )
    {
        return tableModel.getColumnName( column );
    }

    public int getRowCount()
    {
        DebugUtilities.assertIsGuiThread();
        return rows.size();
    }

    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        DebugUtilities.assertIsGuiThread();
        // The view index is mirrored first, then the wrapper supplies the source row for the
        // source model.
        TableRow tableModelRow = (TableRow) rows.get( getAdjustedRowIndex( rowIndex ) );
        return tableModel.isCellEditable( tableModelRow.getRowIndex(), columnIndex );
    }

    public void setValueAt( Object aValue, int rowIndex, int columnIndex )
    {
        DebugUtilities.assertIsGuiThread();
        TableRow tableModelRow = (TableRow) rows.get( getAdjustedRowIndex( rowIndex ) );
        tableModel.setValueAt( aValue, tableModelRow.getRowIndex(), columnIndex );
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {
        DebugUtilities.assertIsGuiThread();
        TableRow tableModelRow = (TableRow) rows.get( getAdjustedRowIndex( rowIndex ) );
        return tableModelRow.getValueAt( columnIndex );
    }

    public Object getElementAt( int index )
    {
        // Returns the row wrapper, not a cell value.
        return rows.get( getAdjustedRowIndex( index ) );
    }

    public int getSize()
    {
        return getRowCount();
    }

    public void addListDataListener( ListDataListener l )
    {
        listModelEventAdapter.addListDataListener( l );
    }

    public void removeListDataListener( ListDataListener l )
    {
        listModelEventAdapter.removeListDataListener( l );
    }

    private int getAdjustedRowIndex( int index )
    {
        // Mirrors the index when reversed: with 5 rows, view 0 maps to 4 and 4 to 0. The mapping
        // is its own inverse, so it also turns list positions into view indices.
        return sorting ? getRowCount() - index - 1 : index;
    }

    public void addPropertyChangeListener( PropertyChangeListener l )
    {
        if( l == null )
        {
            throw new NullPointerException( "listener is null" );
        }
        propertyChangeSupport.addPropertyChangeListener( l );
    }

    public void removePropertyChangeListener( PropertyChangeListener l )
    {
        if( l == null )
        {
            throw new NullPointerException( "listener is null" );
        }
        propertyChangeSupport.removePropertyChangeListener( l );
    }

    private void init()
    {
        // One wrapper per source row in source order; any earlier sort is lost until sort runs.
        rows.clear();
        for( int i = 0; i < tableModel.getRowCount(); i++ )
        {
            rows.add( new DefaultTableModelRow( i ) );
        }
    }

    private void sort()
    {
        if( comparator != null )
        {
            // Collections.sort is stable, so equal wrappers keep their relative order.
            Collections.sort( rows, comparator );
        }
    }

    private class DefaultTableModelRow implements TableRow
    {
        /**
         * Index into tableModel; the listener shifts it as rows are inserted or deleted, or sets
         * it to DELETED.
         */
        private int rowIndex;

        private DefaultTableModelRow( int rowIndex )
        {
            this.rowIndex = rowIndex;
        }

        public Object getValueAt( int columnIndex )
        {
            return tableModel.getValueAt( rowIndex, columnIndex );
        }

        public int getRowIndex()
        {
            return rowIndex;
        }

        void setRowIndex( int rowIndex )
        {
            this.rowIndex = rowIndex;
        }

        public String toString()
        {
            // Joins every column's value with commas for ToStringHelper.
            StringBuffer sb = new StringBuffer( 32 );
            for( int i = 0; i < tableModel.getColumnCount(); i++ )
            {
                if( i > 0 )
                {
                    sb.append( ", " );
                }
                sb.append( getValueAt( i ) );
            }
            return new ToStringHelper( this ).append( sb.toString() ).toString();
        }
    }
    
    private class SortedTableModelListener implements TableModelListener
    {
        public void tableChanged( TableModelEvent e )
        {
            switch (e.getType())
            {
                case TableModelEvent.UPDATE:
                    // A header-row update means the structure changed, so everything is rebuilt.
                    if( e.getFirstRow() == TableModelEvent.HEADER_ROW )
                    {
                        init();
                        sort();
                        fireTableStructureChanged();
                    }
                    else
                    {
                        // Other updates rebuild only when the counts differ, but always re-sort
                        // and report the whole table changed, since an edited value can move its
                        // row.
                        if( rows.size() != tableModel.getRowCount() )
                        {
                            init();
                        }
                        sort();
                        fireTableDataChanged();
                    }
                    break;
                case TableModelEvent.INSERT:
                    // Inserting source rows 2 to 3 gives a count of 2; an existing wrapper at 2
                    // moves to 4 and one at 4 moves to 6, so each still points at its old data.
                    int insertCount = e.getLastRow() - e.getFirstRow() + 1;
                    for( int i = 0; i < rows.size(); i++ )
                    {
                        DefaultTableModelRow tableModelRow = (DefaultTableModelRow) rows.get( i );
                        if( tableModelRow.getRowIndex() >= e.getFirstRow() )
                        {
                            tableModelRow.setRowIndex( tableModelRow.getRowIndex() + insertCount );
                        }
                    }
                    // Each new row is placed by binary search, which needs rows already sorted by
                    // the comparator.
                    for( int i = e.getFirstRow(); i <= e.getLastRow(); i++ )
                    {
                        TableRow newtableModelRow = new DefaultTableModelRow( i );
                        int pos;
                        if (comparator != null)
                        {
                            pos = Collections.binarySearch( rows, newtableModelRow, comparator );
                            if( pos < 0 )
                            {
                                // A miss returns -(insertion point) - 1, so pos -3 becomes
                                // insertion point 2.
                                pos = -pos - 1;
                            }
                        }
                        else
                        {
                            // Without a comparator, new rows go to the end.
                            pos = rows.size();
                        }
                        rows.add( pos, newtableModelRow );
                        // Mapped after the add, so the reversed mapping uses the new size.
                        pos = getAdjustedRowIndex( pos );
                        fireTableRowsInserted( pos, pos );
                    }
                    break;
                case TableModelEvent.DELETE:
                    int deleteCount = e.getLastRow() - e.getFirstRow() + 1;
                    // The first pass marks wrappers in the deleted range and shifts later ones
                    // down. Deleting 1 to 2 marks 1 and 2 and turns 3 into 1.
                    for( int i = 0; i < rows.size(); i++ )
                    {
                        DefaultTableModelRow tableModelRow = (DefaultTableModelRow) rows.get( i );
                        if( tableModelRow.getRowIndex() >= e.getFirstRow() )
                        {
                            if( tableModelRow.getRowIndex() <= e.getLastRow() )
                            {
                            	tableModelRow.setRowIndex( DELETED );
                            }
                            else
                            {
                                tableModelRow.setRowIndex( tableModelRow.getRowIndex() - deleteCount );
                            }
                        }
                    }
                    for( int i = 0; i < rows.size(); i++ )
                    {
                        DefaultTableModelRow tableModelRow = (DefaultTableModelRow) rows.get( i );
                        // The second pass drops marked wrappers; the view index is taken before
                        // removal because it depends on the current size.
                        if( tableModelRow.getRowIndex() == DELETED)
                        {
                            int removedIndex = getAdjustedRowIndex( i );
                            rows.remove( i );
                            fireTableRowsDeleted( removedIndex, removedIndex );
                            // Steps back so the entry that slid into slot i is checked too.
                            i--;
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Receives this model's own table events, already in view indices, and turns them into list
     * events.
     */
    private final ListModelEventAdapter listModelEventAdapter = new ListModelEventAdapter();
    
    private class ListModelEventAdapter extends DefaultListModel implements TableModelListener
    {

        /**
         * Row count last reported to list listeners, so a structure change can first remove the
         * old range.
         */
        private int count = 0;
        
        public void tableChanged( TableModelEvent e )
        {
            switch( e.getType() )
            {
                case TableModelEvent.UPDATE:
                	if( e.getFirstRow() == TableModelEvent.HEADER_ROW )
                	{
                        // On a structure change, all previously reported rows are removed, then
                        // the current ones are added.
                        if( count > 0)
                        {
                            fireIntervalRemoved( SortableTableModel.this, 0, count - 1 );
                        }
                        count = getRowCount();
                        if( count > 0)
                        {
                            fireIntervalAdded ( SortableTableModel.this, 0, count - 1 );
                        }
                	}
                	else
                	{
                		int start = e.getFirstRow();
                		int end = e.getLastRow();
                		// fireTableDataChanged reports Integer.MAX_VALUE as the last row, so end
                		// is clamped to the last real index.
                		if (end >= SortableTableModel.this.getSize())
                		{
                			end = SortableTableModel.this.getSize() - 1;
                		}
                		fireContentsChanged( SortableTableModel.this, start, end );
                	}
                    break;
                case TableModelEvent.INSERT:
                    // count tracks the new size; the event's range is passed on unchanged.
                    count = getRowCount();
                    fireIntervalAdded( SortableTableModel.this, e.getFirstRow(), e.getLastRow() );
                    break;
                case TableModelEvent.DELETE:
                    count = getRowCount();
                    fireIntervalRemoved( SortableTableModel.this, e.getFirstRow(), e.getLastRow() );
                    break;
            }
        }
        
    }
}
