/*
 * Tree model listener with callbacks for nodes that will be inserted, updated or removed, which
 * receive the affected nodes, and for a structure that will change.
 */
package net.lorrerel.GUI.groupabletable;

import javax.swing.event.TreeModelEvent;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;

public interface GroupableTableModelListener extends TreeTableModel.DelayedTreeModelListener {

    void treeNodesWillInsert(GroupableTableModelEvent event);

    void treeNodesWillUpdate(GroupableTableModelEvent event);

    void treeNodesWillRemove(GroupableTableModelEvent event);

    void treeStructureWillChange(TreeModelEvent event);
}
