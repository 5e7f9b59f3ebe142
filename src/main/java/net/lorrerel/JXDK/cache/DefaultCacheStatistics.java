package net.lorrerel.JXDK.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * The default implementation the statistics to record cache requests.
 *
 *
 *
 */
class DefaultCacheStatistics implements CacheStatistics
{
  /**
   * A negative value, which is the default, means there is no cap on how many properties are
   * prefetched.
   */
  private static final int NUM_PREFETCH_PROPS =
          Configuration.getInstance()
                  .getInt( "net.lorrerel.JXDK.cache.CacheStatistics.numPrefetchProps", -1 );
  /**
   * how many per 1000 request must be made to prefetch any property.
   */
  private static final int PREFETCH_THRESHOLD =
          Configuration.getInstance()
                  .getInt( "net.lorrerel.JXDK.cache.CacheStatistics.prefetchThreshold", 1 );
  private long requests; // Total requests
  private long hits; // Totals hits
  /**
   * This maps each PropertyKey to its MutableInteger count and is guarded by this object's lock.
   */
  private Map requestedProps = new HashMap(); // Number of request for the each
  // property

  public DefaultCacheStatistics()
  {
    hits = 0;
    requests = 0;
  }

  /*
  * (non-Javadoc)
  * 
  * @see
  * net.lorrerel.JXDK.cache.CacheStatistics#cacheRequest(net.lorrerel.JXDK.PropertyKey,
  * boolean)
  */
  public synchronized void cacheRequest( PropertyKey key, boolean hit )
  {
    // The counter is changed in place, so the map entry does not need to be put back.
    MutableInteger requestNum = (MutableInteger)requestedProps.get( key );
    if( requestNum == null )
      requestedProps.put( key, new MutableInteger( 1 ) );
    else
      requestNum.inc();

    // Every request is counted, whether or not it was a hit.
    requests++;
    if( hit )
      hits++;
  }

  /**
   * @return all requested keys, sorted by descending request count.
   */
  private synchronized List getTopRequests()
  {
    // This is a sorted copy of the keys, so callers may use it freely while the lock is held.
    List requests = new ArrayList( requestedProps.size() );
    requests.addAll( requestedProps.keySet() );

    Comparator requestComparator = new Comparator()
    {
      public int compare( Object o1, Object o2 )
      {
        MutableInteger i1 = (MutableInteger)requestedProps.get( o1 );
        MutableInteger i2 = (MutableInteger)requestedProps.get( o2 );
        // Subtracting the counts puts the most requested keys first.
        return i2.intValue() - i1.intValue();
      }
    };
    Collections.sort( requests, requestComparator );

    return requests;
  }

  /*
  * (non-Javadoc)
  * 
  * @see
  * net.lorrerel.JXDK.cache.CacheStatistics#getPrefetchProperties()
  */
  public synchronized List getPrefetchProperties()
  {
    // The integer division truncates, so below 1000 requests the threshold is 0 and every
    // requested key qualifies.
    int threshold =
            (int)((requests / 1000) * ((long)PREFETCH_THRESHOLD));

    // The result is read-only, and for the unlimited case it follows map order rather than a
    // ranking.
    return Collections
            .unmodifiableList( (NUM_PREFETCH_PROPS < 0)
                    ? getUnlimitedPrefetchList( threshold )
                    : getLimitedPrefetchList( threshold ) );
  }

  /**
   * This is only called from getPrefetchProperties, which holds the lock.
   */
  private List getUnlimitedPrefetchList( int threshold )
  {
    List requests = new ArrayList( requestedProps.size() );
    Iterator entries = requestedProps.entrySet().iterator();
    while( entries.hasNext() )
    {
      Map.Entry entry = (Map.Entry)entries.next();
      MutableInteger requestCount = (MutableInteger)entry.getValue();
      if( requestCount.intValue() >= threshold )
      {
        requests.add( entry.getKey() );
      }
    }
    return requests;
  }

  private List getLimitedPrefetchList( int threshold )
  {
    // Keys are taken in order of descending count; once the list reaches the cap, the remaining
    // keys are not looked at.
    List requests = new ArrayList( NUM_PREFETCH_PROPS );
    Iterator i = getTopRequests().iterator();
    while( i.hasNext()
            && (requests.size() < NUM_PREFETCH_PROPS) )
    {
      PropertyKey key = (PropertyKey)i.next();
      MutableInteger requestCount = (MutableInteger)requestedProps.get( key );
      if( requestCount.intValue() >= threshold )
      {
        requests.add( key );
      }
    }
    return requests;
  }

  /**
   * @return ratio of cache hits for this cache
   */
  private synchronized float getHitRatio()
  {
    // This avoids dividing by zero before the first request.
    if( requests == 0 )
      return 0;
    return (float)hits / (float)requests;
  }

  /**
   * @return a debug message for this cache
   *
   */
  @Override
  public synchronized String toString()
  {
    // The debug output is limited to the ten most requested keys.
    List topRequests = getTopRequests();
    return new ToStringHelper( this )
            .append( "hitRatio", (getHitRatio() * 100) + "%" )
            .append( "topRequests",
                    topRequests.subList( 0, Math.min( 10, topRequests.size() ) ) )
            .toString();
  }

  /**
   * A mutable integer value.
   */
  private static final class MutableInteger
  {
    private int i;

    /**
     * Construct object initialized to 0.
     */
    public MutableInteger()
    {
      i = 0;
    }

    /**
     * @param i the initial value for this instance
     */
    public MutableInteger( int i )
    {
      this.i = i;
    }

    /**
     * @return the integer value of this MutableInteger.
     */
    public int intValue()
    {
      return i;
    }

    /**
     * Sets the new value.
     *
     * @param i the value to set.
     */
    public void setIntValue( int i )
    {
      this.i = i;
    }

    /**
     * Increments the value of this object.
     */
    public void inc()
    {
      ++i;
    }

    /**
     * @param other the object to compare
     * @return whether <code>other</code> is equal
     */
    @Override
    public boolean equals( Object other )
    {
      // A MutableInteger equals an Integer with the same value, but not the other way round.
      if( other instanceof MutableInteger )
      {
        return ((MutableInteger)other).i == i;
      }
      else if( other instanceof Integer )
      {
        return ((Integer)other).intValue() == i;
      }
      return false;
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode()
    {
      // The hash changes when inc() is called, so instances must not be used as keys in a hash map
      // while they are being changed.
      return i;
    }

    /**
     * @return String representing this value
     */
    @Override
    public String toString()
    {
      return Integer.toString( i );
    }

  }
}
