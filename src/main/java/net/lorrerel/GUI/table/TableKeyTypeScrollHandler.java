package net.lorrerel.GUI.table;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.Timer;

/**
 * Type-ahead for tables: typing the first letters of a row's text in the first column selects and
 * shows the next row starting with them. A pause of a second starts a new prefix.
 */
public final class TableKeyTypeScrollHandler extends KeyAdapter {

    /**
     * The table whose first column is searched; one handler per table, added by install.
     */
    private final JTable table;

    private final StringBuilder prefix = new StringBuilder();

    /**
     * Fires once, a second after the last typed key, and empties the prefix so the next key starts
     * a new search.
     */
    private final Timer resetTimer = new Timer(1000, e -> prefix.setLength(0));

    private TableKeyTypeScrollHandler(JTable table) {
        this.table = table;
        resetTimer.setRepeats(false);
    }

    public static void install(JTable table) {
        table.addKeyListener(new TableKeyTypeScrollHandler(table));
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Control characters such as backspace or enter, and keys typed with a modifier, neither
        // extend the prefix nor move the selection.
        if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown() || e.isMetaDown())
            return;
        prefix.append(Character.toLowerCase(c));
        resetTimer.restart();
        int rows = table.getRowCount();
        // The search starts at the selected row itself, so a longer prefix that still matches that
        // row keeps it selected; with no selection (-1) it starts at row 0.
        int start = Math.max(0, table.getSelectedRow());
        for (int i = 0; i < rows; i++) {
            // Wraps past the last row to the top. With zero rows the loop never runs, so there is
            // no modulo by zero.
            int row = (start + i) % rows;
            Object value = table.getValueAt(row, 0);
            if (value != null && value.toString().toLowerCase().startsWith(prefix.toString())) {
                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                // Consumed only when a row matched, so an unmatched key still reaches the table's
                // other key handling.
                e.consume();
                return;
            }
        }
    }
}
