package net.lorrerel.GUI.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that paints selected cells in the inactive selection colours while the
 * table does not have the focus.
 */
public class FocusAwareCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only the table's own focus counts; while a cell editor inside it holds the focus,
        // selected cells turn inactive.
        if (isSelected && !table.hasFocus()) {
            Color background = UIManager.getColor("Table.selectionInactiveBackground");
            Color foreground = UIManager.getColor("Table.selectionInactiveForeground");
            // A look and feel may lack these keys; each missing colour keeps the active selection
            // colour.
            if (background != null)
                c.setBackground(background);
            if (foreground != null)
                c.setForeground(foreground);
        }
        return c;
    }
}
