/*
 * Presents a JTable as a read-only TableModel by passing each read straight to the table. Because
 * JTable reports rows and columns in view order, an exporter reading through this proxy sees them
 * as displayed, including any column reordering or row sorting. Writes and listener registration
 * are refused.
 */
package net.lorrerel.GUI.export;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.lorrerel.common.ToStringHelper;

/**
 * Simple read-only proxy exposing a JTable's view as a TableModel.
 */
final class TableViewTableModel implements TableModel {
    /* Members */
    private final JTable  table;

    /* Construction */
    TableViewTableModel(JTable  table) {
        // Fails at construction rather than on the first read.
        if (table == null) {
            throw new NullPointerException("table");
        }
        this.table = table;
    }

    /* Interrogation */

    public int getRowCount() {
        return table.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Indices are view indices, because JTable.getValueAt converts them to model indices
        // itself.
        return table.getValueAt(rowIndex, columnIndex);
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return table.getColumnName(columnIndex);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return table.getColumnClass(columnIndex);
    }

    /* Operations */

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell reports as non-editable, in line with setValueAt below refusing all writes.
        return false;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void addTableModelListener(TableModelListener l) {
        // Listener registration is refused, so this proxy cannot be handed to anything that
        // attaches a TableModelListener, such as a JTable set to use it.
        throw new UnsupportedOperationException();
    }

    public void removeTableModelListener(TableModelListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        // Builds the text from this object's properties through ToStringHelper.
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
