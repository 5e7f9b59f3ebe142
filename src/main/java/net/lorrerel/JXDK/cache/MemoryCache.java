/*
 * Puts a map of softly referenced values, keyed by operation key, in front of a disk cache. A
 * lookup uses the memory entry only when the disk cache says the entry's stored modification time
 * matches the operation's current one. Otherwise, or when the value has been garbage collected,
 * the disk cache is asked and the result is remembered in memory. markDirty and clear act on both
 * levels, while isCached, direct and dispose go to the disk cache.
 */
package net.lorrerel.JXDK.cache;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Operation cache that keeps softly referenced values in memory
 * in front of a disk cache.
 */
class MemoryCache implements OperationCache {

    private final Map memoryCache;
    private final DiskCache inner;

    protected MemoryCache(DiskCache inner) {
        this.inner = inner;
        // The synchronized wrapper guards single calls; iteration must additionally lock on the
        // map itself, as expungeStaleEntries does.
        this.memoryCache = Collections.synchronizedMap(new HashMap());
    }

    public <T> T get(CacheableOperation<T> op) throws IOException, CommandFailedException {
        return get(op, false);
    }

    public <T> T get(CacheableOperation<T> op, boolean forceReadOnly) throws IOException, CommandFailedException {
        String key = op.getKey();
        Date dataModTime = op.getModificationTime();
        T value = null;
        MemoryCacheEntry<T> entry = (MemoryCacheEntry<T>) memoryCache.get(key);
        if (entry != null) {
            // The freshness test compares the time stored with the entry against the operation's
            // current time, so a changed source bypasses memory.
            if (inner.isUpToDate(entry.getModificationTime(), dataModTime)) {
                value = entry.getValue();
                if (value == null) {
                    // A collected value means the garbage collector has been clearing soft
                    // references, so every cleared entry is purged at once, not just this key.
                    expungeStaleEntries();
                }
            }
        }
        if (value == null) {
            value = inner.get(op, forceReadOnly);
            if (value != null) {
                // The entry is stamped with the operation's time from the start of the call. A
                // null time or value makes the entry constructor throw, so only non-null results
                // are stored.
                memoryCache.put(key, new MemoryCacheEntry<T>(dataModTime, value));
            }
        }
        return value;
    }

    public boolean isCached(CacheKey op) throws IOException, CommandFailedException {
        return inner.isCached(op);
    }

    public void markDirty(CacheKey key) throws IOException, CommandFailedException {
        // Memory is dropped first so a later get cannot return the old value from memory.
        memoryCache.remove(key.getKey());
        inner.markDirty(key);
    }

    /**
     * Gives callers access to the disk cache that bypasses the memory layer.
     */
    public OperationCache direct() {
        return inner;
    }

    public void clear() {
        memoryCache.clear();
        inner.clear();
    }

    public void dispose() {
        inner.dispose();
    }

    private void expungeStaleEntries() {
        // Locking on the map is needed because iterating its values view is not covered by the
        // synchronized wrapper's single-call locking.
        synchronized (memoryCache) {
            Iterator i = memoryCache.values().iterator();
            while (i.hasNext()) {
                MemoryCacheEntry entry = (MemoryCacheEntry) i.next();
                if (entry.getValue() == null) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Pairs a soft reference to the value with the modification time it was valid for; both must
     * be non-null.
     */
    private static class MemoryCacheEntry<T> {

        private Reference<T> value;
        private Date modTime;

        public MemoryCacheEntry(Date modTime, T value) {
            if (modTime == null) {
                throw new NullPointerException("modTime");
            }
            if (value == null) {
                throw new NullPointerException("value");
            }
            this.modTime = modTime;
            this.value = new SoftReference<T>(value);
        }

        public T getValue() {
            return value.get();
        }

        public Date getModificationTime() {
            return modTime;
        }
    }
}
