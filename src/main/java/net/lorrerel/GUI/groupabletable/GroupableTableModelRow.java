/*
 * Table row placed in a grouped tree, with its enclosing group and its tree path.
 */
package net.lorrerel.GUI.groupabletable;

import javax.swing.tree.TreePath;

import net.lorrerel.GUI.model.TableRow;

public interface GroupableTableModelRow extends TableRow {
    GroupableTableModelGroup getParent();
    TreePath getTreePath();
}
