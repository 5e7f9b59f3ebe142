package net.lorrerel.GUI.basic.treetable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.groupabletable.TreeTableCellRenderer;

/**
 * A table whose rows are the visible rows of a tree: the column of class TreeTableModel shows the
 * tree, the other columns the values the TreeTableModel gives for each tree node.
 */
public class JTreeTable extends JTable {

    protected JTree tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        setModel(treeTableModel);
    }

    public void setModel(TreeTableModel treeTableModel) {
        // The first call, from the constructor, creates the tree renderer and the selection
        // listener; later calls only swap the model, so the listener is added once.
        if (tree == null) {
            tree = new TreeTableCellRenderer(treeTableModel);
            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Only table selection is copied into the tree, so the tree column highlights
                    // the same rows.
                    tree.setSelectionRows(getSelectedRows());
                }
            });
        }
        else {
            tree.setModel(treeTableModel);
        }
        // The adapter reads rows from the tree, so the table rows follow the expanded tree rows.
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
        setDefaultRenderer(TreeTableModel.class, (TreeTableCellRenderer) tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        // Tree and table rows must be equally tall or the tree column drifts out of line with the
        // other columns.
        tree.setRowHeight(getRowHeight());
    }

    public TreeTableModel getTreeTableModel() {
        return ((TreeTableModelAdapter) getModel()).getModel();
    }

    public JTree getTree() {
        return tree;
    }

    public void updateUI() {
        super.updateUI();
        if (tree != null)
            tree.updateUI();
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // The tree is still null while the JTable constructor runs and calls this.
        if (tree != null && tree.getRowHeight() != rowHeight)
            tree.setRowHeight(rowHeight);
    }

    /**
     * The tree node shown in the given row, or null.
     */
    public Object getNodeForRow(int row) {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    /**
     * Expands every row of the tree, including the rows that appear by expanding.
     */
    public void expandTree() {
        // getRowCount is read again on each pass, so rows that appear by expanding are expanded
        // too.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
    }

    /**
     * The number of table rows the given tree path covers; one for a plain tree table.
     */
    public int getRowsSpannedCount(TreePath treePath) {
        // Always one here; subclasses whose rows can span more override this.
        return 1;
    }

    /**
     * Editor of the tree column: hands mouse presses to the tree (to expand and collapse) and
     * never edits.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            // Never actually shown for editing, since isCellEditable always returns false.
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int column = columnAtPoint(me.getPoint());
                if (column >= 0) {
                    // Only x is shifted to the tree column's origin; y stays as it is because the
                    // tree rows line up with the table rows.
                    int x = me.getX() - getCellRect(0, column, true).x;
                    MouseEvent treeEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), x,
                            me.getY(), me.getClickCount(), me.isPopupTrigger());
                    tree.dispatchEvent(treeEvent);
                }
            }
            // False keeps the table from ever entering edit mode; the press has already reached
            // the tree, which expands or collapses.
            return false;
        }
    }
}
