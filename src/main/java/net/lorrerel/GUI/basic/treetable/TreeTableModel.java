package net.lorrerel.GUI.basic.treetable;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * A tree model that also supplies values by column index, so each node can fill one table row.
 */
public interface TreeTableModel extends TreeModel {
    /**
     * @return the column count
     */
    int getColumnCount();

    /**
     * @param index
     * @return the column name
     */
    String getColumnName(int index);

    /**
     * @param index
     * @return the column class
     */
    Class getColumnClass(int index);

    /**
     * @param node
     * @param index
     * @return the value at column index
     */
    Object getValueAt(Object node, int index);

    /**
     * @param node
     * @param index
     * @return editable of column
     */
    boolean isCellEditable(Object node, int index);

    /**
     * @param value
     * @param node
     * @param index
     */
    void setValueAt(Object value, Object node, int index);

    /**
     * Declares no methods of its own. The adapter's handler implements it in place of
     * TreeModelListener.
     */
    interface DelayedTreeModelListener extends TreeModelListener {
    }
}
