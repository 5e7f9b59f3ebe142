/*
 * Keeps column widths matched to the content: it listens to the table's model and measures again
 * on each change while events are handled. When the table gets a new model, the listener moves
 * from the old model to the new one and measures at once, so changes keep arriving after a model
 * swap. Measuring takes each column's rendered header and every rendered cell, keeps the widest,
 * and adds a margin.
 */
package net.lorrerel.GUI.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes the columns of a table to the widest of their header and cells, whenever the data of the
 * table changes (while handling events is on).
 */
public class AutoColumnResizer implements TableModelListener {

    /**
     * Extra pixels added to each measured width; e.g. a widest cell of 120 gives a preferred width
     * of 128.
     */
    private static final int MARGIN = 8;

    private final JTable table;

    /**
     * When false, model changes leave the widths as they are; turning it back on does not measure
     * again, but resize can still be called directly.
     */
    private boolean handleEvents = true;

    public AutoColumnResizer(JTable table) {
        this.table = table;
        table.getModel().addTableModelListener(this);
        table.addPropertyChangeListener("model", evt -> {
            if (evt.getOldValue() != null)
                ((javax.swing.table.TableModel) evt.getOldValue()).removeTableModelListener(this);
            table.getModel().addTableModelListener(this);
            resize();
        });
        resize();
    }

    public void setHandleEvents(boolean handleEvents) {
        this.handleEvents = handleEvents;
    }

    public void tableChanged(TableModelEvent e) {
        if (handleEvents)
            resize();
    }

    /**
     * Sets the preferred width of every column to the widest rendered header or cell.
     */
    public void resize() {
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            int width = 0;
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            // A column without its own header renderer is measured with the header's default one;
            // with no table header and no column renderer, the header adds nothing and the cells
            // alone decide.
            if (headerRenderer == null && table.getTableHeader() != null)
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            if (headerRenderer != null) {
                Component c = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false,
                        false, -1, column);
                width = c.getPreferredSize().width;
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                // prepareRenderer gives the component as the table would paint that cell, so the
                // cell's value and font count in its width.
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, c.getPreferredSize().width);
            }
            tableColumn.setPreferredWidth(width + MARGIN);
        }
    }
}
