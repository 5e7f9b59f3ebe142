package net.lorrerel.JXDK.cache;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * Default strategy for how long cached data items should be cached.
 * <p>
 * A cache item is expired when its age exceeds the
 * <code>expirationTime</code>, unless the expiration time is
 * {@link #NEVER_EXPIRE_VALUE}.
 */
public class SimpleCacheStrategy implements CacheStrategy {
  /**
   * With this value isExpired always returns false.
   */
  public static final long NEVER_EXPIRE_VALUE = -1;
  /**
   * Five minutes in milliseconds (300000); it can be overridden through configuration.
   */
  private static final long DEFAULT_EXPIRATION_TIME = 1000L *60L*5L;
  private static final SimpleCacheStrategy DEFAULT_INSTANCE =
      new SimpleCacheStrategy();
  private long expirationTime;

  /**
   * Creates an instance that considers items older than expirationTime to be
   * out of date.
   *
   * @param expirationTime the expiration time.
   */
  public SimpleCacheStrategy(long expirationTime) {
    this.expirationTime = expirationTime;
  }

  /**
   * Creates a new default instance.
   */
  private SimpleCacheStrategy() {
    this(Configuration.getInstance().getLong(
        "net.lorrerel.JXDK.cache.SimpleCacheStrategy.expirationTime",
        DEFAULT_EXPIRATION_TIME));
  }

  /**
   * Returns the default lnstance.
   * @return the default instance.
   */
  public static CacheStrategy getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  /**
   * Returns true if the data value should be considered stale and therefore
   * not be used.
   *
   * @param entry the cache entry.
   * @return true if the data value in the entry should not be used, false
   * otherwise.
   */
  public boolean isExpired(final CacheEntry entry) {
    // The comparison is strict, so an entry exactly expirationTime old is still valid.
    return expirationTime == NEVER_EXPIRE_VALUE ? false : entry.age() > expirationTime;
  }

  public String toString() {
    return new ToStringHelper(this)
      .append("expirationTime", expirationTime)
    .toString();
  }
}
