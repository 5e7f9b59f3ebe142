package net.lorrerel.GUI.table;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Lets the empty space of a scroll pane below a table look like the table: the viewport gets the
 * background of the table and the table fills the viewport's height.
 */
public final class TableBackgroundPainter {

    private TableBackgroundPainter() {
    }

    public static void assign(JScrollPane scrollPane, JTable table) {
        // The background is copied once; a later change of the table's background is not followed.
        scrollPane.getViewport().setBackground(table.getBackground());
        scrollPane.getViewport().setOpaque(true);
        table.setFillsViewportHeight(true);
    }
}
