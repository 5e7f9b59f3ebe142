/*
 * Implements ComponentInspector with a read-only table that lists the inspected component and then
 * each parent above it, one row each, until the parent chain ends.
 */
package net.lorrerel.GUI.dialogs.swingInspector;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a component and its parents, up to the window, as table rows: class, name, bounds,
 * visibility and layout.
 */
public class TableHierarchyInspector implements ComponentInspector {

    private static final String[] COLUMNS = { "Class", "Name", "Bounds", "Visible", "Opaque", "Layout" };

    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private final JTable table = new JTable(model);

    public Component getDisplay() {
        return table;
    }

    public Component inspectComponent(Component c) {
        model.setRowCount(0);
        for (Component comp = c; comp != null; comp = comp.getParent()) {
            // Opacity uses the Swing override where there is one. The layout column is null for
            // components that are not containers.
            model.addRow(new Object[] { comp.getClass().getName(), comp.getName(), comp.getBounds(), comp.isVisible(),
                    comp instanceof JComponent ? ((JComponent) comp).isOpaque() : comp.isOpaque(),
                    comp instanceof Container ? ((Container) comp).getLayout() : null });
        }
        // This is the same table that getDisplay returns.
        return table;
    }

    /**
     * Only clears the rows; the table remains usable for another inspection.
     */
    public void dispose() {
        model.setRowCount(0);
    }
}
