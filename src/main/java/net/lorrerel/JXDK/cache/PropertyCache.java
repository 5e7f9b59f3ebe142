/*
 * Declares a per-key property store whose lookups return NOT_IN_CACHE instead of null for absent
 * keys, plus a shared implementation that stores nothing.
 */
package net.lorrerel.JXDK.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;

public interface PropertyCache {
  /**
   * A distinct marker is needed because a cached value may itself be null.
   */
  Object NOT_IN_CACHE = createNotInCacheMarker();

  static Object createNotInCacheMarker() {
    return "NOT_IN_CACHE";
  }

  /**
   * A dummy cache implementation.
   */
  static final PropertyCache EMPTY_CACHE = new PropertyCache() {

    public Object get(PropertyKey prop) {
      return NOT_IN_CACHE;
    }

    // Each requested key maps to NOT_IN_CACHE, so callers see every key as absent, and writes and
    // flushes are ignored.
    public Map<PropertyKey, Object> getAll(Collection<PropertyKey> keys) {
      final Map<PropertyKey, Object> list = new HashMap<PropertyKey, Object>();
      for (final PropertyKey key : keys) {
        list.put(key, NOT_IN_CACHE);
      }
      return list;
    }

    public void add(PropertyKey key, Object value) {
    }

    public void compact() {
    }

    public void flush(PropertyKey key) {
    }

    public void flushAll(Collection<PropertyKey> keys) {
    }

    public void flushAll() {
    }

    public String toString() {
      return "EMPTY_CACHE";
    }
  };

  Object get(PropertyKey prop);

  Map<PropertyKey, Object> getAll(Collection<PropertyKey> keys);

  void add(PropertyKey key, Object value);

  void compact();

  void flush(final PropertyKey key);

  void flushAll(final Collection<PropertyKey> keys);

  void flushAll();

}
