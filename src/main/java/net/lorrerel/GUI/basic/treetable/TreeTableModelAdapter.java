/*
 * Presents a TreeTableModel as a Swing table whose rows are the tree's currently visible rows. Row
 * counts come from the JTree, and each row index becomes a node through the tree's path for that
 * row before the column call goes to the model. An inner handler turns tree expansion events and
 * model change events into table insert, delete, update or structure events, so a table on this
 * adapter follows what the tree shows. The tree's model and the TreeTableModel must hold the same
 * nodes, because row lookups use one and cell values the other.
 */
package net.lorrerel.GUI.basic.treetable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.platf.UIUtilities;

public class TreeTableModelAdapter extends AbstractTableModel {

    private JTree tree;
    private TreeTableModel treeTableModel;

    /**
     * One handler serves all three registrations; the will-expand one lets it count rows before a
     * collapse happens.
     */
    public TreeTableModelAdapter(final TreeTableModel treeTableModel, final JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        // Install a listener that can update the table when the
        // tree changes or is expanded/collapsed.
        final TreeModelAndExpansionHandler handler = new TreeModelAndExpansionHandler();
        tree.addTreeExpansionListener(handler);
        tree.addTreeWillExpandListener(handler);
        treeTableModel.addTreeModelListener(handler);
    }

    /**
     * @return the model
     */
    public TreeTableModel getModel() {
        return this.treeTableModel;
    }

    // Wrappers, implementing TableModel interface.
    /**
     * @return the column count
     */
    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    /**
     * @param column
     * @return the column name
     */
    public String getColumnName(final int column) {
        return treeTableModel.getColumnName(column);
    }

    /**
     * @param column
     * @return the cell class
     */
    public Class getColumnClass(final int column) {
        return treeTableModel.getColumnClass(column);
    }

    /**
     * @return count
     */
    public int getRowCount() {
        // Only visible rows count, so collapsing a node shrinks the table by its visible
        // descendants.
        return tree.getRowCount();
    }

    /**
     * @param row
     * @param column
     * @return object
     */
    public Object getValueAt(final int row, final int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    /**
     * @param row
     * @param column
     * @return editable
     */
    public boolean isCellEditable(final int row, final int column) {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    /**
     * @param value
     * @param row
     * @param column
     */
    public void setValueAt(final Object value, final int row, final int column) {
        treeTableModel.setValueAt(value, nodeForRow(row), column);
    }

    /**
     * @param row
     * @return the node for row
     */
    protected Object nodeForRow(final int row) {
        // A negative row, or one at or past the tree's row count, has no path, and the model then
        // receives a null node.
        TreePath treePath = tree.getPathForRow(row);
        if (treePath == null) {
            // no visible tree path for this row
            return null;
        }
        return treePath.getLastPathComponent();
    }

    class TreeModelAndExpansionHandler implements TreeTableModel.DelayedTreeModelListener, TreeExpansionListener,
            TreeWillExpandListener {
        /**
         * Starts at -1, so the first structure change fires a full table structure change for any
         * real column count; after that only a changed count does.
         */
        private int cachedColumnCount = -1;

        /**
         * Visible rows beneath the node about to collapse, counted while it is still expanded.
         */
        private int pendingCollapseRowCount;

        public void treeNodesChanged(final TreeModelEvent e) {
            final TreePath tp = e.getTreePath();
            final Object[] children = e.getChildren();
            if (children != null) {
                // Children of a collapsed parent have no visible rows, so nothing is fired.
                // Otherwise one update spans the lowest to the highest child row: children at rows
                // 4 and 9 update rows 4 through 9, including the rows between them.
                if (tree.isExpanded(tp)) {
                    int minRowi = Integer.MAX_VALUE;
                    int maxRowi = Integer.MIN_VALUE;
                    for (int i = 0; i < children.length; i++) {
                        final TreePath tpi = tp.pathByAddingChild(children[i]);
                        final int rowi = tree.getRowForPath(tpi);
                        minRowi = Math.min(minRowi, rowi);
                        maxRowi = Math.max(maxRowi, rowi);
                    }
                    fireTableRowsUpdated(minRowi, maxRowi);
                }
            } else {
                // Without children the event is about the path's own node, so only its row is
                // updated.
                final int row = tree.getRowForPath(tp);
                fireTableRowsUpdated(row, row);
            }
        }

        public void treeNodesInserted(final TreeModelEvent e) {
            final TreePath tp = e.getTreePath();
            final int row = tree.getRowForPath(tp);
            final int[] childIndices = e.getChildIndices();
            if (childIndices != null) {
                if (tree.isExpanded(tp)) {
                    // save tree state before changing
                    final boolean treeWasAdjusting = UIUtilities.getValueIsAdjusting(tree);
                    UIUtilities.setValueIsAdjusting(tree, true);
                    for (int i = 0; i < childIndices.length; i++) {
                        // The row is the parent row plus one, counting one row per earlier
                        // sibling plus its visible descendants. For example, parent row 3 and
                        // child index 2 give row 6 when no earlier sibling is expanded.
                        int rowi = row + 1;
                        for (int j = 0; j < childIndices[i]; j++) {
                            final TreePath tpj = tp.pathByAddingChild(tree.getModel().getChild(tp.getLastPathComponent(), j));
                            rowi += 1 + (tree.isExpanded(tpj) ? getRecursiveExpandedChildCount(tpj) : 0);
                        }
                        fireTableRowsInserted(rowi, rowi);
                    }
                    // restore tree state
                    UIUtilities.setValueIsAdjusting(tree, treeWasAdjusting);
                }
            } else {
                // Without indices the path's own node counts as the single inserted row.
                fireTableRowsInserted(row, row);
            }

        }

        public void treeNodesRemoved(final TreeModelEvent e) {
            final TreePath tp = e.getTreePath();
            final int row = tree.getRowForPath(tp);
            final int[] childIndices = e.getChildIndices();
            if (childIndices != null) {
                if (tree.isExpanded(tp)) {
                    // Deleting from the highest index down keeps earlier deletions from shifting
                    // rows still to be deleted; parent row 2 with indices 0 and 3 deletes row 6,
                    // then row 3.
                    for (int i = childIndices.length - 1; i >= 0; i--) {
                        final int rowi = row + childIndices[i] + 1;
                        fireTableRowsDeleted(rowi, rowi);
                    }
                }
            } else {
                fireTableRowsDeleted(row, row);
            }
        }

        public void treeStructureChanged(final TreeModelEvent e) {
            if (treeTableModel.getColumnCount() != cachedColumnCount) {
                fireTableStructureChanged();
                cachedColumnCount = treeTableModel.getColumnCount();
            } else {
                // With the same column count only the data is refreshed, so the table keeps its
                // columns and just rereads cells.
                fireTableDataChanged();
            }
        }

        // from TreeExpansionListener

        public void treeExpanded(final TreeExpansionEvent event) {
            final TreePath tp = event.getPath();
            // The node is already expanded here, so the count covers every visible descendant.
            // Expanding row 3 over 5 such rows inserts rows 4 through 8, then updates row 3
            // itself.
            final int row = tree.getRowForPath(tp);
            int numRowsToInsert = getRecursiveExpandedChildCount(tp);
            fireTableRowsInserted(row + 1, row + numRowsToInsert);
            fireTableRowsUpdated(row, row);
        }

        public void treeWillExpand(final TreeExpansionEvent event) {
        }

        public void treeWillCollapse(final TreeExpansionEvent event) {
            pendingCollapseRowCount = getRecursiveExpandedChildCount(event.getPath());
        }

        public void treeCollapsed(final TreeExpansionEvent event) {
            final TreePath tp = event.getPath();
            final int row = tree.getRowForPath(tp);
            // A fresh count now would miss the rows of expanded descendants, since JTree reports
            // paths under a collapsed node as not expanded; hence the count saved in
            // treeWillCollapse.
            int numRowsToDelete = pendingCollapseRowCount;
            fireTableRowsDeleted(row + 1, row + numRowsToDelete);
            fireTableRowsUpdated(row, row);
        }

        // Helpers

        private int getRecursiveExpandedChildCount(final TreePath treePath) {
            final TreeModel treeModel = tree.getModel();
            int childCount = 0;
            final Object lastPathComponent = treePath.getLastPathComponent();
            final int n = treeModel.getChildCount(lastPathComponent);
            for (int i = 0; i < n; i++) {
                final TreePath tpi = treePath.pathByAddingChild(treeModel.getChild(lastPathComponent, i));
                if (tree.isExpanded(tpi)) {
                    childCount += getRecursiveExpandedChildCount(tpi);
                }
                childCount++;
            }
            return childCount;
        }
    }
}
