package net.lorrerel.GUI.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Table cell renderer with the ledger look: unselected rows alternate between the table
 * background and a slightly darker shade.
 */
public class LedgerLookTableCellRenderer extends FocusAwareCellRenderer {

    /** How much each grouping level darkens a background. */
    private static final double GROUPING_FACTOR = 0.93;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected rows keep the colours set by FocusAwareCellRenderer.
        if (!isSelected) {
            Color background = table.getBackground();
            Color alternate = UIManager.getColor("Table.alternateRowColor");
            // Odd view rows use the look and feel's alternate colour or, without one, the
            // background darkened one level.
            if (row % 2 == 1)
                background = alternate != null ? alternate : getGroupingColor(background, 1);
            c.setBackground(background);
        }
        return c;
    }

    /**
     * The background darkened once per grouping level.
     */
    public static Color getGroupingColor(Color background, int depth) {
        // Negative depths count as 0. Example: depth 2 gives 0.93² ≈ 0.865, so a red of 200
        // becomes 172 after truncation; alpha is kept.
        double factor = Math.pow(GROUPING_FACTOR, Math.max(0, depth));
        return new Color((int) (background.getRed() * factor), (int) (background.getGreen() * factor),
                (int) (background.getBlue() * factor), background.getAlpha());
    }
}
