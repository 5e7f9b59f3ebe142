/*
 * Child collection backed by a StructureCache: iteration, counting, updates, add, remove and flush
 * are forwarded to the cache, using the cache object itself as the lock. An optional list of
 * property keys to prefetch travels with iteration, sizing and update requests. resolve leaves
 * this object unchanged and returns a new view over the same cache with extra keys appended. Views
 * therefore share cached data and locking but differ in what they prefetch.
 */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.ToStringHelper;

class StructureCacheChildren extends AbstractChildren {
    //======================
    // Member Variables
    //======================

    private final StructureCache structureCache;
    /**
     * Null means no extra keys. Otherwise it is an unmodifiable wrapper around the caller's list,
     * so later changes to that list still show through.
     */
    private final List<PropertyKey> prefetchKeys;

    //======================
    // Non-static Methods
    //======================

    StructureCacheChildren(final StructureCache cache) {
        this(cache, null);
    }

    StructureCacheChildren(final StructureCache cache, final List<PropertyKey> keys) {
        if (cache == null) throw new NullPointerException();
        
        this.structureCache = cache;
        this.prefetchKeys = keys != null ? Collections.unmodifiableList(keys) : null;
    }


    @Override
    public <T> GeneratorResult<T> foreach(final ResponseHandler handler, final Command<T> command) throws CommandFailedException, OperationVetoException {
        // Holding the cache's monitor keeps other views of the same cache from changing it during
        // the iteration.
        synchronized(getLock()) {
            return structureCache.foreach(prefetchKeys, handler, command);
        }
    }


    @Deprecated
    public NodeIterator getIterator() {
        throw new UnsupportedOperationException();
    }

    public Children resolve(final Collection<PropertyKey> keys) {
        // A null key is rejected before the new view is built; a null collection fails here as
        // well.
        if (keys.contains(null)) throw new NullPointerException("null element in collection");
        // Existing prefetch keys come first, then the new ones, with duplicates kept; e.g.
        // existing [A] resolved with [B, A] gives [A, B, A].
        final ArrayList<PropertyKey> fullList = new ArrayList<PropertyKey>(prefetchKeys == null ? Collections.<PropertyKey>emptyList() : prefetchKeys);
        fullList.addAll(keys);
        
        return new StructureCacheChildren(structureCache, fullList);
    }

    public Children resolve(final Collection<PropertyKey> keys, int blockSize) {
        // blockSize is ignored
        return resolve(keys);
    }

    public boolean isCached() {
        synchronized(getLock()) {
            // Reports whether the shared cache already holds its data, whatever keys this view
            // prefetches.
            return structureCache.isFilled();
        }
    }

    public void add(final Node node) throws CommandFailedException {
        if (node == null) throw new NullPointerException("node");
        synchronized(getLock()) {
            structureCache.add(node);
        }
    }

    public void remove(final Node node) throws CommandFailedException {
        if (node == null) throw new NullPointerException("node");
        synchronized(getLock()) {
            structureCache.remove(node);
        }
    }

    public void flush() {
        synchronized(getLock()) {
            structureCache.flush();
        }
    }

    public int size() throws CommandFailedException {
        synchronized(getLock()) {
            // The cache receives this view's prefetch keys along with the count request.
            return structureCache.size(prefetchKeys);
        }
    }

    public NodeCollection direct() throws CommandFailedException {
        synchronized(getLock()) {
            final NodeCollection direct = structureCache.direct();
            // If the cache offers no direct collection, this view itself is returned.
            return direct != null ? direct : this;
        }
    }

    @Override
    protected Object getLock() {
        // Every view over one cache locks the same object, so views made by resolve exclude one
        // another.
        return structureCache;
    }

    @Override
    protected void updateImpl() throws CommandFailedException {
        // Unlike the public methods, the update hooks take no lock here.
        structureCache.update (prefetchKeys);
    }

    @Override
    protected boolean updateIfNeededImpl() throws CommandFailedException {
        return structureCache.updateIfNeeded(prefetchKeys);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append(structureCache).toString();
    }
}
