package net.lorrerel.JXDK;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * Hold a reference on our "master mob": the node we're referencing properties from.
 */
public class ReferencedAssetNode extends LinkNode {
    private static final Logger LOG = Logger.getLogger(ReferencedAssetNode.class.getName());

    /**
     * The handle to the master item, from which readonly properties are taken.
     */
    public static final PropertyKey MASTER_MOB_HANDLE = PropertyKey.get(ReferencedAssetNode.class.getName() + ".masterMob", 0);

    /**
     * The handle to the master item, from which readonly properties are taken.
     */
    private Handle masterMobHandle;

    /**
     * The target node as a weak reference.
     */
    private Reference<Node> targetRef;

    /**
     * The set of properties we're not forwarding.
     */
    private PropertyMap directProperties;

    /**
     * Create a new ReferencedAssetNode from the given properties.
     * @param requests the request factory to hold onto
     * @param parent the parent Node
     * @param properties the properties map to read.
     * @throws IllegalArgumentException if the master mob handle or the link target handle is missing.
     */
    protected ReferencedAssetNode(RequestFactory requests, Node parent, PropertyMap properties) {
        super(requests, parent);

        // Both handles are checked here so a half-built node is never created; getTargetDirect and
        // filterDirectProperties rely on them later.
        masterMobHandle = properties.getHandle(MASTER_MOB_HANDLE, null);
        if (masterMobHandle == null) {
            throw new IllegalArgumentException("ReferencedAssetNode without master mob handle");
        }

        if (properties.getHandle(PropertyKey.LINKTARGET_DIRECT, null) == null) {
            throw new IllegalArgumentException("ReferencedAssetNode without link target handle");
        }

        // Only keys without the 0x10 flag are kept, stored under their flag-stripped form so
        // lookups with either form of a key match.
        directProperties = new PropertyList();
        for(Map.Entry<PropertyKey,Object> entry : properties.entrySet()) {
            if (isDirectProperty(entry.getKey())) {
                directProperties.put(removeInheritedFlag(entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * Weakly retrieve the target from the ref cache, looking it up directly if it is no longer cached.
     * @return the target.
     * @throws CommandFailedException 
     */
    @Override
    protected Node getTargetInternal() throws CommandFailedException {
        // The target is held weakly, so it may be collected at any time and looked up again from
        // the stored handle on the next call.
        Node targetNode = null;
        if (null != targetRef) {
            targetNode = targetRef.get();
        }
        if (null == targetNode) {
            // A null result is also cached in the weak reference, so a missing target is looked up
            // again on every call.
            targetNode = getTargetDirect();
            targetRef = new WeakReference<Node>(targetNode);
            return targetNode;
        }
        return targetNode;
    } // getTargetInternal

    /**
     * This resolves the target, so it can cost a database lookup when the cached reference has
     * been cleared.
     */
    public boolean isTargetValid() throws CommandFailedException {
        return null!=getTarget();
    }

    private Node getTargetDirect() throws CommandFailedException {
        return DbNode.createFromHandle(this, directProperties.getHandle(PropertyKey.LINKTARGET_DIRECT));
    } // getTargetDirect

    public PropertyMap getDirectProperties() {
        return directProperties;
    } // getDirectProperties

    /**
     * Direct keys are answered from the stored direct properties, or else from the master mob, and
     * all other entries pass through. A direct key whose stored value is null is dropped rather
     * than fetched from the master.
     */
    public Map<PropertyKey,Object> filterDirectProperties(Map<PropertyKey,Object> initial) throws CommandFailedException {
        Map<PropertyKey,Object> valueList = new HashMap<PropertyKey,Object>(initial.size());
        List<PropertyKey> fromMaster = new ArrayList<PropertyKey>();
        for(Map.Entry<PropertyKey,Object> entry : initial.entrySet()) {
            PropertyKey key = entry.getKey();
            if (isDirectProperty(key)) {
                PropertyKey directKey = removeInheritedFlag(key);
                if (directProperties.containsKey(directKey)) {
                    Object directValue = directProperties.getObject(directKey, null);
                    if (null != directValue) {
                        // The result keeps the caller's key, with the inherited flag still set,
                        // not the stripped key.
                        valueList.put(key, directValue);
                    }
                } else {
                    // not direct value, needs lookup
                    fromMaster.add(key);
                }

            } else {
                valueList.put(key, entry.getValue());
            }
        } // for


        // The master mob is only resolved when some direct key was not stored locally, which
        // avoids a lookup in the common case.
        if (! fromMaster.isEmpty()) {
            DbNode masterMob = DbNode.createFromHandle(this, masterMobHandle);
            if (null != masterMob) {
                PropertyMap masterValues = masterMob.properties().getAll(fromMaster);
                for(Map.Entry<PropertyKey,Object> entry : masterValues.entrySet()) {
                    if (null != entry.getValue()) {
                        // Null values from the master are skipped, so a direct key with no value
                        // anywhere is absent from the result.
                        valueList.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return valueList;
    } // filterDirectProperties

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitReferencedAsset(this);
    } // accept

    /**
     * Remove the "inherited" flag from the given direct key.
     * @param key the key to remove from
     * @return the new key with the flag removed.
     */
    private static PropertyKey removeInheritedFlag(PropertyKey key) {
        // The arguments to deriveKey are used as they stand here; isDirectProperty tests flag 0x10
        // and this strips the flag used on direct keys.
        return key.deriveKey(0, PropertyKey.INHERIT);
    }

    /**
     * Is the given property key part of the direct property namespace?
     * @param key the property key to check.
     * @return true if the key is part of the direct property namespace.
     */
    public static boolean isDirectProperty(PropertyKey key) {
        // A key is direct when bit 0x10 is clear; keys with that bit set are forwarded to the
        // target.
        return 0 == (key.getFlags() & PropertyKey.FORWARD_TO_TARGET);
    } // isDirectProperty

    /** {@inheritDoc} */
    @Override
    DbNodeProperties createProperties() {
        return new ReferencedAssetNodeProperties(this);
    } // createProperties

    /**
     * Property provider for a referenced asset: reads merge the target with direct values, and
     * writes go only to the target.
     */
    static class ReferencedAssetNodeProperties extends DbNodeProperties {
        public ReferencedAssetNodeProperties(ReferencedAssetNode link) {
            super(link);
        }

        protected ReferencedAssetNodeProperties(DbNode project, PropertyCache cache, CacheStatistics cacheStats) {
            super(project, cache, cacheStats);
        }

        @Override
        protected void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
            // The whole map is checked before anything is written, so one direct key rejects the
            // entire batch and the target is left unchanged.
            Map<PropertyKey,Object> forwardProps = new HashMap<PropertyKey,Object>(valueList.size());
            for(Map.Entry<PropertyKey,?> entry : valueList.entrySet()) {
                if (!ReferencedAssetNode.isDirectProperty(entry.getKey())) {
                    forwardProps.put(entry.getKey(), entry.getValue());
                } else {
                    throw new CommandFailedException("Referenced asset direct properties cannot be modified.");
                }
            }
            DbNode target = getTarget();
            target.properties().setAll(forwardProps);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isLowLatency(PropertyKey key) {
            // Direct values are held in memory, so they count as low latency even when the cache
            // does not hold them.
            return super.isLowLatency(key) || getRefNode().directProperties.containsKey(removeInheritedFlag(key));
        }

        /** {@inheritDoc} */
        @Override
        protected Map<PropertyKey,Object> getProperties(Collection<PropertyKey> keys) throws CommandFailedException {
            Map<PropertyKey,Object> values = new HashMap<PropertyKey,Object>();
            Set<PropertyKey> targetKeys = new HashSet<PropertyKey>();
            for(PropertyKey key : keys) {
                // Direct keys get a null placeholder here; filterDirectProperties then replaces
                // each one with a stored or master value, or drops it.
                if (! isDirectProperty(key)) {
                    targetKeys.add(key);
                } else {
                    values.put(key, null);
                }
            }

            if (! targetKeys.isEmpty()) {
                // An invalid target is only logged, so reads still return direct values instead of
                // failing.
                if (getRefNode().isTargetValid()) {
                    DbNode target = getTarget();
                    values.putAll(target.properties().getAll(targetKeys));
                } else {
                    LOG.warning("Referenced asset node " +getRefNode().getName()+" refers to invalid target.");
                }
            }
            values = getRefNode().filterDirectProperties(values);
            // The result is cached for the requested keys after direct values are merged in.
            addToCache(keys, values);
            return values;

        }

        /**
         * Retieve the node to which we're the property provider.
         * @return the node.
         */
        private ReferencedAssetNode getRefNode() {
            return (ReferencedAssetNode) getNode();
        } // getRefNode

        /**
         * Retrieve the target of this referenced asset node.
         * @return the DB Node this asset refers to.
         * @throws BrokenLinkException if the target node could not be found.
         */
        private DbNode getTarget() throws CommandFailedException {
            ReferencedAssetNode link = getRefNode();
            DbNode target = (DbNode) link.getTarget();
            if (null == target) {
                // A missing target becomes a BrokenLinkException named with the link's direct name
                // property.
                throw new BrokenLinkException(link, link.getDirectProperties().getString(PropertyKey.NAME_DIRECT));
            }
            return target;
        } // getTarget

        /**
         * {@inheritDoc}
         */
        @Override
        protected NodeProperties createDirectInstance() {
            // Uses an empty cache and null statistics so this instance always reads through
            // instead of caching.
            return new ReferencedAssetNodeProperties(getNode(), PropertyCache.EMPTY_CACHE, CacheStatistics.NULL_INSTANCE);
        }
    } // class ReferencedAssetNodeProperties

} // class ReferencedAssetNode
