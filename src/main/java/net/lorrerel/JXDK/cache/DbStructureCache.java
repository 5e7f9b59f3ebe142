package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;

/**
 * A structure cache for the children of a database node.
 *
 *
 *
 */
public abstract class DbStructureCache extends SimpleStructureCache
{

  /**
   * Create a new cache for the given parent
   *
   * @param parent parent for this cache
   * @see SimpleStructureCache#SimpleStructureCache
   */
  public DbStructureCache( DbNode parent )
  {
    super( parent );
  }

  /**
   * A null list is rejected at once rather than being passed on to the resolve call.
   */
  @Override
  protected NodeGenerator createGenerator( List<PropertyKey> prefetchKeys ) throws CommandFailedException
  {
    // It need to create a NodeGenerator from prefetchedKeys
    if( prefetchKeys == null )
      throw new NullPointerException( "prefetchKeys" );
    // Children are resolved in blocks of REQUEST_BLOCK_SIZE, with the given keys fetched along
    // with them.
    return direct().resolve( prefetchKeys, REQUEST_BLOCK_SIZE );
  }

  @Override
  protected List<PropertyKey> getMostCommonKeys()
  {
    // All DB caches share the default statistics, so the prefetch keys reflect requests across
    // every such node.
    return CacheStatistics.DEFAULT_INSTANCE.getPrefetchProperties();
  }

  protected DbNode getParentDbNode()
  {
    return (DbNode)getParent();
  }

  public NodeCollection direct() throws CommandFailedException
  {
    // Each call sends a fresh children request to the server and does not use cached content.
    return CacheNodeAccessor.instance
            .requests( getParentDbNode() ).children().execute().collection();
  }
}
