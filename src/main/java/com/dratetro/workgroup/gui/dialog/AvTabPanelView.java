package com.dratetro.workgroup.gui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.table.TableBackgroundPainter;

/**
 * Shows a table model in a scroll pane, or a message label when the model has no rows at
 * construction time.
 */
public class AvTabPanelView extends JPanel {
    private boolean DEBUG = false;

    private JTable table;

    public AvTabPanelView(AbstractTableModel tm, Dimension dim) {
        super(new GridLayout(1, 0));
        setOpaque(true);

        // The row count is checked in the constructor only, not in setTableModel. In the empty case
        // the label is shown in place of the table, which is built all the same so that
        // setTableModel can show it later.
        if (tm.getRowCount() == 0) {
            JLabel emptyLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.clipAssociations.refreshView.label"));
            add(emptyLabel);
        }
        table = new JTable(tm);

        // The given size sets the visible viewport before any scrolling is needed.
        table.setPreferredScrollableViewportSize(dim);
        table.setRowHeight(20);
        table.setBackground(Color.white);

        JTableHeader th = table.getTableHeader();
        BigHeaderRenderer bhr = new BigHeaderRenderer(th.getDefaultRenderer());
        th.setDefaultRenderer(bhr);
        table.setTableHeader(th);

        // Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(table);
        TableBackgroundPainter.assign(scrollPane, table);

        // Add the scroll pane to this panel.
        if (tm.getRowCount() != 0) {
            add(scrollPane);
        }
    }

    public void setTableModel(AbstractTableModel tm) {
        table.setModel(tm);
        // A panel built with an empty model still shows the label; the table takes its place.
        if (!(getComponent(0) instanceof JScrollPane)) {
            removeAll();
            add(SwingUtilities.getAncestorOfClass(JScrollPane.class, table));
            revalidate();
            repaint();
        }
    }

    /**
     * Wraps the default header renderer and adds a raised bevel border to each header cell.
     */
    private class BigHeaderRenderer implements TableCellRenderer {
        private TableCellRenderer tableCellRenderer;

        public BigHeaderRenderer(TableCellRenderer tableCellRenderer) {
            this.tableCellRenderer = tableCellRenderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The border is set only when the renderer returns a JComponent; anything else passes
            // through unchanged.
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                jc.setBorder(BorderFactory.createRaisedBevelBorder());
            }

            return c;
        }
    }

}
