/*
 * Keeps a few extra, short-lived properties per node, outside the node's normal property cache. A
 * static WeakHashMap gives each node one cache on first get, and drops it when the node is no
 * longer reachable. A node listener also drops it when the node is flushed or removed. Each node's
 * entries sit in a map held only by a SoftReference, so the garbage collector may drop them all
 * under memory pressure. Each entry carries an expiry time and is removed when a read finds it no
 * longer current.
 */
package net.lorrerel.JXDK.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Configuration;

/**
 * Property cache for sparsely accessed properties without the need
 * to cache all properties of a node. Only use this cache for non standard
 * properties.
 */
public class LocalPropertyCache {

    /**
     * Default lifetime in milliseconds, read from configuration with 20000 as the fallback.
     */
    public static final long DEFAULTTIMEOUT = Configuration.getInstance().getLong("net.lorrerel.JXDK.cache.LocalPropertyCache.expirationTime", 20000L);
    /**
     * Weak keys let a node's property cache disappear together with the node; every access locks
     * on this map.
     */
    private static final Map<Node, LocalPropertyCache> cache = new WeakHashMap<Node, LocalPropertyCache>();
    private SoftReference<Map<Object, Object>> ref;

    static {
        NodeEventModel.getInstance().addNodeListener(new NodeListener() {

            public void nodeFlushed(NodeEvent event) {
                LocalPropertyCache.remove((Node) event.getSource());
            }

            public void nodesRemoved(NodeEvent event) {
                Iterator i = event.getNodeList().iterator();
                while (i.hasNext()) {
                    remove((Node) i.next());
                }
            }

            public void nodesAdded(NodeEvent event) {
            }

            public void nodeUpdated(NodeEvent event) {
            }
        });
    }

    /**
     * Creates the cache lazily, so it never returns null, and the same node always gets the same
     * instance while it is in the map.
     */
    public static LocalPropertyCache get(Node node) {
        synchronized (cache) {
            LocalPropertyCache lpCache = cache.get(node);
            if (lpCache == null) {
                lpCache = new LocalPropertyCache();
                cache.put(node, lpCache);
            }
            return lpCache;
        }
    }

    public static void remove(Node node) {
        synchronized (cache) {
            cache.remove(node);
        }
    }

    public static void flush() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public void put(Object key, Object value) {
        put(key, value, DEFAULTTIMEOUT);
    }

    public void put(Object key, Object value, long timeout) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (value == null) {
            throw new NullPointerException("value");
        }
        // The expiry time is taken as an absolute time, e.g. put at time 1000 with the default
        // timeout expires at 21000.
        CacheEntry entry = new CacheEntry(value, System.currentTimeMillis() + timeout);
        Map entries = null;
        synchronized (this) {
            if (ref != null) {
                entries = (Map) ref.get();
            }
            // The map is rebuilt when it was never created or has been cleared by the garbage
            // collector; entries lost that way are not restored.
            if (entries == null) {
                entries = new HashMap();
                ref = new SoftReference<Map<Object, Object>>(entries);
            }
            entries.put(key, entry);
        }
    }

    public void remove(Object key) {
        synchronized (this) {
            if (ref != null) {
                Map entries = (Map) ref.get();
                if (entries != null) {
                    entries.remove(key);
                }
            }
        }
    }

    public Object get(Object key) {
        synchronized (this) {
            if (ref != null) {
                Map<Object, Object> entries = ref.get();
                if (entries != null) {
                    CacheEntry entry = (CacheEntry) entries.get(key);
                    if (entry != null) {
                        // The value is returned only while age() is negative; otherwise the entry
                        // is removed here, so expired entries are cleared lazily on read.
                        if (entry.age() < 0) {
                            return entry.getValue();
                        } else {
                            entries.remove(key);
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }
}
