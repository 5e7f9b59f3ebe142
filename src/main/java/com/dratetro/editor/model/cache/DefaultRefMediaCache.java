/*
 * Caches one lazily resolved media source per media ID and master clip duration, holding each
 * through a soft reference so memory pressure can discard it. A lookup reuses a live entry younger
 * than keepTime milliseconds; otherwise it builds and stores a new one. The expensive node query
 * runs later, outside the map lock.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.MediaHandle;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;

final class DefaultRefMediaCache extends AbstractRefMediaCache {
    private static final Logger LOG = Logger.getLogger(DefaultRefMediaCache.class.getName());

    private final long keepTime;

    /**
     * Guarded by its own monitor; the garbage collector may clear a value at any time, which
     * getFromMap reports as null.
     */
    private final Map<CacheKey, Reference<RefMediaSource>> sources = new HashMap<CacheKey, Reference<RefMediaSource>>();

    DefaultRefMediaCache(long keepTime) {
        if (keepTime < 0) {
            throw new IllegalArgumentException("keepTime == <0: " + keepTime);
        }
        this.keepTime = keepTime;
    }

    @Override
    protected VideoSource resolveVideoSource(MasterClip clip, MediaHandle handle) throws InterruptedException, CommandFailedException {
        final RefMediaSource source;
        // Only the lookup and the replacement hold the lock. getVideoSource below runs the node
        // command outside it, and RefMediaSource makes sure that command runs once even when
        // several threads take the same entry.
        synchronized (sources) {
            final CacheKey cacheKey = createKey(handle.getId(), clip.getDuration());

            RefMediaSource s = getFromMap(cacheKey);
            // A collected, missing or expired entry is replaced by put, so the stale reference is
            // simply overwritten.
            if (s == null || outOfDate(s)) {
                s = new RefMediaSource(new RefMediaSource.NodeContentFacatory(handle.getNode(), clip.getTimeCodeOffset()));

                sources.put(cacheKey, new SoftReference<RefMediaSource>(s));
            }
            source = s;
        }

        return source.getVideoSource();
    }

    private CacheKey createKey(Object id, long duration) {
        return new CacheKey(id, duration);
    }

    @Override
    public void clear() {
        synchronized (sources) {
            LOG.finest("Clear cache");
            sources.clear();
        }
    }

    private boolean outOfDate(RefMediaSource source) {
        final long millis = System.currentTimeMillis();

        // Age counts from creation, not from last use: with keepTime 5000, an entry made 6000 ms
        // ago is out of date, while one made exactly 5000 ms ago is not.
        final boolean outOfDate = ((millis - source.getTimeStamp()) > keepTime);
        if (outOfDate) {
            LOG.finest("Clip cache item timed out");
        }
        return outOfDate;
    }

    private RefMediaSource getFromMap(CacheKey cacheKey) {
        final Reference<RefMediaSource> ref = sources.get(cacheKey);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    /**
     * Identifies cached media by the media ID together with the
     * clip duration.
     */
    private final class CacheKey {
        private Object id;
        private long duration;

        public CacheKey(Object id, long duration) {
            if (id == null) {
                throw new NullPointerException("id");
            }
            if (duration < 0) {
                throw new IllegalArgumentException("duration < 0");
            }
            this.id = id;
            this.duration = duration;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            return (duration == cacheKey.duration) && id.equals(cacheKey.id);
        }

        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + (int) (duration ^ (duration >>> 32));
            return result;
        }
    }
}
