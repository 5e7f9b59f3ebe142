package net.lorrerel.JXDK.cache;

/**
 * A strategy for cleaning a cache
 */
public interface CacheStrategy {
  /**
   * @param cacheEntry a <code>CacheEntry</code>
   * @return whether to flush <code>cacheEntry</code> from the cache
   */
  public boolean isExpired( CacheEntry cacheEntry );
}
