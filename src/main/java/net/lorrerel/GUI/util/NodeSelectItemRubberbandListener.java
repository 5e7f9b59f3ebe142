package net.lorrerel.GUI.util;

import java.awt.Rectangle;

import javax.swing.JTable;

import net.lorrerel.GUI.events.RubberbandEvent;
import net.lorrerel.GUI.events.StretchVetoException;
import net.lorrerel.GUI.table.SelectItemRubberbandListener;

/**
 * SelectItemRubberbandListener that vetoes the rubberband when it is started
 * over the content of a node cell.
 */
public class NodeSelectItemRubberbandListener extends SelectItemRubberbandListener {
    /**
     * Standard Constructor
     * @param table the table 
     */
    public NodeSelectItemRubberbandListener(JTable table) {
        super(table);
    }

    /**
     * Checks if the selection is over the contents (icons, text).
     * @param column the column
     * @param row the row
     * @param x the x coordinate
     * @return true if the coordinates are over the content.
     */
    private boolean isOverContent(int column, int row, int x) {
        // The rectangle covers only the rendered content (icon and text), shifted for the label's
        // alignment, not the whole cell width.
        Rectangle rect = RendererUtilities.getRealCellRect(table, row, column);
        // Only the horizontal position is checked. An x strictly between the left and right edges
        // of the content counts as over the content.
        return (x > rect.x) == (x < rect.x + rect.width);
    }


    /**
     * @see net.lorrerel.GUI.table.SelectItemRubberbandListener#anchorSet(net.lorrerel.GUI.events.RubberbandEvent)
     */
    public void anchorSet(RubberbandEvent e) throws StretchVetoException {
        // Both lookups return -1 when the point is outside every column or row. In that case the
        // rubberband is never vetoed.
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        if (column != -1 && row != -1 && isOverContent(column, row, e.getPoint().x)) {
            // Vetoing here stops the rubberband from starting. The superclass anchor handling is
            // skipped, so a press on an item is left to other handling.
            throw new StretchVetoException();
        }
        super.anchorSet(e);
    }
}
