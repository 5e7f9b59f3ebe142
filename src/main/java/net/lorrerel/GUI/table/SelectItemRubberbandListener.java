package net.lorrerel.GUI.table;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.lorrerel.GUI.events.RubberbandEvent;
import net.lorrerel.GUI.events.RubberbandListener;
import net.lorrerel.GUI.events.StretchVetoException;
import net.lorrerel.GUI.platf.UIUtilities;

/**
 * Drag selection of table rows: the rows the rubberband touches are selected (added to the
 * selection when a toggle modifier is down, replacing it otherwise).
 */
public class SelectItemRubberbandListener implements RubberbandListener {

    protected final JTable table;

    /**
     * Without a toggle modifier, the first stretch of each drag clears the old selection once.
     */
    private boolean firstStretch;

    public SelectItemRubberbandListener(JTable table) {
        this.table = table;
    }

    public void anchorSet(RubberbandEvent e) throws StretchVetoException {
        // The selection stays adjusting until stretchEnded, so listeners can wait for the final
        // band.
        table.getSelectionModel().setValueIsAdjusting(true);
        table.requestFocus();
        firstStretch = true;
    }

    public void stretched(RubberbandEvent e) {
        ListSelectionModel selection = table.getSelectionModel();
        if (firstStretch && !UIUtilities.isToggleSelectionModifieres(e.getModifiers())) {
            table.clearSelection();
            firstStretch = false;
        }
        Rectangle last = e.getLastBounds();
        Rectangle bounds = e.getBounds();
        if (last != null) {
            // Rows in the previous band that the current band no longer touches are deselected.
            // This applies even to rows that were selected before the drag.
            for (int row = rowAt(last.y); row >= 0 && row <= rowAt(last.y + last.height); row++) {
                // A row's area spans from its first to its last column, spacing included.
                if (!table.getCellRect(row, 0, true).union(table.getCellRect(row, table.getColumnCount() - 1, true))
                        .intersects(bounds))
                    selection.removeSelectionInterval(row, row);
            }
        }
        int first = rowAt(bounds.y);
        int last_ = rowAt(bounds.y + bounds.height);
        // Both ends are -1 only for an empty table.
        if (first >= 0 && last_ >= 0)
            selection.addSelectionInterval(first, last_);
    }

    public void stretchEnded(RubberbandEvent e) {
        table.getSelectionModel().setValueIsAdjusting(false);
    }

    /** The row at the height y, clamped to the rows of the table; -1 for an empty table. */
    private int rowAt(int y) {
        if (table.getRowCount() == 0)
            return -1;
        // Heights above the table clamp to row 0, and heights below the last row map to the last
        // row.
        int row = table.rowAtPoint(new java.awt.Point(0, Math.max(0, y)));
        return row == -1 ? table.getRowCount() - 1 : row;
    }
}
