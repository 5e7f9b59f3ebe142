package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.ToStringHelper;

import org.apache.commons.collections15.map.ReferenceMap;

/**
 * A default node cache implementation.
 *
 *
 *
 */
public class DefaultNodeCache implements NodeCache
{
  // hard references for keys, soft references for values
  private final Map<Handle, DbNode> cache = Collections
          .synchronizedMap( new ReferenceMap( 0, 1, false ) );

  public void clear()
  {
    cache.clear();
  }

  public void add( Handle handle, DbNode node )
  {
    cache.put( handle, node );
  }

  public boolean remove( Handle handle )
  {
    // This returns false when the handle was never added or its node has already been collected.
    return cache.remove( handle ) != null;
  }

  public DbNode get( Handle handle )
  {
    return cache.get( handle );
  }

  /**
   * @return string representation of this cache
   */
  @Override
  public String toString()
  {
    return new ToStringHelper( this ).append( "cache", cache ).toString();
  }
}
