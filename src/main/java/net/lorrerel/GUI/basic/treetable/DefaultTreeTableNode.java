/*
 * Tree node that keeps its own copy of one value per table column and uses the first value as its
 * label.
 */
package net.lorrerel.GUI.basic.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultTreeTableNode extends DefaultMutableTreeNode {
    private final Object[] values;

    /**
     * @param values
     */
    public DefaultTreeTableNode(final Object[] values) {
        this.values = values.clone();
    }

    /**
     * @param columnIndex
     * @return the object
     */
    public Object getValueAt(final int columnIndex) {
        // Columns past the array's end give null rather than throwing; a negative index still
        // throws.
        return (columnIndex < values.length) ? values[columnIndex] : null;
    }

    /**
     * @see javax.swing.tree.DefaultMutableTreeNode#toString()
     */
    @Override
    public String toString() {
        return (values.length > 0) ? values[0].toString() : "";
    }
}
