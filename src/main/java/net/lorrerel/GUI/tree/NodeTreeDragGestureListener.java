/*
 * Supplies the abstract drag gesture listener with the nodes, bounds and image for a drag from a
 * node tree. getNodes runs first and fills the selection bounds that getSelectedBounds returns
 * later.
 */
package net.lorrerel.GUI.tree;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.tree.TreePath;

import net.lorrerel.GUI.eventhandler.AbstractDragGestureListener;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragGestureEvent;

/**
 * Drags the selected nodes of a node tree when the gesture starts on a selected row; with a drag
 * filter set, only when the filter accepts every selected node.
 */
public class NodeTreeDragGestureListener extends AbstractDragGestureListener {

    private final NodeTree tree;

    private NodeFilter dragFilter;

    /**
     * The union of the selected rows' bounds from the last getNodes call. It is null when that
     * call refused the drag or when no selected row had bounds.
     */
    private Rectangle selBounds;

    public NodeTreeDragGestureListener(NodeTree tree) {
        this.tree = tree;
    }

    public void setDragFilter(NodeFilter dragFilter) {
        this.dragFilter = dragFilter;
    }

    protected DragNodeList getNodes(PlatformDragGestureEvent e) {
        // Cleared first so that a refused gesture leaves no bounds from an earlier drag.
        selBounds = null;
        Point p = e.getLocation();
        TreePath path = tree.getPathForLocation(p.x, p.y);
        if (path == null || !tree.isPathSelected(path))
            return null;
        List<Node> nodes = tree.getSelectedNodes();
        try {
            // A single rejected node, or a filter failing on one node, cancels the whole drag
            // instead of dragging the remaining nodes.
            for (Node node : nodes) {
                if (dragFilter != null && !dragFilter.accept(node))
                    return null;
            }
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            return null;
        }
        for (TreePath selected : tree.getSelectionPaths()) {
            Rectangle bounds = tree.getPathBounds(selected);
            // Rows under a collapsed parent have no bounds and add nothing to the union.
            if (bounds == null)
                continue;
            if (selBounds == null)
                selBounds = bounds;
            else
                selBounds.add(bounds);
        }
        return new DragNodeList(nodes);
    }

    protected Rectangle getSelectedBounds() {
        return selBounds;
    }

    protected Image createDragImage() {
        // Uses the current selection, which for an accepted gesture is the same set of nodes that
        // is being dragged.
        return RendererUtilities.createDragImage(tree, tree.getSelectedNodes());
    }

    protected void cancelEditing() {
        tree.cancelEditing();
    }
}
