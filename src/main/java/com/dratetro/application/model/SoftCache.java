package com.dratetro.application.model;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A very simple cache implementation, based on soft references.
 * This class determines the limit of cache entries.
 */
final class SoftCache<K, T> {

  interface Marked {
  }
  /**
   * Values are held through soft references, so the garbage collector may drop them under memory
   * pressure; a key can stay mapped after its value is gone.
   */
  private final Map<K, Reference<T>> map;
  private final int limit;

  /**
   * Creates a new {@code SoftCache} instance.
   */
  public SoftCache() {
    this(-1);

  }

  /**
   * Constructs a new {@code SoftCache} instance.
   * @param limit   the limit of registered cache objects
   */
  public SoftCache(final int limit) {
    super();
    // Zero is rejected, but any negative limit means unbounded, so -1 from the no-argument
    // constructor is not an error.
    if (limit == 0) {
      throw new IllegalArgumentException("limit must be > 0");
    }
    this.limit = limit;
    if (limit > 0) {
      // Access order plus removeEldestEntry gives LRU eviction: with limit 2, putting a, b,
      // reading a, then putting c drops b.
      this.map= new LinkedHashMap<K, Reference<T>>(16, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest) {
          return size() > getLimit();
        }
      };
    } else {
      this.map= new LinkedHashMap<K, Reference<T>>();
    }
  }

  /**
   * Gets the limit of stored cached objects
   * @return int
   */
  public int getLimit() {
    return limit;
  }

  /**
   * Gets the size of the cache.
   * @return int
   */
  public int getSize() {
    synchronized (this) {
      return this.map.size();
    }
  }

    /**
     * Gets a stored object for a particular id.
     * @param id    the id
     * @return T the stored object
     */
    public T get(final K id) {
      synchronized(this) {
        final Reference<T> ref = this.map.get(id);
        if (ref != null) {
          final T img = ref.get();
          // A cleared reference is removed here, so a later getSize no longer counts it; the
          // caller still gets null.
          if (img == null) {
            this.map.remove(id);
      }
          return img;
      } else {
          return null;
      }
    }
    }

    /**
     * Puts an object to the cached.
     * @param id       the id
     * @param object   the object
     */
    public void put(final K id, final T object) {
      synchronized(this) {
        this.map.put(id, new SoftReference<T>(object));
      }
    }

  /**
   * Removes all cached objects
   */
  public void clear() {
    synchronized (this) {
      this.map.clear();
  }
    }

  /**
   * Removes objects wich are marked as cleanable.
   */
  public void clearAllMarked() {
    synchronized (this) {
      final Iterator<Reference<T>> itr = this.map.values().iterator();
      while(itr.hasNext()) {
        final Reference<T> ref= itr.next();
        final T value = ref.get();
        // Entries whose value was already collected are purged together with those implementing
        // Marked.
        if (value == null || value instanceof Marked) {
          itr.remove();
        }
      }
    }
  }
}
