package net.lorrerel.JXDK.cache;

import net.lorrerel.common.ToStringHelper;

/**
 * A pair of value and fetch time.
 *
 *
 *
 */
public class CacheEntry
{
  private final long timestamp;
  private final Object value;

  /**
   * @param value the cached value
   */
  public CacheEntry( Object value )
  {
    // The fetch time is taken when the entry is built, so age() counts from construction.
    this( value, System.currentTimeMillis() );
  }

  /**
   * @param value the cached value
   * @param timestamp the time this value was fetched
   */
  CacheEntry( Object value, long timestamp )
  {
    this.timestamp = timestamp;
    this.value = value;
  }

  /**
   * @return age of the entry in milliseconds
   */
  public long age()
  {
    // This uses wall-clock time, so the result can be negative or jump if the system clock is
    // changed.
    return System.currentTimeMillis() - timestamp;
  }

  /**
   * @return cached value
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * @return a string describing this cache entry
   */
  @Override
  public String toString()
  {
    // age() is computed at call time, so two calls give different strings.
    return new ToStringHelper( this ).append( "value", value )
            .append( "age", age() ).toString();
  }

}
