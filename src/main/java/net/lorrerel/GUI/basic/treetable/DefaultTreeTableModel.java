/*
 * Adapts a tree of DefaultTreeTableNodes to a tree table model. Children come from the TreeNode
 * methods, and the values of column n come from each node's getValueAt(n).
 */
package net.lorrerel.GUI.basic.treetable;

import javax.swing.tree.TreeNode;

import net.lorrerel.GUI.groupabletable.AbstractTreeTableModel;

/**
 * Tree table model over a tree of DefaultTreeTableNodes; column n shows value n of each node, and
 * the first column is the tree.
 */
public class DefaultTreeTableModel extends AbstractTreeTableModel {

    private final Object[] columnNames;

    public DefaultTreeTableModel(DefaultTreeTableNode root, Object[] columnNames) {
        super(root);
        // Cloned, so later changes to the caller's array do not change the columns.
        this.columnNames = columnNames.clone();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return String.valueOf(columnNames[column]);
    }

    public Class getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class, which JTreeTable maps to its tree renderer and
        // editor.
        return column == 0 ? TreeTableModel.class : Object.class;
    }

    public Object getValueAt(Object node, int column) {
        // The column index is passed on unchanged, so for the tree column the value is the node's
        // value 0.
        return ((DefaultTreeTableNode) node).getValueAt(column);
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }
}
