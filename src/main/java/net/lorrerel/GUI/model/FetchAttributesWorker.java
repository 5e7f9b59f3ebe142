/*
 * Fetches attribute values for table rows in the background, in batches, and hands them to the
 * table's data handler on the event thread. A PrefetchController, used on the event thread, queues
 * nodes and columns and starts a worker when none is set. The worker waits briefly so requests can
 * gather, then loops until the queue is empty: it takes a batch on the event thread, resolves
 * connected nodes in one bulk command and the others one by one, and posts the values back.
 * Cleanup clears the queue and ends the run only while this worker is still the controller's
 * current one.
 */
package net.lorrerel.GUI.model;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.IntSet;
import net.lorrerel.common.ToStringHelper;

class FetchAttributesWorker extends AvidSwingWorker {

    /**
     * Milliseconds, read once when the class loads, default 30; bounds the worker's first wait.
     */
    private static final long ONDEMANDFETCHDELAY = Configuration.getInstance().getInt(
            "net.lorrerel.GUI.model.NodeAttributeTableModel.onDemandfetchDelay", 30);

    private final PrefetchController state;
    /**
     * Column snapshot for the current batch, written on the event thread and read in the
     * background, hence volatile.
     */
    private volatile int[] columns;
    private volatile List<PropertyKey> keys;
    private NodeAttributeTableModel.DataExchangeHandler dataHandler;
    final List<Node> notVisible = new ArrayList<Node>();
    final List<DbNode> nodesToFetchNow = new ArrayList<DbNode>();
    final List<Node> nodesToFetchNot = new ArrayList<Node>();

    private FetchAttributesWorker(NodeAttributeTableModel.DataExchangeHandler dataHandler, PrefetchController state) {
        super(state.qid);
        this.dataHandler = dataHandler;
        this.state = state;
    }

    public void finished() {
        // do nothing
    }

    /**
     * The result is always null; values reach the table through setAttributes. Each pass clears
     * the scratch collections, takes a batch, fetches and posts it, then pauses 50 ms before
     * checking the queue again.
     */
    public Object construct() throws Exception {
        try {
            try {
                synchronized (state) {
                    // Waits up to ONDEMANDFETCHDELAY ms; startFetching notifies sooner once a full
                    // batch is queued. An early wake-up or an interrupt both just start the fetch.
                    state.wait(ONDEMANDFETCHDELAY); // wait until things settle down
                }
            } catch (InterruptedException e) {
                // ignore
            }
            fireFetchProgressEvent();
            final List<DbNode> dbNodes = new ArrayList<DbNode>();
            final List<Node> nonDbNodes = new ArrayList<Node>();
            final Set<Node> nodesToRemove = new HashSet<Node>();
            final List<Node> notVisible = new ArrayList<Node>();
            final Map<Node, Object[]> attributeMap = new HashMap<Node, Object[]>();
            do {
                dbNodes.clear();
                nonDbNodes.clear();
                nodesToRemove.clear();
                notVisible.clear();
                attributeMap.clear();
                try {
                    collectNodes(dbNodes, nonDbNodes, nodesToRemove, notVisible); // UI callback
                    fetchNow(attributeMap, dbNodes, nodesToRemove);
                    fetchNonDb(attributeMap, nonDbNodes);
                } catch (InterruptedCommandException e) {
                    throw e;
                } catch (ConnectionNotOpenException e) {
                    // A closed connection ends the worker without posting this batch.
                    return null;  // connection died - return
                } catch (ServerCommandFailedException e) {
                    // These two server error codes also end the worker quietly; any other server
                    // failure goes to handleException and the loop goes on.
                    if ((e.getErrorCode() == -1986461327) ||
                            (e.getErrorCode() == -1986461407)) {
                        return null; // return
                    }
                    handleException(e);
                } catch (Throwable e) {
                    handleException(e);
                }
                // Reached after a handled failure too, so values fetched before it and nodes found
                // missing are still posted.
                setAttributes(attributeMap, nodesToRemove); // UI callback
                Thread.sleep(50L);
            } while (!state.getNodesToFetch().isEmpty());
            return null;
        } finally {
            // Cleanup touches controller state, which is only used on the event thread.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    cleanup();
                }
            });
        }
    }

    /**
     * Background thread
     */
    private void fetchNonDb(Map<Node, Object[]> attributeMap, List<Node> nodesToFetchNot)
            throws CommandFailedException {
        // Handles nodes that JXDKUtilities.isConnected rejected. A DbNode here is given an empty
        // property map, so only defaults are computed; any other node supplies its own properties
        // for the column keys. A closed connection skips just that node.
        for (Node node : nodesToFetchNot) {
            try {
                // if it is a DbNode then we do not have to prefetch anything, other than default values.
                if (node instanceof DbNode) {
                    attributeMap.put(node, dataHandler.calculateAttributeValues(node, null, getColumns(), PropertyMap.EMPTY_MAP));
                } else {
                    attributeMap.put(node, dataHandler.calculateAttributeValues(node, null, getColumns(), node.properties().getAll(getColumnKeys())));
                }
            } catch (ConnectionNotOpenException ex) {
                // ignore
            }

        }
    }

    /**
     * Background thread
     */
    private void fetchNow(final Map<Node, Object[]> attributeMap, List<DbNode> nodes, final Set<Node> nodesToRemove)
            throws CommandFailedException, OperationVetoException {
        if (!nodes.isEmpty()) {
            NodeCollection collection = new NodeListNodeCollection(nodes);
            Command<Void> command = new Command<Void>() {
                public Void execute(ResponseHandler handler, Node node) throws CommandFailedException {
                    try {
                        attributeMap.put(node,
                                dataHandler.calculateAttributeValues(node, null, getColumns(), node.properties().getAll(getColumnKeys())));
                    } catch (ObjectNotFoundException onfe1) {
                        // removed from collection
                        nodesToRemove.add(node);
                    }
                    return null;
                }
            };
            List<PropertyKey> keys = getColumnKeys();
            // With column keys the command runs over the collection resolved for them; with none
            // it runs over the plain collection.
            if (!keys.isEmpty()) {
                collection.resolve(keys).foreach(null, command);
            } else {
                collection.foreach(null, command);
            }
        }
    }

    private void fireFetchProgressEvent() {
        SwingTask.invokeLater(new Runnable() {
            public void run() {
                dataHandler.fireStartEvent();
            }
        });
    }

    private List<Node> getVisibleNodes() {
        // Null makes every queued node count as visible.
        return state.isResolveOnlyVisible() ? dataHandler.getVisibleNodes() : null;
    }

    /**
     * UI Callback
     */
    private void collectNodes(final List<DbNode> dbNodes, final List<Node> nonDbNodes, final Set<Node> nodesToRemove, final List<Node> notVisible)
            throws InterruptedException, InvocationTargetException {
        // invokeAndWait blocks the worker until the batch is taken, so the queue is only read on
        // the event thread.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                collectNodesUI(dbNodes, nonDbNodes, nodesToRemove, notVisible);
            }
        });
    }

    /**
     * Takes at most batchCount nodes in the queue's order. Example: batchCount 3, queue [a, b, c,
     * d], visible rows {a, c}: a and c are split into connected and other nodes, b goes to
     * notVisible and is dropped from the queue unfetched, and d waits for the next pass.
     */
    private void collectNodesUI(final List<DbNode> dbNodes, final List<Node> nonDbNodes, Set<Node> nodeToRemove, List<Node> notVisible) {
        int count = state.batchCount;
        List<Node> visibleNodes = getVisibleNodes();
        for (Iterator<Node> i = state.getNodesToFetch().iterator(); i.hasNext() && (count > 0); count--) {
            Node node = i.next();
            if ((visibleNodes == null) || visibleNodes.contains(node)) {
                if (JXDKUtilities.isConnected(node)) {
                    dbNodes.add((DbNode) node);
                } else {
                    nonDbNodes.add(node);
                }
            } else {
                notVisible.add(node);
            }
        }
        state.getNodesToFetch().removeAll(dbNodes);
        state.getNodesToFetch().removeAll(nonDbNodes);
        state.getNodesToFetch().removeAll(nodeToRemove);
        state.getNodesToFetch().removeAll(notVisible);
        // Copies the columns now, so a cleanup that clears columnsToFetch just below leaves this
        // batch's columns as they are.
        setColumns(state.columnsToFetch.toIntArray());
        if (state.getNodesToFetch().isEmpty()) {
            // An empty queue ends the run here, before this batch is fetched: the worker slot is
            // freed so a new prefetch starts a fresh worker, while this one finishes its batch and
            // leaves the loop. The later cleanup from construct then does nothing, since
            // state.worker is no longer this.
            cleanup();
        }
    }

    public void setColumns(int[] columns) {
        this.columns = columns;
        keys = dataHandler.toColumnKeys(columns);
    }

    public List<PropertyKey> getColumnKeys() {
        return keys;
    }

    public int[] getColumns() {
        return columns;
    }

    /**
     * UI Callback
     */
    private void setAttributes(final Map<Node, Object[]> tempAttributes, final Set<Node> removedNodes)
            throws InterruptedException, InvocationTargetException {
        // Blocks until the handler has applied the values and removed nodes on the event thread,
        // before the next pass clears the scratch map.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                dataHandler.setAttributesUI(getColumns(), tempAttributes, removedNodes);
            }
        });
    }

    /**
     * Call in UI thread only !
     */
    private void cleanup() {
        // A cancelled or already cleaned-up worker finds another worker or none here and leaves
        // the controller alone, so it cannot clear a newer run's queue.
        if (state.worker == this) {
            state.worker = null;
            state.columnsToFetch.clear();
            state.getNodesToFetch().clear();
            dataHandler.fireEndEvent();
        }
    }

    /**
     * The supplied collection becomes the queue itself and is not copied.
     */
    public static PrefetchController createPrefetcher(NodeAttributeTableModel.DataExchangeHandler handler, ExecutorService qid, Collection<Node> theSet, int batchCount, boolean resolveOnlyVisible, String name) {
        return new PrefetchController(handler, qid, theSet, batchCount, resolveOnlyVisible, name);
    }

    /**
     * Should be called from EDT only
     */
    static class PrefetchController {

        private final ExecutorService qid;
        /**
         * The caller's collection, shared with the worker by reference; whether duplicates
         * collapse depends on its type.
         */
        private final Collection<Node> nodesToFetch;
        /**
         * Union of all requested columns; each batch fetches every one of them for each of its
         * nodes.
         */
        private final IntSet columnsToFetch = new IntSet();

        /**
         * Most nodes taken per pass, and the queue size that wakes a waiting worker; always
         * positive.
         */
        private final int batchCount;
        private AvidSwingWorker worker;
        private NodeAttributeTableModel.DataExchangeHandler handler;
        private boolean resolveOnlyVisible;
        private String name;


        private PrefetchController(NodeAttributeTableModel.DataExchangeHandler handler, ExecutorService qid, Collection<Node> theSet, int batchCount, boolean resolveOnlyVisible, String name) {
            if (handler == null) {
                throw new NullPointerException("handler");
            }
            if (qid == null) {
                throw new NullPointerException("qid");
            }
            if (theSet == null) {
                throw new NullPointerException("theSet");
            }
            if (name == null) {
                throw new NullPointerException("name");
            }
            if (batchCount <= 0) {
                throw new IllegalArgumentException("batchCount must be > 0: " + batchCount);
            }
            this.handler = handler;
            this.qid = qid;
            this.nodesToFetch = theSet;
            this.batchCount = batchCount;
            this.resolveOnlyVisible = resolveOnlyVisible;
            this.name = name;
        }

        public String toString() {
            final ToStringHelper out = new ToStringHelper(this);
            out.append("name", getName());
            out.append("fetchCount", nodesToFetch.size());
            out.append("prefetchColumns", getPrefetchColumns());
            return out.toString();
        }

        public String getName() {
            return name;
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public ExecutorService getQid() {
            return qid;
        }

        public Collection<Node> getNodesToFetch() {
            return nodesToFetch;
        }

        public void prefetch(Node node, IntSet columns) {
            prefetch(Collections.singletonList(node), columns);
        }

        public void prefetch(Node node, int column) {
            columnsToFetch.add(column);
            nodesToFetch.add(node);
            startFetching();
        }

        public void prefetch(List<Node> nodes, IntSet columns) {
            columnsToFetch.addAll(columns);
            nodesToFetch.addAll(nodes);
            startFetching();
        }

        public IntSet getPrefetchColumns() {
            return columnsToFetch;
        }

        private void startFetching() {
            DebugUtilities.assertIsGuiThread();
            if (worker == null) {
                worker = new FetchAttributesWorker(handler, this);
                worker.start();
            } else {
                // Example: batchCount 20, worker still in its first wait, 20th node queued: notify
                // ends the wait early. Once the worker is past that wait nothing waits on the
                // controller, so the notify has no effect.
                if (nodesToFetch.size() >= batchCount) {
                    synchronized (this) {
                        this.notify(); // wake the waiting worker so it fetches these nodes
                    }
                }
            }
        }

        public void cancelAndCleanup() {
            DebugUtilities.assertIsGuiThread();
            if (worker != null) {
                worker.interrupt();
                // Clearing the slot makes the interrupted worker's own cleanup a no-op and lets
                // the next prefetch start a new worker.
                worker = null;
                nodesToFetch.clear();
                columnsToFetch.clear();
            }
        }

        public boolean isResolveOnlyVisible() {
            return resolveOnlyVisible;
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public boolean isRunning() {
            return worker != null;
        }
    }

}
