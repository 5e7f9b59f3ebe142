/*
 * Keeps a lazily loaded list of a parent node's children. The list is filled on first use by
 * running the generator a subclass supplies, and update reconciles it with a fresh remote listing.
 * foreach either fills the list through initChildList, which sets each node's parent, runs the
 * caller's command, then stores the list and fires one added event, or walks the cached list. On
 * the cached path PrefetchVisitorCommand runs the command at once on nodes whose prefetch keys are
 * cached and defers the rest into one batch that is resolved in blocks of REQUEST_BLOCK_SIZE. Most
 * public operations assert that the caller holds this object's lock, and the duringInit flag
 * rejects fills or updates started while a fill is running.
 */
package net.lorrerel.JXDK.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.MapGeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ToStringHelper;

/**
 * Implements a StructureCache that lazy loads a list of nodes. The data is fetched only when it is needed, and it is either left in the cache (meaning that it may be out of date) or it must be flushed.
 */
public abstract class SimpleStructureCache implements StructureCache {
    private static final Logger LOG = Logger.getLogger(SimpleStructureCache.class.getName());
    /**
     * Read from configuration once, when the class loads; it serves as the starting capacity of
     * the working lists and as the block size passed to resolve when deferred nodes are fetched.
     */
    protected static final int REQUEST_BLOCK_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.cache.StructureCache.requestBlockSize");

    /**
     * Null means the children were never fetched or were flushed; isFilled, foreach, size, update,
     * add and remove all branch on this, so it must only become non-null with a complete list.
     */
    private List<Node> children = null;
    private final DefaultNode parent;
    /**
     * True only while initChildList runs its generator, so a command callback that tries to fill
     * or update this same cache fails fast instead of recursing.
     */
    private boolean duringInit;

    public SimpleStructureCache(DefaultNode parent) {
        if (null == parent) {
            throw new NullPointerException("parent");
        }
        this.parent = parent;
       duringInit = false;
    }

    /**
     * Gets children lazy loaded
     * @return list of children or null if not fetched.
     */
    protected final List<Node> getChildren() {
        // Returns the field itself, so a caller that changes the list changes the cache without
        // any node events being fired; it is null before the first fill and after flush.
        return children;
    }

    public final DefaultNode getParent() {
        return parent;
    }
    public boolean isFilled() {
        DebugUtilities.assertHoldsLock(this);
        return children != null;
    }

    /**
     * When suggestedKeys is null the subclass's most common keys are used instead, and an empty
     * list means no prefetching; both the fill path and the cached path receive the same computed
     * keys.
     */
    public final <T> GeneratorResult<T> foreach(List<PropertyKey> suggestedKeys, ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        DebugUtilities.assertHoldsLock(this);

        // The keys are computed before branching so that createGenerator can fetch them together
        // with the listing when the cache is still empty.
        List<PropertyKey> prefetchKeys = calculatePrefetchKeys(suggestedKeys);
        if (null == children) {
            // Not filled, initialize it.
            return initChildList(prefetchKeys, handler, command, createGenerator(prefetchKeys));
        } else {
            return foreachInCache(prefetchKeys, handler, command, children);
        }
    }

    /**
     * An empty key list skips the visitor entirely, so every cached child gets the command in a
     * single pass with no batch fetch.
     */
    private <T> GeneratorResult<T> foreachInCache(List<PropertyKey> propertyKeys, ResponseHandler handler, Command<T> command, List<Node> childrenList) throws CommandFailedException, OperationVetoException {
        DebugUtilities.assertHoldsLock(this);

        if (null == propertyKeys || propertyKeys.isEmpty()) {
            // Nothing special, just run the command on each object.
            return Algorithms.foreach(ArrayUtilities.unmodifiableIterator(childrenList), handler, command);
        }
        return foreachInCacheWithPrefetch(propertyKeys, handler, command, childrenList);
    }

    /**
     * Runs in two passes whose results are merged into one map keyed by node. With 5 children
     * where 2 lack a key, the visitor runs the command on the 3 complete ones and records the
     * other 2, and those 2 then get the command after being resolved together. Only one resolve is
     * issued for all deferred nodes, using the union of their missing keys: if node A lacks k1 and
     * node B lacks k2, both are requested with {k1, k2}.
     */
    private <T> GeneratorResult<T> foreachInCacheWithPrefetch(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command, List<Node> childrenList) throws CommandFailedException, OperationVetoException {
        DebugUtilities.assertHoldsLock(this);

        Map<Node, T> results = new HashMap<Node, T>();

        PrefetchVisitorCommand<T> prefetchVisitorCommand = new PrefetchVisitorCommand<T>(prefetchKeys, command);
        results.putAll(Algorithms.foreach(ArrayUtilities.unmodifiableIterator(childrenList), handler, prefetchVisitorCommand).results());
        if (prefetchVisitorCommand.hasPrefetchNodes()) {
            List<DbNode> nodes = new ArrayList<DbNode>(prefetchVisitorCommand.getPrefetchList().size());
            Collection<PropertyKey> keys = new HashSet<PropertyKey>();
            for (Pair<DbNode, Collection<PropertyKey>> entry : prefetchVisitorCommand.getPrefetchList()) {
                nodes.add(entry.getFirst());
                keys.addAll(entry.getSecond());
            }
            NodeCollection collection = new NodeListNodeCollection(nodes);
            collection = collection.resolve(keys, REQUEST_BLOCK_SIZE);
            results.putAll(collection.foreach(handler, command).results());
        }
        return new MapGeneratorResult<T>(results);
    }

    private List<PropertyKey> calculatePrefetchKeys(List<PropertyKey> suggestedKeys) {
        // A null argument means "use the defaults", while an empty list is kept as it is and
        // disables prefetching.
        List<PropertyKey> keys = null != suggestedKeys ? suggestedKeys : getMostCommonKeys();
        // This check only runs with assertions enabled; otherwise a null from getMostCommonKeys
        // flows on into the callers.
        assert keys != null : "Most common keys returned null";
        return keys;
    }

    /**
     * The prefetch keys must be non-null, but they are not used here; the caller has already built
     * the generator from them. The wrapping command sets the node's parent before the caller's
     * command sees the node, and adds the node to the list only after that command returns. If any
     * command throws, the generator's exception propagates, children keeps its previous value and
     * the finally block clears duringInit. A call on an already filled cache replaces the old
     * list.
     */
    protected <T> GeneratorResult<T> initChildList(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command, NodeGenerator generator) throws CommandFailedException, OperationVetoException {
        if (null == prefetchKeys) {
            throw new NullPointerException("prefetchKeys");
        }
        if (duringInit) {
            throw new IllegalStateException("children() called during initialization");
        }
        try {
            duringInit = true;
            // The list starts at the block size and is trimmed once the generator is done, so a
            // long-lived cache holds no spare capacity.
            ArrayList<Node> initList = new ArrayList<Node>(REQUEST_BLOCK_SIZE);

            GeneratorResult<T> result = generator.foreach(handler, new Command<T>() {
                @Override
                public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                    initChild(node);
                    T result = command.execute(handler, node);
                    initList.add(node);
                    return result;
                }
            });
            initList.trimToSize();
            // The list is published only after the generator has finished, so isFilled stays false
            // for the whole fill and after a failed one.
            children = initList;
            // Listeners get a single added event carrying every fetched node, rather than one
            // event per node.
            fireNodesAddedEvent(initList);

            return result;
        } finally {
            // This is cleared even when the generator throws, so a failed fill does not block
            // later fills or updates.
            duringInit = false;
        }
    }

    /**
     * Only DbNode instances get their parent assigned; other node kinds pass through unchanged,
     * and subclasses can override this hook.
     */
    protected void initChild(Node createdNode) throws CommandFailedException {
        if (createdNode instanceof DbNode) {
            CacheNodeAccessor.instance.setParent((DbNode) createdNode, parent);
        }
    }

    @Override
    public void update(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        DebugUtilities.assertHoldsLock(this);

        if (duringInit) {
            throw new IllegalStateException("update() called during initialization");
        }
        if (null == children) {
            return; // We don't know what is to be updated.
        }

        List<PropertyKey> prefetchPropertyKeys = calculatePrefetchKeys(prefetchKeys);

        // The cached property values are captured before the remote fetch, so that after the fetch
        // they can be compared with the same node's cache to see whether fetching the listing
        // changed them.
        Map<Node, PropertyMap> propertiesLocal = new HashMap<Node, PropertyMap>();
        for (Node node : children) {
            propertiesLocal.put(node, node.properties().getAllCached(prefetchPropertyKeys));
        }

        NodeGenerator generator = createGenerator(prefetchPropertyKeys);

        // This runs the generator to completion and holds the whole remote listing in memory for
        // the comparison.
        Node[] childrenRemote = Algorithms.toArray(generator);

        NodeComparator comparator = new NodeComparator();
        // Binary search below needs the array sorted by this same comparator. Projects therefore
        // match by name, for example a local project "A" matches any remote project named "A",
        // while other nodes match only by identity hash.
        Arrays.sort(childrenRemote, comparator);

        ArrayList<Node> removedNodes = new ArrayList<Node>(REQUEST_BLOCK_SIZE);
        ArrayList<Node> addedNodes = new ArrayList<Node>(REQUEST_BLOCK_SIZE);
        // One bit per remote index marks the entries that matched a local node; the clear bits are
        // the new nodes.
        BitSet foundRemote = new BitSet(childrenRemote.length);
        // Only DbNode entries take part, so local nodes of other kinds are never removed by an
        // update.
        for (Node local : children) {
            // Local nodes not in the remote list are deleted
            if (local instanceof DbNode) {
                int index = Arrays.binarySearch(childrenRemote, local, comparator);
                if (index >= 0) {
                    boolean valid = true;
                    // A matched node whose reference target is invalid goes into the removal list,
                    // but its remote index is still marked as found, so it is not added back as a
                    // new node in the same pass.
                    if (local instanceof ReferencedAssetNode) {
                        ReferencedAssetNode node = (ReferencedAssetNode) local;
                        if (!node.isTargetValid()) {
                            LOG.warning("Referenced asset node " + node.getName() + " refers to invalid target.");
                            valid = false;
                        }
                    }
                    if (valid) {
                        PropertyMap oldProperties = propertiesLocal.get(local);
                        PropertyMap newProperties = local.properties().getAllCached(prefetchPropertyKeys);
                        // There is always an entry for this node because every child was recorded
                        // before the fetch; an event fires only when the property maps differ by
                        // equals.
                        if (!oldProperties.equals(newProperties)) {
                            NodeEventModel.getInstance().fireNodeUpdatedEvent(local, NodeEvent.SERVER_PROPERTIES_UPDATED);
                        }
                    }
                    else {
                        // The local node matched the remote one but is actually referencing invalid nodes, so it has to be treated as removed.
                        removedNodes.add(local);
                    }
                    // We managed to find the local node on the remote side, so mark it as found.
                    foundRemote.set(index, true);
                } else {
                    removedNodes.add(local);
                }
            }
        }
        // Remote entries that are not DbNodes are ignored, just as on the local side.
        for (int i = 0; i < childrenRemote.length; i++) {
            if (childrenRemote[i] instanceof DbNode) {
                if (!foundRemote.get(i)) {
                    // Remote nodes without local copies are added
                    addedNodes.add(childrenRemote[i]);
                }
            }
        }
        // Drops the reference to the remote array so that the remote nodes that were not added can
        // be collected before the events fire.
        childrenRemote = null; // Won't need this anymore.
        if (!addedNodes.isEmpty()) {
            // New nodes go to the end of the list; their parent is set after they are appended,
            // and the cast below holds because only DbNode entries were collected.
            children.addAll(addedNodes);
            Iterator<Node> iter = addedNodes.iterator();
            while (iter.hasNext()) {
                Node node = iter.next();
                CacheNodeAccessor.instance.setParent((DbNode) node, parent);
            }
            fireNodesAddedEvent(addedNodes);
        }
        if (!removedNodes.isEmpty()) {
            // removeAll matches by equals, unlike remove(), which matches by NodeComparator.
            children.removeAll(removedNodes);
            fireNodesRemovedEvent(removedNodes);
        }
    }

    @Override
    public abstract boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException;

    /**
     * Events go to the shared NodeEventModel with the parent as the source node; subclasses may
     * override this to change how additions are announced.
     */
    protected void fireNodesAddedEvent(List<? extends Node> nodes) {
        NodeEventModel.getInstance().fireNodesAddedEvent(parent, nodes);
    }

    protected void fireNodesRemovedEvent(List<? extends Node> nodes) {
        NodeEventModel.getInstance().fireNodesRemovedEvent(parent, nodes);
    }

    /**
     * An unfilled cache is filled by a full foreach with a command that does nothing and no
     * handler, so the count also triggers the prefetch of the given keys. The count includes
     * children of every kind, not just DbNodes.
     */
    public final int size(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        DebugUtilities.assertHoldsLock(this);

        if (null == children) {
            try {
                // A veto exception cannot be declared here, so it is rethrown as an
                // AssertionError.
                foreach(prefetchKeys, null, Algorithms.nullCommand());
            } catch (OperationVetoException ex) {
                throw new AssertionError(ex); // Should never happen
            }
            assert children != null : "foreach didn't init children list";
        }
        return children.size();


    }


    /**
     * Produces the remote listing of children; it is used both for the first fill and for every
     * update, with the prefetch keys already resolved.
     */
    protected abstract NodeGenerator createGenerator(List<PropertyKey> prefetchKeys) throws CommandFailedException;

    /**
     * Supplies the keys used when a caller passes null. The result must not be null.
     */
    protected abstract List<PropertyKey> getMostCommonKeys();

    @Override
    public void flush() {
        DebugUtilities.assertHoldsLock(this);

        NodeEventModel.getInstance().fireNodeFlushedEvent(parent, 0);
        flushNodeCache();
        children = null;
    }

    /**
     * Hook for subclasses that keep per-node caches of their own; by default it does nothing.
     */
    protected void flushNodeCache() {
        // nop
    }
    
    @Override
    public void add(Node child) throws CommandFailedException {
        DebugUtilities.assertHoldsLock(this);

        if (child.getParent() != getParent()) {
            // Include the identities and handles of both parents in the message.
            String msg = "child.parent=@" + System.identityHashCode(child.getParent()) + " parent=@" + System.identityHashCode(getParent());
            if (child.getParent() instanceof DbNode) {
                msg += " child.parent.handle=" + ((DbNode) child.getParent()).getHandle();
            }
            if (getParent() instanceof DbNode) {
                msg += " parent.handle=" + ((DbNode) getParent()).getHandle();
            }
            throw new IllegalArgumentException("Not child of this node (" + msg + ")");
        }
        if (children != null) {
            if (!children.contains(child)) {
                children.add(child);
                fireNodesAddedEvent(Collections.singletonList(child));
            }
        }
    }

    @Override
    public void remove(Node child) {
        DebugUtilities.assertHoldsLock(this);

        if (children != null) {
            boolean childExisted = removeInternal(child);
            if (!childExisted && Configuration.getInstance().isDebug()) {
                try {
                    LOG.log(Level.FINE, "Node " + child.getName() + " (" + child.getClass().getName() + "@" + child.hashCode() + ") not found in child list");
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, "", ex);
                }
            }
        }
        fireNodesRemovedEvent(Collections.singletonList(child));
    }

    @Override
    public void initFromDbNodes(net.lorrerel.JXDK.collections.NodeGenerator generator) throws CommandFailedException {
        try {
            initChildList(Collections.EMPTY_LIST, null, Command.NULL_COMMAND, generator);
        } catch (OperationVetoException e) {
            throw new AssertionError(e); // The null command never fails.
        }
    }

    /**
     * Matches by NodeComparator, so a project with the same name counts as the child even if it is
     * a different object. Only the first match is removed.
     */
    private boolean removeInternal(Node child) {
        DebugUtilities.assertHoldsLock(this);

        Comparator<Node> comparator = new NodeComparator();
        Iterator<Node> iter = children.iterator();
        while (iter.hasNext()) {
            Node childInList = iter.next();
            // Match by the node comparator rather than by equals.
            if (comparator.compare(child, childInList) == 0) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append("children", children).append("parent", parent).toString();
    }

    /**
     * Splits the children during a cached foreach: nodes whose requested keys are all cached get
     * the wrapped command immediately, and database nodes missing any key are collected with their
     * missing keys for a later batch fetch.
     */
    private static class PrefetchVisitorCommand<T> extends AbstractVisitorCommand<T> {

        private final List<PropertyKey> prefetchKeys;
        private final Command<T> command;
        private final List<Pair<DbNode, Collection<PropertyKey>>> prefetchList = new ArrayList<Pair<DbNode, Collection<PropertyKey>>>();

        public PrefetchVisitorCommand(List<PropertyKey> prefetchKeys, Command<T> command) {
            this.prefetchKeys = prefetchKeys;
            this.command = command;
        }

        public List<Pair<DbNode, Collection<PropertyKey>>> getPrefetchList() {
            return prefetchList;
        }

        public boolean hasPrefetchNodes() {
            return !prefetchList.isEmpty();
        }

        @Override
        public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
            // A disconnected project cannot be fetched, so it gets the command right away
            // regardless of what is cached.
            if (node.isConnected()) {
                processDbNode(node);
            } else {
                visitNode(node);
            }
        }

        @Override
        public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
            processDbNode(node);
        }

        @Override
        public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
            processDbNode(node);
        }

        @Override
        public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
            setResult(command.execute(getHandler(), node));
        }

        /**
         * A node with even one missing key is deferred entirely and does not get the command in
         * this pass.
         */
        private void processDbNode(DbNode node) throws CommandFailedException, OperationVetoException {
            node.properties();
            Collection<PropertyKey> keys = getNotCached(node, prefetchKeys);
            if (!keys.isEmpty()) {
                prefetchList.add(new Pair<DbNode, Collection<PropertyKey>>(node, keys));
            } else {
                visitNode(node);
            }
        }

        /**
         * Returns the requested keys whose cached value is the NOT_IN_CACHE marker. The set is
         * created only when the first such key appears, and an empty set is returned when there
         * are no keys to check or all of them are cached.
         */
        private final Collection<PropertyKey> getNotCached(Node node, Collection<PropertyKey> prefetchKeys) {
            Collection<PropertyKey> keys = null;
            if (!prefetchKeys.isEmpty()) {
                NodeProperties props = node.properties();
                PropertyMap propMap = props.getAllCached(prefetchKeys);
                if (!propMap.isEmpty()) {
                    for (Map.Entry<PropertyKey, Object> entry : propMap.entrySet()) {
                        if (PropertyCache.NOT_IN_CACHE.equals(entry.getValue())) {
                            if (null == keys) {
                                keys = new HashSet<PropertyKey>();
                            }
                            keys.add(entry.getKey());
                        }
                    }
                }
            }
            return null != keys ? keys : Collections.<PropertyKey>emptySet();
        }
    }

    private static class NodeComparator implements Comparator<Node> {
        public int compare(Node o1, Node o2) {
            // Two projects with the same name compare equal. Projects sort before other nodes, and
            // any other pair compares by identity hash.
            if (o1 instanceof ProjectNode && o2 instanceof ProjectNode) {
                // Projects are compared by name
                ProjectNode p1 = (ProjectNode) o1;
                ProjectNode p2 = (ProjectNode) o2;
                return p1.getName().compareTo(p2.getName());
            } else if (o1 instanceof ProjectNode) {
                return -1;
            } else if (o2 instanceof ProjectNode) {
                return 1;
            } else {
                // Integer.compare avoids the overflow that subtracting two identity hashes could
                // cause.
                return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
            }
        }
    }
}
