package net.lorrerel.GUI.groupabletable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree of a tree table, used as the renderer of its tree column: it is as high as the whole
 * table and paints itself shifted so that the row being rendered shows in the cell.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

    private int visibleRow;

    private JTable table;

    public TreeTableCellRenderer(TreeModel model) {
        super(model);
    }

    public void setBounds(int x, int y, int w, int h) {
        // Takes the whole table's height so every tree row is laid out, and y stays 0 so the
        // translate in paint alone picks the row. Uses h until the first render sets the table.
        super.setBounds(x, 0, w, table != null ? table.getHeight() : h);
    }

    public void paint(Graphics g) {
        // Shifts up by the rendered row's offset so that row lands in the cell. For example, row 3
        // at height 16 paints from y = -48.
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        this.table = table;
        // Tree rows must match table rows, or the shift in paint would land between rows.
        if (getRowHeight() != table.getRowHeight())
            setRowHeight(table.getRowHeight());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        visibleRow = row;
        return this;
    }
}
