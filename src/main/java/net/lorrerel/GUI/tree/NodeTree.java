/*
 * Shows a NodeTreeModel in a JTree and maps rows to indices for the node component contract. The
 * tree selection is mirrored into a node selection model, and popup, double-click and drag
 * handling go through an AbstractNodeMouseListener and PlatformManager. Expansions asked for while
 * the tree is not showing are queued and replayed in addNotify. By default, removeNotify and a
 * model swap dispose the model, which removes the model's node listener. A tree that is removed
 * and added again therefore stops following node events unless auto dispose is turned off.
 */
package net.lorrerel.GUI.tree;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.AbstractNodeSelectionModel;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.TreeNodeComponent;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;
import net.lorrerel.platform.PlatformManager;

/**
 * A tree of JXDK nodes over a NodeTreeModel, with node selection, popup menus, double-click
 * handlers and drag and drop like the other node components.
 */
public class NodeTree extends JTree implements TreeNodeComponent, Refreshable {

    /**
     * Selects the row under the mouse before the listener acts on it, and returns false when no
     * row is there.
     */
    private final AbstractNodeMouseListener mouseListener = new AbstractNodeMouseListener() {
        protected boolean selectItem(java.awt.event.MouseEvent event) {
            TreePath path = getPathForLocation(event.getX(), event.getY());
            if (path == null)
                return false;
            // An already selected row is left alone, so a click inside a multi-row selection keeps
            // the whole selection.
            if (!isPathSelected(path))
                setSelectionPath(path);
            return true;
        }
    };

    /**
     * Listens to this tree's selection and republishes it as lists of nodes.
     */
    private final TreeNodeSelectionModel nodeSelectionModel = new TreeNodeSelectionModel();

    private PlatformDragListener dropTargetListener;

    private PlatformDragGestureListener dragGestureListener;

    /**
     * True by default: removing the tree or replacing its model disposes the NodeTreeModel.
     */
    private boolean autoDispose = true;

    /**
     * True while addNotify replays queued expansions, or when set by the caller, so that
     * expandNode acts even though the tree is not showing.
     */
    private boolean expandWhenHidden;

    private boolean rootNodeCollapsible = true;

    /**
     * Nodes expandNode was asked for while the tree was hidden, in request order; addNotify drains
     * them.
     */
    private final List<Node> pendingExpansions = new ArrayList<Node>();

    public NodeTree() {
        this((Node) null);
    }

    public NodeTree(Node rootNode) {
        this(new NodeTreeModel(rootNode));
    }

    public NodeTree(NodeTreeModel model) {
        // The model defers loading while JTree's constructor queries rows, so any child load asked
        // for then is rescheduled on the event queue as a structure change instead of running
        // before this tree exists. Loading is turned back on right after the super call.
        super(loadLater(model));
        model.setLoadLater(false);
        setCellRenderer(TreeUtilities.createNodeTreeCellRenderer());
        setShowsRootHandles(true);
        addMouseListener(mouseListener);
        addTreeSelectionListener(nodeSelectionModel);
        addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) {
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                // A path count of 1 is the root row, and its collapse is vetoed while the root is
                // not collapsible.
                if (!rootNodeCollapsible && event.getPath().getPathCount() == 1)
                    throw new ExpandVetoException(event);
            }
        });
    }

    /**
     * This is a static helper because the flag must be set inside the super call, before any
     * constructor statement may run.
     */
    private static NodeTreeModel loadLater(NodeTreeModel model) {
        model.setLoadLater(true);
        return model;
    }

    /**
     * The nodes of the selected rows of any tree whose rows are TreeNodeWrappers.
     */
    public static List<Node> getSelectedNodes(JTree tree) {
        // A null result means no selection and gives an immutable empty list. Rows that are not
        // TreeNodeWrappers are skipped, so the list can be shorter than the selection.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null)
            return Collections.emptyList();
        List<Node> nodes = new ArrayList<Node>(paths.length);
        for (TreePath path : paths) {
            if (path.getLastPathComponent() instanceof TreeNodeWrapper)
                nodes.add(((TreeNodeWrapper) path.getLastPathComponent()).getNode());
        }
        return nodes;
    }

    public NodeTreeModel getNodeModel() {
        return (NodeTreeModel) getModel();
    }

    public void setNodeModel(NodeTreeModel model) {
        setModel(model);
    }

    public void setModel(TreeModel model) {
        TreeModel old = getModel();
        super.setModel(model);
        // Only a different NodeTreeModel is disposed; setting the same model again keeps it
        // listening.
        if (autoDispose && old instanceof NodeTreeModel && old != model)
            ((NodeTreeModel) old).dispose();
    }

    public Node getRootNode() {
        return getNodeModel().getRootNode();
    }

    public void setRootNode(Node rootNode) {
        Node old = getRootNode();
        // The model drops every loaded wrapper and fires a structure change from the new root.
        getNodeModel().setRootNode(rootNode);
        firePropertyChange(ROOT_NODE_PROPERTY, old, rootNode);
    }

    public NodeFilter getFilter() {
        return getNodeModel().getFilter();
    }

    public void setFilter(NodeFilter filter) {
        NodeFilter old = getFilter();
        // A new filter makes the model reload from the root, so all loaded children are fetched
        // again when asked for.
        getNodeModel().setFilter(filter);
        firePropertyChange(FILTER_PROPERTY, old, filter);
    }

    public NodeFilter getLeafFilter() {
        return getNodeModel().getLeafFilter();
    }

    public void setLeafFilter(NodeFilter leafFilter) {
        NodeFilter old = getLeafFilter();
        getNodeModel().setLeafFilter(leafFilter);
        firePropertyChange(LEAF_FILTER_PROPERTY, old, leafFilter);
    }

    public List<Node> getSelectedNodes() {
        return getSelectedNodes(this);
    }

    /**
     * Selects the given nodes, loading and expanding their ancestors as far as needed.
     */
    public void setSelectedNodes(List<? extends Node> nodes) {
        List<TreePath> paths = new ArrayList<TreePath>();
        for (Node node : nodes) {
            // findPath may load children for each ancestor. Nodes that are not below the root, or
            // that are filtered out, are skipped silently.
            TreePath path = findPath(node);
            if (path != null)
                paths.add(path);
        }
        setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        // Only the first path found is scrolled into view.
        if (!paths.isEmpty())
            scrollPathToVisible(paths.get(0));
    }

    TreePath findPath(Node node) {
        return getNodeModel().findPath(node);
    }

    public void expandNode(Node node) {
        // While the tree is hidden the request is only queued; the path is looked up, and children
        // loaded, when addNotify replays it.
        if (!isShowing() && !expandWhenHidden) {
            pendingExpansions.add(node);
            return;
        }
        TreePath path = findPath(node);
        if (path != null)
            expandPath(path);
    }

    public void expandNodes(List<? extends Node> nodes) {
        for (Node node : nodes)
            expandNode(node);
    }

    /**
     * The nodes of the expanded rows at and below the given tree node.
     */
    public List<Node> getExpandedNodes(TreeNodeWrapper from) {
        List<Node> nodes = new ArrayList<Node>();
        // JTree returns null when the path is not expanded, hence the null check. When the path is
        // expanded, the enumeration includes that path itself.
        Enumeration<TreePath> e = getExpandedDescendants(new TreePath(getNodeModel().getPathToRootOf(from)));
        while (e != null && e.hasMoreElements())
            nodes.add(((TreeNodeWrapper) e.nextElement().getLastPathComponent()).getNode());
        return nodes;
    }

    /**
     * Loads the children again, keeping the expanded nodes expanded.
     */
    public void refreshView() {
        // Expanded rows are kept as Node objects because the reload replaces every wrapper, so the
        // old TreePaths would no longer match.
        Object root = getModel().getRoot();
        List<Node> expanded = root == null ? Collections.<Node>emptyList() : getExpandedNodes((TreeNodeWrapper) root);
        // Setting the same root node again is the model's reload: the wrappers are cleared and
        // children are fetched afresh when next asked for.
        getNodeModel().setRootNode(getRootNode());
        for (Node node : expanded) {
            // Each node is looked up anew; nodes that are gone or now filtered out stay collapsed.
            TreePath path = findPath(node);
            if (path != null)
                expandPath(path);
        }
    }

    public void addNotify() {
        super.addNotify();
        if (!pendingExpansions.isEmpty()) {
            // The queue is drained before the replay. expandWhenHidden is forced on during the
            // replay because isShowing can still be false here, which would otherwise queue every
            // node again.
            List<Node> nodes = new ArrayList<Node>(pendingExpansions);
            pendingExpansions.clear();
            expandWhenHidden = true;
            try {
                expandNodes(nodes);
            }
            finally {
                expandWhenHidden = false;
            }
        }
    }

    public void removeNotify() {
        super.removeNotify();
        // This removes the model's node listener, so the tree no longer follows node changes after
        // it has been removed.
        if (autoDispose)
            dispose();
    }

    public void dispose() {
        getNodeModel().dispose();
    }

    public void setAutoDispose(boolean autoDispose) {
        this.autoDispose = autoDispose;
    }

    public void setExpandWhenHidden(boolean expandWhenHidden) {
        this.expandWhenHidden = expandWhenHidden;
    }

    public void setRootNodeCollapsible(boolean collapsible) {
        rootNodeCollapsible = collapsible;
        // Turning collapsing off also expands the root at once, since the veto only stops later
        // collapses.
        if (!collapsible && getModel().getRoot() != null)
            expandRow(0);
    }

    public NodeSelectionModel getNodeSelectionModel() {
        return nodeSelectionModel;
    }

    public void addDoubleClickHandler(Action action, boolean includeNull) {
        mouseListener.addDoubleClickHandler(action, includeNull);
    }

    public void removeDoubleClickHandler(Action action, boolean includeNull) {
        mouseListener.removeDoubleClickHandler(action, includeNull);
    }

    public void setDoubleClickExecutionEnabled(boolean enable) {
        mouseListener.setDoubleClickExecutionEnabled(enable);
    }

    public void setPopupBuilder(PopupMenuBuilder popupBuilder) {
        PopupMenuBuilder old = mouseListener.getPopupBuilder();
        mouseListener.setPopupBuilder(popupBuilder);
        firePropertyChange(POPUP_MENU_PROPERTY, old, popupBuilder);
    }

    public PopupMenuBuilder getPopupBuilder() {
        return mouseListener.getPopupBuilder();
    }

    public void setEmptySpacePopupBuilder(PopupMenuBuilder builder) {
        mouseListener.setEmptySpacePopupBuilder(builder);
    }

    public PopupMenuBuilder getEmptySpacePopupBuilder() {
        return mouseListener.getEmptySpacePopupBuilder();
    }

    public void setDropTargetListener(PlatformDragListener listener) {
        // Passing the same listener again does nothing; otherwise the old listener is unregistered
        // first.
        if (dropTargetListener == listener)
            return;
        if (dropTargetListener != null)
            PlatformManager.removeDropTargetListener(this, dropTargetListener);
        try {
            if (listener != null)
                PlatformManager.addDropTargetListener(this, listener);
            PlatformDragListener old = dropTargetListener;
            dropTargetListener = listener;
            firePropertyChange(DROP_TARGET_LISTENER_PROPERTY, old, listener);
        }
        catch (TooManyListenersException ex) {
            Log.write(ex);
        }
    }

    public PlatformDragListener getDropTargetListener() {
        return dropTargetListener;
    }

    public void setDragGestureListener(PlatformDragGestureListener listener) {
        if (dragGestureListener == listener)
            return;
        if (dragGestureListener != null)
            PlatformManager.removeDragGestureListener(this, dragGestureListener);
        try {
            if (listener != null)
                PlatformManager.addDragGestureListener(this, listener);
            PlatformDragGestureListener old = dragGestureListener;
            dragGestureListener = listener;
            firePropertyChange(DRAG_GESTURE_LISTENER_PROPERTY, old, listener);
        }
        catch (TooManyListenersException ex) {
            Log.write(ex);
        }
    }

    public PlatformDragGestureListener getDragGestureListener() {
        return dragGestureListener;
    }

    public int getIndex(Point point) {
        // Returns -1 when no row is at the point.
        return getRowForLocation(point.x, point.y);
    }

    public Node getNode(int index) {
        TreePath path = getPathForRow(index);
        // Returns null for an index outside the rows, where getPathForRow gives null.
        return path == null ? null : ((TreeNodeWrapper) path.getLastPathComponent()).getNode();
    }

    public int getNodeCount() {
        return getRowCount();
    }

    public boolean isSelected(int index) {
        return isRowSelected(index);
    }

    public Rectangle getCellBounds(int index) {
        // Returns null for an index outside the rows.
        return getRowBounds(index);
    }

    public void setDefaultKeyBoardAction(Action action) {
        UIUtilities.setDefaultKeyBoardAction(this, action);
    }

    /**
     * Node selection of the tree: follows the tree selection and selects the given nodes in the
     * tree.
     */
    private class TreeNodeSelectionModel extends AbstractNodeSelectionModel implements TreeSelectionListener {

        /**
         * Starts empty and is replaced as a whole on each change.
         */
        private List<Node> selection = Collections.emptyList();

        public List<Node> getSelectedNodes() {
            return selection;
        }

        public Component getSourceComponent() {
            return NodeTree.this;
        }

        public void setSelectedNodes(List<? extends Node> nodes) {
            // The selection goes through the tree, so nodes that cannot be found are dropped there
            // and valueChanged reports what was actually selected.
            NodeTree.this.setSelectedNodes(nodes);
        }

        public void valueChanged(TreeSelectionEvent e) {
            List<Node> nodes = NodeTree.getSelectedNodes(NodeTree.this);
            // List equality compares nodes in order, so an event that leaves the same nodes in the
            // same order fires nothing, for example one that only moves the lead row.
            if (!nodes.equals(selection)) {
                selection = nodes;
                fireNodeSelectionChanged(nodes);
            }
        }
    }
}
