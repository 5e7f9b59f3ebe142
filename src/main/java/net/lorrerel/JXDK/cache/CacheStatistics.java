package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

/**
 * Keeps track of some important cache statistics.
 *
 *
 *
 */
public interface CacheStatistics
{

  /**
   * dummy statistics object for debug and false use.
   */
  static CacheStatistics NULL_INSTANCE = new CacheStatistics()
  {

    // Requests are ignored, so nothing is ever learned from them.
    public void cacheRequest( PropertyKey name, boolean cacheHit )
    {
    }

    public List<PropertyKey> getPrefetchProperties()
    {
      // With no keys to prefetch, callers fetch every property on demand.
      return Collections.emptyList();
    }
  };

  /**
   * statistics object for managing prefetch statistics for messages.
   */
  static CacheStatistics MESSAGE_INSTANCE = new MessageCacheStatistics();

  /**
   * statistics object for managing prefetch statistics for history nodes.
   */
  static CacheStatistics HISTORY_INSTANCE = new HistoryCacheStatistics();

  /**
   * statistics object for managing prefetch statistics for all the other
   * nodes.
   */
  static CacheStatistics DEFAULT_INSTANCE = new DefaultCacheStatistics();

  /**
   * Records a request for the given <code>PropertyKey</code>
   *
   * @param key the PropertyKey object
   * @param hit whether the request was a cache hit
   */
  public void cacheRequest( PropertyKey key, boolean hit );

  /**
   * @return a list of properties to be prefetched.
   */
  public List<PropertyKey> getPrefetchProperties();
}
