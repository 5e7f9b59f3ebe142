package net.lorrerel.io.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * <code>KeepAliveCache</code> manages cached objects.
 *
 */
class KeepAliveCache {

    private static final Logger LOG = Logger.getLogger(KeepAliveCache.class.getName());

    /**
     * Both settings are read once, when the class loads. SLEEP_TIME is in milliseconds.
     */
    private static final int MAX_CACHED_CONNECTIONS = Configuration.getInstance().getInt("net.lorrerel.io.http.KeepAliveCache.maxCachedConnections", 2);
    private static final int SLEEP_TIME = Configuration.getInstance().getInt("net.lorrerel.io.http.KeepAliveCache.cleanupThreadSleepTime", 1000);

    private final Map<CacheKey<?>, List<CacheInfo>> cache = new HashMap<CacheKey<?>, List<CacheInfo>>();
    private static KeepAliveCache instance = null;

    /**
     * Do not instantiate, use {@link #getInstance()} instead!
     */
    private KeepAliveCache() {
        // The constructor starts the cleaner thread, so only one instance should exist;
        // getInstance ensures this.
        new CacheCleanerThread().start();
    }

    /**
     * Returns a cached object for the given key, or <code>null</code> if there is no object in the
     * cache.
     *
     * @param key the key for which to get the cached object.
     * @param <T> type of the cache object to return.
     * @return a cached object for the given key, or <code>null</code> if there is no object in the
     *         cache.
     */
    public <T extends HttpClient> T get(CacheKey<T> key) {
        if (key == null) throw new NullPointerException("key");
        synchronized (cache) {
            List<CacheInfo> cachedConnections = cache.get(key);
            if (cachedConnections != null && !cachedConnections.isEmpty()) {
                HttpClient cachedConnection = null;
                Iterator<CacheInfo> i = cachedConnections.iterator();
                while (i.hasNext()) {
                    CacheInfo cacheInfo = i.next();
                    cachedConnection = cacheInfo.getClient();
                    // Expired or closed clients are passed over but left in the list; the cleaner
                    // thread removes expired ones later.
                    if (cacheInfo.getAge() < cachedConnection.getTimeout() && !cachedConnection.isClosed()) {
                        // Still valid: take it out of the cache and hand it out
                        i.remove();
                        break;
                    }
                    cachedConnection = null;
                }
                // Returns null when no entry in the list is usable.
                return key.getType().cast(cachedConnection);
            }
        }
        return null;
    }

    public <T extends HttpClient> void put(T client, CacheKey<T> key) {
        if (client == null) throw new NullPointerException("client");
        if (key == null) throw new NullPointerException("key");
        assert key.getType().isInstance(client) : "Invalid type for client: " + client.getClass().getName();
        HttpClient removedClient = null;
        synchronized (cache) {
            List<CacheInfo> cachedConnections = cache.get(key);
            if (cachedConnections == null) {
                cachedConnections = new ArrayList<CacheInfo>(MAX_CACHED_CONNECTIONS);
                cache.put(key, cachedConnections);
            }

            // The oldest entry is evicted only once the list already holds more than
            // MAX_CACHED_CONNECTIONS, so a key can hold MAX_CACHED_CONNECTIONS + 1 clients, e.g. 3
            // with the default of 2.
            if (cachedConnections.size() > MAX_CACHED_CONNECTIONS) {
                CacheInfo info = cachedConnections.get(0);
                cachedConnections.remove(0);
                removedClient = info.getClient();
            }
            cachedConnections.add(new CacheInfo(client));
        }
        // The evicted client is closed outside the lock so slow socket I/O does not block other
        // cache users.
        if (removedClient != null) {
            //noinspection EmptyCatchBlock
            try {
                removedClient.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the singleton instance of {@link KeepAliveCache}.
     *
     * @return the singleton instance of {@link KeepAliveCache}.
     */
    public static synchronized KeepAliveCache getInstance() {
        if (instance == null) {
            instance = new KeepAliveCache();
        }
        return instance;
    }

    /**
     * <code>CacheCleanerThread</code> is a simple Thread that takes care of cleaning up old objects
     * in the cache. It is spawned by the constructor of {@link KeepAliveCache}.
     *
     */
    private class CacheCleanerThread extends Thread {

        /**
         * Creates new <code>CacheCleanerThread</code>.
         */
        public CacheCleanerThread() {
            super("ConnectionCleanerThread");
            // A daemon thread does not keep the JVM running.
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Wakes up every {@link KeepAliveCache#SLEEP_TIME} ms and closes all sockets that have timed out.
         */
        public void run() {
            while (!isInterrupted()) {
                try {
                    List<CacheInfo> removedObjects = new ArrayList<CacheInfo>();
                    synchronized (cache) {
                        Iterator<List<CacheInfo>> values = cache.values().iterator();
                        while (values.hasNext()) {
                            List<CacheInfo> v = values.next();
                            Iterator<CacheInfo> i = v.iterator();
                            while (i.hasNext()) {
                                CacheInfo cacheInfo = i.next();
                                // Each client carries its own timeout
                                if (cacheInfo.getAge() > cacheInfo.client.getTimeout()) {
                                    // cache timed out, remove
                                    i.remove();
                                    removedObjects.add(cacheInfo);
                                }
                            }
                            // Empty lists are dropped so keys that are no longer used do not pile
                            // up in the map.
                            if (v.isEmpty()) {
                                values.remove();
                            }
                        }
                    }
                    // Close the removed clients outside the synchronized block
                    for (CacheInfo removedObject : removedObjects) {
                        try {
                            removedObject.getClient().close();
                        } catch (IOException e) {
                        }
                    }
                    sleep(SLEEP_TIME);
                } catch (InterruptedException ex) {
                    return; // interrupted, so stop cleaning
                } catch (Exception ex) {
                    LOG.log(Level.SEVERE, "Unhandled exception in " + Thread.currentThread().getName(), ex);
                }
            }
        }
    }

    /**
     * <code>CacheInfo</code> wraps a client and stores information about that client (such as when
     * it was put into the cache).
     *
     */
    private static class CacheInfo {
        private final long creationTime;
        private final HttpClient client;

        public CacheInfo(HttpClient client) {
            this.client = client;
            // Age counts from when the client was put into the cache, not from when it connected.
            this.creationTime = System.currentTimeMillis();
        }

        public HttpClient getClient() {
            return client;
        }

        public long getAge() {
            return System.currentTimeMillis() - creationTime;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("client", client)
                    .append("age", getAge())
                    .toString();
        }
    }

    /**
     * Keys must implement equals and hashCode, because they are looked up in a HashMap; getType
     * lets get cast the result safely.
     */
    public interface CacheKey<T extends HttpClient> {

        Class<T> getType();

    }
}
