/*
 * Caches the history of one database node as the children of a separate parent node. The children
 * come from two server requests on the request node, its labels and its versions, joined into one
 * collection and resolved in blocks. Nothing tells this cache whether the history has changed, so
 * every updateIfNeeded refetches. When flushed, it walks the cached children and their already
 * cached descendants and drops each database node from the connection's node cache by handle.
 */
package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.DebugUtilities;

/**
 * StructureCache implementation for DbNode history implementations
 */
public class HistoryStructureCache extends SimpleStructureCache {

    private static final Logger LOG = Logger.getLogger(HistoryStructureCache.class.getName());
    /**
     * The node whose history is requested; it may differ from the parent that owns the cached
     * children.
     */
    private DbNode requestNode;

    /**
     * Constructs a new HistoryStructureCache that caches the contents
     * of the history request of the specified node. The specified parent node
     * is the parent of the children in this cache.
     */
    public HistoryStructureCache(DefaultNode parent, DbNode requestNode) {
        super(parent);
        if (requestNode == null) {
            throw new NullPointerException("requestNode");
        }
        this.requestNode = requestNode;
    }

    /**
     * Requires the caller to hold this cache's lock. It refetches unconditionally and always
     * reports that an update happened.
     */
    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        DebugUtilities.assertHoldsLock(this);
        update(prefetchKeys);
        return true;
    }

    protected NodeGenerator createGenerator(List<PropertyKey> prefetchKeys) throws CommandFailedException {
        if (prefetchKeys == null) {
            throw new NullPointerException("prefetchKeys");
        }
        // REQUEST_BLOCK_SIZE controls how many nodes are resolved per request while prefetching
        // the given keys.
        return direct().resolve(prefetchKeys, REQUEST_BLOCK_SIZE);
    }

    /**
     * Prefetch keys are taken from the shared history statistics instance instead of being
     * gathered per request.
     */
    protected List<PropertyKey> getMostCommonKeys() {
        return CacheStatistics.HISTORY_INSTANCE.getPrefetchProperties();
    }

    protected void flushNodeCache() {
        NodeCache cache = null;
        try {
            // A failure to reach the node cache is only logged, and the flush then does nothing.
            cache = getNodeCache();
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "", ex);
        }
        List<Node> children = getChildren();
        // Nothing is removed when there is no connection, so the node cache is null, or when the
        // children were never loaded.
        if (cache != null && children != null) {
            for (Node node : children) {
                recursiveRemove(node, cache);
            }
        }
    }

    /**
     * Builds two fresh requests on every call: the full label list (fullList(false)) and the
     * versions, joined into one collection.
     */
    public NodeCollection direct() throws CommandFailedException {
        return new CompositeNodeCollection(
                CacheNodeAccessor.instance.requests(requestNode).labels().fullList(false).execute().collection(),
                CacheNodeAccessor.instance.requests(requestNode).versions().execute().collection());
    }

    private NodeCache getNodeCache() throws CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(getParent());
        assert (project != null) : "No project found";
        // A project without a connection has no node cache, and null is returned so the caller
        // skips the flush.
        if (project.getConnection() != null) {
            return project.getConnection().getNodeCache();
        }
        return null;
    }

    private void recursiveRemove(Node node, final NodeCache cache) {
        try {
            // The resolve is called with no prefetch keys. Descendants are visited only when their
            // children are already cached, so the flush never triggers new server fetches.
            Children theChildren = node.children().resolve(Collections.<PropertyKey>emptyList());
            if (theChildren.isCached()) {
                theChildren.foreach(null, new Command<Void>() {

                    public Void execute(ResponseHandler handler, Node child) {
                        recursiveRemove(child, cache);
                        return null;
                    }
                });
            }
            if (node instanceof DbNode) {
                // Descendants are removed before the node itself, and only DbNode instances have a
                // handle to remove.
                cache.remove(((DbNode) node).getHandle());
            }
        } catch (CommandFailedException ex) {
            LOG.log(Level.SEVERE, "", ex);
        } catch (OperationVetoException ex) {
            //Can never happen
            throw new AssertionError(ex);
        }
    }
}
