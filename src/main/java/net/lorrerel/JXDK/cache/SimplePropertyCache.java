/*
 * Holds property values in a lazily created HashMap of CacheEntry objects and asks a CacheStrategy
 * on every read whether an entry is still valid. A read of an expired entry reports NOT_IN_CACHE
 * and triggers compact, which drops every expired entry. Callers must hold this object's monitor,
 * which getCacheMap checks with an assertion.
 */
package net.lorrerel.JXDK.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

public class SimplePropertyCache implements PropertyCache {
  private Map cacheMap;
  private CacheStrategy strategy;

  public SimplePropertyCache() {
    this(SimpleCacheStrategy.getDefaultInstance());
  }

  /**
   * The no-argument constructor passes SimpleCacheStrategy's default instance here.
   */
  public SimplePropertyCache(CacheStrategy strategy) {
    if (strategy == null) {
      throw new IllegalArgumentException("strategy");
    }
    this.strategy = strategy;
    this.cacheMap = null;
  }

  public Object get(PropertyKey prop) {
    Map map = getCacheMap();
    Object val = NOT_IN_CACHE;
    CacheEntry entry = getEntry(map, prop);
    if (entry != null) {
      if (!strategy.isExpired(entry)) {
        val = entry.getValue();
      } // Entry exists but timed out.
      else {
        // Compacting removes all expired entries, not only this one.
        compact();
      }
    }
    return val;
  }

  /**
   * Every requested key gets a slot holding either its value or NOT_IN_CACHE, and compaction runs
   * at most once, after the loop.
   */
  public PropertyList getAll(Collection keys) {

    PropertyList values = new PropertyList(keys.size(), TypeConverters.defaultConverter());
    Map map = getCacheMap();
    boolean shouldCompact = false;
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      PropertyKey key = (PropertyKey) i.next();
      CacheEntry entry = getEntry(map, key);
      Object val = NOT_IN_CACHE;
      if (entry != null) {
        if (!strategy.isExpired(entry)) {
          val = entry.getValue();
        } else {
          // Entry exists but timed out.
          shouldCompact = true;
        }
      }
      values.put(key, val);
    }

    if (shouldCompact) {
      compact();
    }
    return values;
  }

  private final CacheEntry getEntry(Map map, PropertyKey key) {
    if (key == null) {
      throw new NullPointerException();
    }
    CacheEntry entry = (CacheEntry) map.get(key);
    // For an INHERIT key with no entry of its own, the entry of the key derived with deriveKey(0,
    // INHERIT) is used, but only if its value is non-null. A null value there still counts as
    // missing.
    if (entry == null && (key.getFlags() & PropertyKey.INHERIT) != 0) {
      PropertyKey directKey = key.deriveKey(0, PropertyKey.INHERIT);
      CacheEntry directEntry = (CacheEntry) map.get(directKey);
      if (directEntry != null) {
        if (directEntry.getValue() != null) {
          entry = directEntry;
        }
      }
    }
    return entry;
  }

  public void add(PropertyKey key, Object value) {
    if (key == null) {
      throw new NullPointerException();
    }
    Map map = getCacheMap();
    map.put(key, new CacheEntry(value));
  }

  public void compact() {
    Map map = getCacheMap();
    for (Iterator i = map.values().iterator(); i.hasNext();) {
      CacheEntry entry = (CacheEntry) i.next();
      if (strategy.isExpired(entry)) {
        i.remove();
      }
    }
  }

  void setTimedOut(PropertyKey key) {
    Map map = getCacheMap();
    CacheEntry entry = getEntry(map, key);
    if (entry != null) {
      // The value found, possibly through the INHERIT fallback, is stored under key itself in a
      // new entry built with 0L.
      map.put(key, new CacheEntry(entry.getValue(), 0L));
    }
  }

  private Map getCacheMap() {
    // The assertion runs only with assertions enabled. The map is created on first use and again
    // after flushAll.
    assert Thread.holdsLock(this) : "Must hold lock";
    if (cacheMap == null) {
      cacheMap = createCacheMap();
    }
    return cacheMap;
  }

  public Iterator getKeys() {
    Map map = getCacheMap();
    return ArrayUtilities.unmodifiableIterator(map.keySet());
  }

  private Map createCacheMap() {
    return new HashMap();
  }

  public void flushAll(Collection keys) {
    if (keys.isEmpty()) {
      return;
    }
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      flush((PropertyKey) i.next());
    }
  }

  public void flush(PropertyKey key) {
    if (key == null) {
      throw new NullPointerException();
    }
    Map map = getCacheMap();
    map.remove(key);
  }

  public void flushAll() {
    // Drops the whole map, so the next access builds a fresh empty one.
    cacheMap = null;
  }

  public String toString() {
    return new ToStringHelper(this).append("cacheMap", getCacheMap()).toString();
  }

}
