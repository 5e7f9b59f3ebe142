package net.lorrerel.JXDK;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;

/**
 * Node that represents a link to another <code>Node</code>.
 * You can always use {@link #getTarget()} call to obtain actual target object,
 * or {@link #acceptOnTarget} method to use higher level API to work with target.
 */
public class LinkNode extends VersionControlFileNode {

    /**
     * When true the link has been resolved as broken and targetRef stays null; reset() clears it
     * so the next access resolves again.
     */
    private boolean isBroken;

    /**
     * Weak so a cached link never keeps its target alive; a cleared reference makes
     * getTargetInternal() resolve the target again.
     */
    private Reference<Node> targetRef;

    /**
     * Maps each resolved target back to the link that points at it, so removing the target can
     * reset that link. Keys and values are both weak, and every access locks the map because
     * WeakHashMap is not synchronized.
     */
    private static final Map<Node, Reference<LinkNode>> targetsMap = new WeakHashMap<Node, Reference<LinkNode>>();

    static {
        // Registered once per class load; it keeps link state in step with flush and removal
        // events for every LinkNode.
        NodeEventModel.getInstance().addNodeListener(new NodeListener() {
            public void nodeFlushed(final NodeEvent event) {
                final Object source = event.getSource();
                if (source instanceof LinkNode) {
                    ((LinkNode) source).reset();
                }
            }

            public void nodesAdded(final NodeEvent event) {
                // we don't care about added nodes here
            }

            // A removed node may be the target of some link; that link is reset so its next access
            // resolves again, and an update event is fired for it.
            public void nodesRemoved(final NodeEvent event) {
                final List<Node> nodes = event.getNodeList();
                for (final Node node : nodes) {
                    Reference<LinkNode> ref;
                    // Only the lookup holds the map lock; reset() and the event are run outside it
                    // so the listener never holds the map lock while taking the link's own lock.
                    synchronized (targetsMap) {
                        ref = targetsMap.get(node);
                    }
                    if (ref != null) {
                        final LinkNode linkNode = ref.get();
                        if (linkNode != null) {
                            linkNode.reset();
                            NodeEventModel.getInstance().fireNodeUpdatedEvent(linkNode, NodeEvent.ALL_UPDATED);
                        }
                    }
                }
            }

            public void nodeUpdated(final NodeEvent event) {
                // we don't care about updated nodes
            }
        });
    }

    public static final List<PropertyKey> LINK_PROPERTIES = Collections.unmodifiableList(Arrays.asList(
            PropertyKey.LINKBROKEN_DIRECT,
            PropertyKey.LINKTARGET_DIRECT
    ));

    protected LinkNode(final RequestFactory requests, final Node parent) {
        super(requests, parent);
    }

    /**
     * Reads the broken flag and the target handle in one batch. A missing broken flag counts as
     * not broken. Returns the direct target, or null when broken.
     */
    private Node initialize() throws CommandFailedException {
        final PropertyList propertyMap = PropertyList.wrap(properties().getAll(LINK_PROPERTIES), getConnection().getTypeConverter());
        final boolean isBrokenFlag = propertyMap.getBoolean(PropertyKey.LINKBROKEN_DIRECT, false);
        Node theTarget = null;
        if (!isBrokenFlag) {
            final Handle targetHandle = propertyMap.getHandle(PropertyKey.LINKTARGET_DIRECT);
            theTarget = DbNode.createFromHandle(this, targetHandle);
        }
        initialize(isBrokenFlag, theTarget);
        return isBrokenFlag ? null : theTarget;
    }

    /**
     * Package-private so the state can be set without going through properties. The target is
     * registered in targetsMap only when the link is not broken.
     */
    synchronized void initialize(final boolean isBroken, final Node target) {
        this.isBroken = isBroken;
        if (!isBroken) {
            targetRef = new WeakReference<Node>(target);
            synchronized (targetsMap) {
                targetsMap.put(target, new WeakReference<LinkNode>(this));
            }
        }
    }

    /**
     * @return <code>true</code> if initialization was already performed on this node; <code>false</code> if it still not done
     */
    public synchronized boolean isInitialized() {
        // A link counts as initialized once it is known to be broken or has a target reference,
        // even if that reference has since been cleared.
        return isBroken || targetRef != null;
    }

    private synchronized void reset() {
        isBroken = false;
        targetRef = null;
    }

    public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitLink(this);
    }

    /**
     * This method provides a shortcut way to invoke {@link NodeVisitor} on target object
     * rather then on link node itself. It resolves the final target node through
     * {@link #getTarget()} and then calls accept() on it.
     *
     * @param visitor visitor object to call
     * @throws CommandFailedException in case of errors
     * @throws OperationVetoException in case if operation in visitor was vetoed
     * @see #getTarget()
     */
    public void acceptOnTarget(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        final Node target = getTarget();
        if (target == null) {
            throw new BrokenLinkException(this, getDisplayName());
        }
        target.accept(visitor);
    }

    DbNodeProperties createProperties() {
        return new LinkNodeProperties(this);
    }

    public boolean isBroken() throws CommandFailedException {
        if (!isInitialized()) {
            initialize();
        }
        synchronized (this) {
            return isBroken;
        }
    }

    /**
     * Returns the node this link points to. Nested links are followed until a node that is
     * not a <code>LinkNode</code> is reached. If a link in the chain is broken then
     * <code>null</code> is returned.
     *
     * @return object that is linked by this object, or <code>null</code> if it has no target
     * @throws CommandFailedException in case of errors
     */
    public Node getTarget() throws CommandFailedException {
        // Follows nested links one step at a time until a node that is not a LinkNode or null is
        // reached. A cycle of links would loop here forever.
        Node target = this;
        while ((target = ((LinkNode) target).getTargetInternal()) instanceof LinkNode);
        return target;
    }

    /**
     * Returns the direct target of this link without following nested links.
     *
     * @return direct target, or <code>null</code> if the link is broken
     * @throws CommandFailedException in case of errors
     */
    protected Node getTargetInternal() throws CommandFailedException {
        // The state is read under the lock, but initialize() runs outside it because it may go to
        // the server.
        if (!isInitialized()) {
            return initialize();
        }
        Node targetNode;

        synchronized (this) {
            if (isBroken) {
                return null;
            }
            targetNode = targetRef == null ? null : targetRef.get();
        }

        // The target was collected after a cleared weak reference, so it is fetched again rather
        // than returning null, which would mean broken.
        if (targetNode == null) {
            return initialize();
        }

        return targetNode;
    }

    static class LinkNodeProperties extends FileNodeProperties {
        public LinkNodeProperties(final LinkNode node) {
            super(node);
        }

        protected LinkNodeProperties(final DbNode project, final PropertyCache cache, final CacheStatistics cacheStats) {
            super(project, cache, cacheStats);
        }

        /**
         * Keys whose flags have bit 0x10 set also affect the target, so the target's cached values
         * for the key and its derived form are flushed. The target is looked up at most once per
         * call, and only if such a key is present.
         */
        protected void setProperties(final Map<PropertyKey, ?> valueList) throws CommandFailedException {
            super.setProperties(valueList);
            DbNode target = null;
            for (final PropertyKey key : valueList.keySet()) {
                if ((key.getFlags() & PropertyKey.FORWARD_TO_TARGET) != 0) {
                    if (target == null) {
                        target = getTarget();
                    }
                    target.properties().flush(key);
                    target.properties().flush(key.deriveKey(0, PropertyKey.FORWARD_TO_TARGET));
                }
            }
        }

        private DbNode getTarget() throws CommandFailedException {
            final LinkNode link = (LinkNode) getNode();
            final DbNode target = (DbNode) link.getTarget();
            if (target == null) {
                throw new BrokenLinkException(link, link.getName());
            }
            return target;
        }

        /**
         * Uses an empty cache and no statistics, so reads through this instance are not served
         * from the cache.
         */
        protected NodeProperties createDirectInstance() {
            return new LinkNodeProperties(getNode(), PropertyCache.EMPTY_CACHE, CacheStatistics.NULL_INSTANCE);
        }
    }
}
