/*
 * Fills a read-only table with one row per key binding, found by walking from a component up
 * through its parents. For each Swing component on the way, it reads the input maps of all three
 * focus conditions and resolves each bound action key through that component's action map.
 */
package net.lorrerel.GUI.dialogs.swingInspector;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the key bindings of a component and its parents: key stroke, condition, action key and
 * the action bound to it.
 */
public class ShortCutInspector extends JPanel {

    /**
     * The order must match the row arrays built in setComponent.
     */
    private static final String[] COLUMNS = { "Component", "Condition", "Key", "Action key", "Action" };

    /**
     * The index doubles as the condition passed to getInputMap: 0, 1 and 2 are the JComponent
     * constants of the same names.
     */
    private static final String[] CONDITIONS = { "WHEN_FOCUSED", "WHEN_ANCESTOR_OF_FOCUSED_COMPONENT",
            "WHEN_IN_FOCUSED_WINDOW" };

    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public ShortCutInspector() {
        super(new BorderLayout());
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    /** Shows the bindings of the component and its parents; null clears the list. */
    public void setComponent(JComponent component) {
        // Clears the old rows so only the new component's bindings show; a null component leaves
        // the table empty.
        model.setRowCount(0);
        for (Component c = component; c != null; c = c.getParent()) {
            // AWT containers without Swing maps are skipped, but the walk continues above them.
            if (!(c instanceof JComponent))
                continue;
            JComponent comp = (JComponent) c;
            ActionMap actions = comp.getActionMap();
            for (int condition = 0; condition < CONDITIONS.length; condition++) {
                InputMap inputs = comp.getInputMap(condition);
                // allKeys also returns keys from parent input maps, so inherited bindings are
                // listed too; it gives null for an empty map.
                KeyStroke[] keys = inputs.allKeys();
                if (keys == null)
                    continue;
                for (KeyStroke key : keys) {
                    Object actionKey = inputs.get(key);
                    // An unbound key, or one with a null action key, shows an empty Action cell.
                    model.addRow(new Object[] { comp.getClass().getName(), CONDITIONS[condition], key, actionKey,
                            actionKey == null ? null : actions.get(actionKey) });
                }
            }
        }
    }
}
