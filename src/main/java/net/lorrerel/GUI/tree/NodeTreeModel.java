package net.lorrerel.GUI.tree;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.groupabletable.AbstractTreeTableModel;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.events.AuthentificationVetoException;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

/**
 * Tree (table) model of a JXDK node hierarchy. Each node is wrapped in a TreeNodeWrapper whose
 * children are loaded from the server the first time they are asked for, reduced to those the
 * filter accepts and sorted by the comparator. Nodes the leaf filter accepts are shown as leaves.
 * The model follows the node events: added, removed, flushed and updated children of loaded nodes
 * are inserted, removed, reloaded and repainted. Column 0 is the tree, the further columns show
 * the given node attributes.
 */
public class NodeTreeModel extends AbstractTreeTableModel {

    private Node rootNode;

    private boolean loadLater;

    private NodeFilter filter;

    private NodeFilter leafFilter;

    private final List<?> attributes;

    /**
     * Raw type because it sorts wrappers. Null leaves children in load order.
     */
    private Comparator comparator = TreeUtilities.getTreeNodeComparator();

    /** Wrappers by node, for every wrapper created since the last reload. */
    private final Map<Node, TreeNodeWrapper> wrappers = Collections.synchronizedMap(new IdentityHashMap<Node, TreeNodeWrapper>());

    /**
     * The event model holds the listener weakly; this field keeps it alive as long as the model is
     * reachable.
     */
    private final NodeListener nodeListener = new NodeHandler();

    public NodeTreeModel(Node rootNode) {
        this(rootNode, null);
    }

    public NodeTreeModel(Node rootNode, NodeFilter filter) {
        this(rootNode, filter, Collections.emptyList());
    }

    public NodeTreeModel(Node rootNode, NodeFilter filter, List<?> nodeAttributes) {
        // The root is set by setRootNode below, after the filter and attributes it loads with are
        // in place.
        super(null);
        this.filter = filter;
        this.attributes = nodeAttributes;
        setRootNode(rootNode);
        NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
    }

    public Node getRootNode() {
        return rootNode;
    }

    public void setRootNode(Node rootNode) {
        this.rootNode = rootNode;
        // Cleared first, so the map holds only wrappers of the new tree and old wrappers no longer
        // get events.
        wrappers.clear();
        root = rootNode == null ? null : wrap(rootNode, null);
        if (root != null)
            fireTreeStructureChanged(this, new Object[] { root }, null, null);
    }

    public NodeFilter getFilter() {
        return filter;
    }

    public void setFilter(NodeFilter filter) {
        this.filter = filter;
        reload();
    }

    public NodeFilter getLeafFilter() {
        return leafFilter;
    }

    public void setLeafFilter(NodeFilter leafFilter) {
        this.leafFilter = leafFilter;
        reload();
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Sorts the loaded children of every node by the current comparator.
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        if (comparator == null || root == null)
            return;
        // The comparator may ask the server, so sorting runs like other server work.
        offEventThread(() -> {
            // a wrapper may be added on another thread meanwhile, so the map is walked under its lock
            synchronized (wrappers) {
                for (TreeNodeWrapper wrapper : wrappers.values()) {
                    if (wrapper.children != null)
                        Collections.sort(wrapper.children, comparator);
                }
            }
            return null;
        });
        // Listeners are told the whole tree below the root changed, since the order of any loaded
        // level may have.
        fireTreeStructureChanged(this, new Object[] { root }, null, null);
    }

    /**
     * The wrapper of the given node, if the model has loaded it; null otherwise.
     */
    public TreeNodeWrapper getWrapper(Node node) {
        return wrappers.get(node);
    }

    /**
     * The tree path of the given node: its ancestors up to the root node are looked up and their
     * children loaded on the way down. Null when the node is not below the root or filtered out.
     */
    public TreePath findPath(Node node) {
        NodeTreeModel model = this;
        TreeNodeWrapper wrapper = model.getWrapper(node);
        // The node is already loaded, so its wrapper gives the path without a server call.
        if (wrapper != null)
            return new TreePath(getPathToRoot(wrapper));
        List<Node> ancestors = new ArrayList<Node>();
        try {
            // Collects the ancestors below the root, top first. A node not under the root walks to
            // the top of its hierarchy; its first entry is then no child of the root, and the
            // result is null.
            for (Node n = node; n != null && n != model.getRootNode(); n = n.getParent())
                ancestors.add(0, n);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            return null;
        }
        Object current = model.getRoot();
        if (current == null)
            return null;
        TreePath path = new TreePath(current);
        for (Node n : ancestors) {
            Object next = null;
            // Asking the count loads that level's children, so each step may call the server.
            for (int i = 0, count = model.getChildCount(current); i < count; i++) {
                Object child = model.getChild(current, i);
                // Compared by identity, as the wrapper map is.
                if (((TreeNodeWrapper) child).getNode() == n) {
                    next = child;
                    break;
                }
            }
            if (next == null)
                return null;
            path = path.pathByAddingChild(next);
            current = next;
        }
        return path;
    }

    /**
     * The path from the root to the given wrapper, as the objects of a TreePath.
     */
    public Object[] getPathToRootOf(TreeNodeWrapper wrapper) {
        return getPathToRoot(wrapper);
    }

    public void dispose() {
        NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
    }

    /** Forgets all loaded children; they are fetched again when next asked for. */
    private void reload() {
        if (rootNode != null)
            setRootNode(rootNode);
    }

    private TreeNodeWrapper wrap(Node node, TreeNodeWrapper parent) {
        TreeNodeWrapper wrapper = new TreeNodeWrapper(this, node, parent);
        wrappers.put(node, wrapper);
        return wrapper;
    }

    boolean isLeafNode(Node node) {
        // A failed filter call gives null, which counts as no leaf.
        return leafFilter != null && Boolean.TRUE.equals(offEventThread(() -> leafFilter.accept(node)));
    }

    Object getAttributeValue(Node node, int attributeIndex) {
        return offEventThread(() -> ((NodeAttribute<?>) attributes.get(attributeIndex)).get(node, null));
    }

    /**
     * While a tree is built over the model, a load its rows ask for waits until the tree is built
     * and they ask again, so that what a load calls back (a node's listeners) finds the tree there.
     */
    void setLoadLater(boolean later) {
        loadLater = later;
    }

    @SuppressWarnings("unchecked")
    void loadChildren(TreeNodeWrapper wrapper) {
        if (loadLater) {
            // The children stay unloaded; the later event makes the tree ask again once loadLater
            // is off.
            SwingUtilities.invokeLater(() -> fireTreeStructureChanged(this, getPathToRoot(wrapper), null, null));
            return;
        }
        // asked for again (a paint) while the event thread waits for the load's logon: none yet,
        // and the tree learns them once they are there
        if (wrapper.loading) {
            wrapper.askedWhileLoading = true;
            return;
        }
        // Set before the load, which may dispatch events (the logon dialog) that ask for the same
        // children again.
        wrapper.loading = true;
        List<TreeNodeWrapper> children = new ArrayList<TreeNodeWrapper>();
        try {
            offEventThread(() -> {
                for (Node child : fetchChildren(wrapper.getNode()))
                    children.add(wrap(child, wrapper));
                if (comparator != null)
                    Collections.sort(children, comparator);
                return null;
            }, needsLogon(wrapper.getNode()));
        }
        finally {
            // Cleared even when the load throws. The children then stay null and the next request
            // loads again.
            wrapper.loading = false;
        }
        wrapper.children = children;
        if (wrapper.askedWhileLoading) {
            wrapper.askedWhileLoading = false;
            // The requests turned away during the load got no children, so the tree is told to ask
            // again.
            SwingUtilities.invokeLater(() -> fireTreeStructureChanged(this, getPathToRoot(wrapper), null, null));
        }
    }

    /**
     * The jobs the event thread waits for get threads of their own: in the shared pool they could
     * queue behind jobs that wait for a closing connection (the rows' icon jobs) whose close waits
     * for the event thread.
     */
    private static final ExecutorService DISPATCHER = Executors.newCachedThreadPool(Dispatchers.createDaemonThreadPool());

    /**
     * Runs work that may ask the server the way the node renderers do: on the event thread in a job
     * that is waited for, on any other thread at once. A failed server call is logged and gives null.
     */
    static <T> T offEventThread(final Callable<T> work) {
        return offEventThread(work, false);
    }

    /**
     * As offEventThread(work); with dispatch the event thread goes on dispatching events while it
     * waits, as under a modal dialog, for work that needs it (the logon dialog of a project).
     */
    @SuppressWarnings("unchecked")
    static <T> T offEventThread(final Callable<T> work, boolean dispatch) {
        final Object[] result = new Object[1];
        // A secondary loop exists only for dispatch on the event thread; elsewhere the work runs
        // on the calling thread.
        final SecondaryLoop loop = dispatch && SwingUtilities.isEventDispatchThread()
                ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
        Job job = new Job(DISPATCHER) {
            public void run() {
                try {
                    result[0] = work.call();
                }
                catch (RuntimeException ex) {
                    // Only checked exceptions become a logged null; runtime exceptions are not
                    // caught here.
                    throw ex;
                }
                catch (Exception ex) {
                    Log.write(ex);
                }
                finally {
                    // The exit is posted to the event thread, which handles it only once inside
                    // enter. A job that ends before enter is called therefore cannot exit a loop
                    // that has not started.
                    if (loop != null)
                        SwingUtilities.invokeLater(loop::exit);
                }
            }
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event thread the work runs at once on the calling thread, with no job.
            job.run();
            return (T) result[0];
        }
        job.start();
        try {
            if (loop != null)
                loop.enter();
            else
                job.join();
        }
        catch (InterruptedException ex) {
            // An interrupted wait returns whatever result is set, which is null if the job has not
            // finished.
            Log.write(ex);
        }
        return (T) result[0];
    }

    /** Whether the project of the node is logged out, so that asking the server logs on first. */
    private static boolean needsLogon(Node node) {
        try {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            return project != null && !project.isConnected();
        }
        catch (CommandFailedException ex) {
            // When the project cannot be found, no logon is assumed and the load does not
            // dispatch.
            return false;
        }
    }

    private List<Node> fetchChildren(Node parent) {
        try {
            // a project to log on to logs on before its children are listed, not within the listing,
            // which holds their cache: a logon on another thread (a row's icon) holds the project
            // and waits for that cache in its "connected" event
            if (parent instanceof ProjectNode && !((ProjectNode) parent).isConnected())
                ((ProjectNode) parent).login();
            Children children = parent.children();
            children.updateIfNeeded(false);
            // A copy, so later sorts and inserts do not touch what the children object returned.
            return new ArrayList<Node>(Algorithms.toCollection(filter == null ? children : children.select(filter)));
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            // a refused logon of the project (a wrong password in its logon dialog) is shown as
            // on the other logon paths; a cancelled one is not
            if (ex instanceof AuthentificationFailedException && !(ex instanceof AuthentificationVetoException))
                ShowMessageDialogInvoker.handleException(ex);
            // The node then counts as loaded with no children until it is flushed or reloaded.
            return Collections.emptyList();
        }
    }

    private boolean accepts(Node node) throws CommandFailedException {
        return filter == null || filter.accept(node);
    }

    public int getColumnCount() {
        // Column 0 is the tree, and each attribute adds one column after it.
        return 1 + attributes.size();
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : String.valueOf(attributes.get(column - 1));
    }

    public Class getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : ((NodeAttribute<?>) attributes.get(column - 1)).getType();
    }

    public Object getValueAt(Object node, int column) {
        return column == 0 ? node : ((TreeNodeWrapper) node).getValueAt(column - 1);
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNodeWrapper) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNodeWrapper) parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeNodeWrapper) parent).getIndex((TreeNode) child);
    }

    public boolean isLeaf(Object node) {
        return ((TreeNodeWrapper) node).isLeaf();
    }

    private void removeWrappers(List<TreeNodeWrapper> list) {
        for (TreeNodeWrapper wrapper : list) {
            // Removes the whole loaded subtree, so no stale wrapper gets events.
            wrappers.remove(wrapper.getNode());
            if (wrapper.children != null)
                removeWrappers(wrapper.children);
        }
    }

    /**
     * Runs at once on the event thread, so an event from there is handled before the call returns;
     * from elsewhere it is posted.
     */
    private void onEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }

    /**
     * Brings the loaded part of the tree up to date with the node events.
     */
    private class NodeHandler implements NodeListener {

        public void nodesAdded(final NodeEvent evt) {
            onEventThread(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    TreeNodeWrapper parent = wrappers.get(evt.getSource());
                    // Only loaded levels follow events; an unloaded one gets the current children
                    // when it is first asked.
                    if (parent == null || parent.children == null)
                        return;
                    List<TreeNodeWrapper> added = new ArrayList<TreeNodeWrapper>();
                    offEventThread(() -> {
                        for (Node node : evt.getNodeList()) {
                            // The filter may ask the server, hence the job. Nodes already shown
                            // are skipped, compared by identity.
                            if (accepts(node) && parent.children.stream().noneMatch(w -> w.getNode() == node))
                                added.add(wrap(node, parent));
                        }
                        return null;
                    });
                    if (added.isEmpty())
                        return;
                    parent.children.addAll(added);
                    if (comparator != null)
                        offEventThread(() -> {
                            Collections.sort(parent.children, comparator);
                            return null;
                        });
                    int[] indices = new int[added.size()];
                    List<TreeNodeWrapper> inOrder = new ArrayList<TreeNodeWrapper>();
                    // Walking the sorted list gives ascending indices, as insert events need. With
                    // children a and c, adding b gives a, b, c and the indices {1}.
                    for (int i = 0, j = 0; i < parent.children.size(); i++) {
                        if (added.contains(parent.children.get(i))) {
                            indices[j++] = i;
                            inOrder.add(parent.children.get(i));
                        }
                    }
                    fireTreeNodesInserted(NodeTreeModel.this, getPathToRoot(parent), indices, inOrder.toArray());
                }
            });
        }

        public void nodesRemoved(final NodeEvent evt) {
            onEventThread(new Runnable() {
                public void run() {
                    TreeNodeWrapper parent = wrappers.get(evt.getSource());
                    if (parent == null || parent.children == null)
                        return;
                    List<Integer> indices = new ArrayList<Integer>();
                    List<TreeNodeWrapper> removed = new ArrayList<TreeNodeWrapper>();
                    // Indices are taken before removal and in ascending order, as remove events
                    // need.
                    for (int i = 0; i < parent.children.size(); i++) {
                        if (evt.getNodeList().contains(parent.children.get(i).getNode())) {
                            indices.add(i);
                            removed.add(parent.children.get(i));
                        }
                    }
                    if (removed.isEmpty())
                        return;
                    parent.children.removeAll(removed);
                    removeWrappers(removed);
                    int[] childIndices = new int[indices.size()];
                    for (int i = 0; i < childIndices.length; i++)
                        childIndices[i] = indices.get(i);
                    fireTreeNodesRemoved(NodeTreeModel.this, getPathToRoot(parent), childIndices, removed.toArray());
                }
            });
        }

        public void nodeFlushed(final NodeEvent evt) {
            // later even on the event thread: a logout there flushes its project while it holds the
            // project's lock, which the reload of the children would wait for
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TreeNodeWrapper wrapper = wrappers.get(evt.getSource());
                    if (wrapper == null || wrapper.children == null)
                        return;
                    removeWrappers(wrapper.children);
                    // Null children mark the level unloaded, and it is fetched again when next
                    // asked for.
                    wrapper.children = null;
                    fireTreeStructureChanged(NodeTreeModel.this, getPathToRoot(wrapper), null, null);
                }
            });
        }

        public void nodeUpdated(final NodeEvent evt) {
            onEventThread(new Runnable() {
                public void run() {
                    TreeNodeWrapper wrapper = wrappers.get(evt.getSource());
                    // Only wrappers of loaded nodes are repainted.
                    if (wrapper != null)
                        nodeChanged(wrapper);
                }
            });
        }
    }
}
