/*
 * Shows an ungrouped GroupableTableModel as a flat table whose rows are the direct children of its
 * root. Row and value lookups go straight to the tree model. A TreeModelListener turns tree events
 * into the matching table row events, so JTable listeners stay in step with changes to the tree.
 */
package net.lorrerel.GUI.groupabletable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * A TableModelAdapter which only considers the children of the root as model.
 */
public class PlainTreeTableModelAdapter extends AbstractTableModel {
    private final GroupableTableModel groupableTableModel;

    public PlainTreeTableModelAdapter(GroupableTableModel groupableTableModel) {
        if (groupableTableModel == null) {
            throw new NullPointerException("groupableTableModel");
        }

        // currently this only works for ungrouped models
        int[] groupedColumns = groupableTableModel.getGroupedColumns();
        // Grouping would put group nodes between the root and the data rows. The flat row mapping
        // here depends on that not happening.
        assert groupedColumns == null || groupedColumns.length == 0 : "model is grouped";
        this.groupableTableModel = groupableTableModel;
        // The listener is registered only here, so one is added for each adapter built on this
        // model.
        groupableTableModel.addTreeModelListener(new TreeModelHandler());
    }

    public GroupableTableModel getGroupableTableModel() {
        return groupableTableModel;
    }

    public int getColumnCount() {
        return groupableTableModel.getColumnCount();
    }

    public int getRowCount() {
        // currently this only works for ungrouped models
        int[] groupedColumns = groupableTableModel.getGroupedColumns();
        assert groupedColumns == null || groupedColumns.length == 0 : "model is grouped";
        // The row count is the number of root children. Deeper nodes are never counted.
        return groupableTableModel.getChildCount(groupableTableModel.getRoot());
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // currently this only works for ungrouped models

        Object child = groupableTableModel.getChild(groupableTableModel.getRoot(), rowIndex);
        // The row index is used as the child index under the root, so row 2 is the root's third
        // child.
        return groupableTableModel.getValueAt(child, columnIndex);
    }

    class TreeModelHandler implements TreeModelListener {
        public void treeNodesChanged(TreeModelEvent e) {
            TreePath parent = e.getTreePath();
            Object[] children = e.getChildren();
            int[] childIndices = e.getChildIndices();

            // Indices are collapsed into one contiguous range. For indices {4, 1, 7} rows 1 to 7
            // are reported updated, including rows 2 to 6 that did not change.
            if (childIndices != null) {
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (int i = 0; i < childIndices.length; ++i) {
                    int index = childIndices[i];
                    min = Math.min(min, index);
                    max = Math.max(max, index);
                }
                fireTableRowsUpdated(min, max);
            } else if (children != null) {
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (int i = 0; i < children.length; ++i) {
                    // Without indices, each changed child's position is looked up under the
                    // event's parent node.
                    int index = groupableTableModel.getIndexOfChild(parent.getLastPathComponent(), children[i]);
                    min = Math.min(min, index);
                    max = Math.max(max, index);
                }
                fireTableRowsUpdated(min, max);
            } else {
                // With neither indices nor children, the changed node is the parent itself. For
                // the root, getRow yields -1.
                int parentRow = getRow(parent);
                fireTableRowsUpdated(parentRow, parentRow);
            }

        }

        public void treeNodesInserted(TreeModelEvent e) {
            TreePath parent = e.getTreePath();
            int parentRow = getRow(parent);
            int[] indices = e.getChildIndices();
            if (indices != null) {
                for (int i = 0; i < indices.length; ++i) {
                    // A child row sits right after its parent row. For the root, parentRow is -1,
                    // so child index 3 becomes row 3.
                    int index = parentRow + indices[i] + 1;
                    fireTableRowsInserted(index, index);
                }
            } else {
                fireTableRowsInserted(parentRow, parentRow);
            }
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            TreePath parent = e.getTreePath();
            int parentRow = getRow(parent);
            int[] indices = e.getChildIndices();
            if (indices != null) {
                // Walks from the last index back to the first. The indices refer to positions
                // before removal, so deleting the highest row first keeps the lower positions
                // valid for listeners.
                for (int i = indices.length - 1; i >= 0; --i) {
                    int index = parentRow + indices[i] + 1;
                    fireTableRowsDeleted(index, index);
                }
            } else {
                fireTableRowsDeleted(parentRow, parentRow);
            }
        }

        public void treeStructureChanged(TreeModelEvent e) {
            fireTableStructureChanged();
        }

        private int getRow(TreePath path) {
            // the root itself has no row (-1)
            int row = -1;
            // A path with only the root component has no row. Otherwise the row is the node's
            // index within its own parent.
            if (path.getPathCount() > 1) {
                row = groupableTableModel.getIndexOfChild(path.getParentPath().getLastPathComponent(), path.getLastPathComponent());
            }

            return row;
        }
    }
}
