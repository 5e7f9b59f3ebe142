/*
 * Drag gesture listener for a NodeGroupableTable that decides which nodes a drag carries. getNodes
 * first checks that the press lies inside a table cell, records the union of the selected cells'
 * rectangles in that column for getSelectedBounds, and then collects the selected nodes.
 * Referenced asset nodes are resolved to their targets on a background Job that gets WAIT_TIME to
 * finish. The drag image is rendered from the table's selected nodes.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.eventhandler.AbstractDragGestureListener;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.table.NodeTableDragGestureListener;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformDragGestureEvent;

/**
 * Drag gesture handling for a NodeGroupableTable.
 * Collects the selected Nodes (and the targets of referenced asset nodes) to be dragged.
 *
 */
public class NodeGroupableTableDragGestureListener extends NodeTableDragGestureListener {

    private NodeGroupableTable table;
    /**
     * Reset on each getNodes call and filled only from selected rows; getSelectedBounds returns
     * it, null when no row was selected.
     */
    private Rectangle selBounds;

    public NodeGroupableTableDragGestureListener(NodeGroupableTable table) {
        this(table, null);
    }

    public NodeGroupableTableDragGestureListener(NodeGroupableTable table, DragPolicy policy) {
        super(table, policy);

        // The superclass has already received the table before this null check runs.
        if (table == null) {
            throw new NullPointerException("table");
        }
        this.table = table;
    }

    @Override
    protected AbstractDragGestureListener.DragNodeList getNodes(PlatformDragGestureEvent e) {
        selBounds = null;
        Point location = e.getLocation();
        ListSelectionModel selectionModel = table.getSelectionModel();
        int col = table.columnAtPoint(location);
        int row = table.rowAtPoint(location);

        // A press outside any row or column yields an empty drag list, while a press outside the
        // cell rectangle yields null.
        if (row != -1 && col != -1) {
            Rectangle cellRect = getCellRect(row, col);

            if (!cellRect.inside(location.x, location.y)) {
                return null;
            }

            // Accumulate selection bounds
            for (int i = selectionModel.getMinSelectionIndex(); i <= selectionModel.getMaxSelectionIndex(); i++) {
                // With no selection both min and max are -1, so the loop runs once for -1 and
                // isSelectedIndex rejects it. Example: rows 2 and 4 selected in column 1 give a
                // union reaching from the top of row 2 to the bottom of row 4, row 3 included.
                if (selectionModel.isSelectedIndex(i)) {
                    Rectangle bounds = getCellRect(i, col);

                    if (selBounds == null) {
                        // The first rectangle is kept as the accumulator and grown in place by
                        // add.
                        selBounds = bounds;
                    }
                    else {
                        selBounds.add(bounds);
                    }
                }
            }

            // Get nodes
            final List<Node> originalNodes = getOriginalSelectedNodes();
            final AtomicReference<AbstractDragGestureListener.DragNodeList> dragNodeList =
                new AtomicReference<AbstractDragGestureListener.DragNodeList>(null);
            // Target resolution runs on the job's thread; the AtomicReference carries its result
            // back to this thread.
            Job job = new Job() {

                @Override
                public void run() {
                    dragNodeList.set(new AbstractDragGestureListener.DragNodeList(getTargetNodes(originalNodes),
                        originalNodes));
                }
            };

            try {
                job.start();
                // Waits up to WAIT_TIME, then interrupts the job and waits for it to end; if run
                // has not stored a list by then, the reference is still null and null is returned.
                job.join(WAIT_TIME);
                job.interrupt();
                job.join();
            } catch (InterruptedException ie) {
                // return whatever has been collected so far
            }

            return dragNodeList.get();
        }
        // nothing to drag
        return new AbstractDragGestureListener.DragNodeList(Collections.EMPTY_LIST);
    }

    private List getOriginalSelectedNodes() {
        ArrayList nodes = new ArrayList();
        // Uses the flat selected rows against the underlying model, so a row whose value is null
        // adds a null entry.
        int[] rows = table.getSelectedRowsFlat();
        TableModel model = table.getGroupableTableModel().getModel();

        for (int i = 0; rows != null && i < rows.length; i++) {
            Node node = (Node) model.getValueAt(rows[i], -1);
            nodes.add(node);
        }
        return nodes;
    }

    private List getTargetNodes(List<Node> nodes) {
        List<Node> targetNodes = new ArrayList<Node>(nodes.size());

        for (Node node : nodes) {
            // A CommandFailedException from getTarget is wrapped in IllegalStateException, which
            // ends run before the drag list is set.
            if (node instanceof ReferencedAssetNode) {

                try {
                    node = ((ReferencedAssetNode) node).getTarget();
                } catch (CommandFailedException e) {
                    throw new IllegalStateException(e);
                }
            }
            targetNodes.add(node);
        }

        return targetNodes;
    }

    @Override
    protected Rectangle getSelectedBounds() {
        return selBounds;
    }

    @Override
    protected Image createDragImage() {
        // Uses the table's getSelectedNodes, which leaves out rows without a node.
        return RendererUtilities.createDragImage(table, table.getSelectedNodes());
    }
}
