package net.lorrerel.GUI.table;

import java.awt.Rectangle;

import javax.swing.JTable;

import net.lorrerel.GUI.eventhandler.AbstractDragGestureListener;
import net.lorrerel.GUI.eventhandler.DragPolicy;

/**
 * Drag gesture listener of a node table: stops cell editing before the drag and keeps the
 * selection adjusting while it runs.
 */
public abstract class NodeTableDragGestureListener extends AbstractDragGestureListener {

    private final JTable table;

    public NodeTableDragGestureListener(JTable table, DragPolicy policy) {
        super(policy);
        this.table = table;
    }

    protected Rectangle getCellRect(int row, int column) {
        // false leaves the intercell spacing out of the rectangle.
        return table.getCellRect(row, column, false);
    }

    protected void cancelEditing() {
        // Cancelling drops a pending edit value instead of storing it.
        if (table.getCellEditor() != null)
            table.getCellEditor().cancelCellEditing();
    }

    protected void setValueIsAdjusting(boolean valueIsAdjusting) {
        table.getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
    }
}
