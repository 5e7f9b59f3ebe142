/*
 * Exposes the versions of one node as a collection that arrives in a single block.
 * getBlockIterator hands out a fresh iterator, and its getNextBlock runs "EnumVersions" on the
 * wrapped node's handle. The request asks for the caller's keys plus the keys the connection's
 * free node factory needs to build nodes. The deprecated getIterator wraps that block iterator in
 * a ResolveNodesIterator fed with the history prefetch properties. After one request with a
 * positive count, the iterator reports no more blocks, and a further call throws
 * NoSuchElementException.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * Helper class for obtaining the versions of a node.
 */
public class AbVersionNodeCollection extends AbstractNodeCollection {
  /**
   * The node whose versions are listed; its connection and handle are read on each block request,
   * not at construction.
   */
  private AbRequestFactory node;

  public AbVersionNodeCollection(AbRequestFactory node) {
    this.node = node;
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  public NodeIterator getIterator() {
    List<PropertyKey> props = CacheStatistics.HISTORY_INSTANCE.getPrefetchProperties();
    return new ResolveNodesIterator(getBlockIterator(), props);
  }

  public String toString() {
    return new ToStringHelper(this)
    .append("node", node)
    .toString();
  }

  public BlockIterator getBlockIterator() {
    return new VersionNodeIterator();
  }

  private class VersionNodeIterator implements BlockIterator {
    /**
     * Cleared only after a successful EnumVersions call; a request with count 0 returns early and
     * leaves it true, so a real request can still follow.
     */
    private boolean moreBlocks = true; //we can just use one block.
    
    //constructor to enforce instantiation only by containing class.
    public VersionNodeIterator() {
    }

    public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
      if (!hasMoreBlocks()) throw new NoSuchElementException("nextBlock");
      if (count < 0) throw new IllegalArgumentException("count < 0");
        
      // The connection is checked before the zero-count shortcut, so even an empty request fails
      // with ConnectionNotOpenException when the node has no connection.
      AbProjectConnection connection = node.connection();
      if (connection == null) {
        throw new ConnectionNotOpenException();
      }

      if (count == 0) return ObjectBlock.empty();

      ParamList inParams = new ParamList();
      PropertyList props = new PropertyList();
      props.putAllKeys(AbMapper.toAbPropertyKey(keys));
      
      //required keys for creating node
      props.putAllKeys(AbMapper.toAbPropertyKey(connection.getFreeNodeFactory().getRequiredKeys()));
      
      // The count is never sent, so the server returns every version in one list for any positive
      // count asked.
      inParams.set("PropertyList", props);

      ParamList outParams = AbVersionNodeCollection.this.node.connection().runCommand(AbVersionNodeCollection.this.node.handle(), "EnumVersions", inParams);
      
      final ParamObjectList objectList = (ParamObjectList) outParams.getRequired("ObjectList");
      
      //only one block is possible
      moreBlocks = false;
      
      // The block is built with props.keySet(), so it carries the factory's required keys as well
      // as the requested ones.
      return new AbObjectBlock(connection, props.keySet(), objectList);
    }

    public boolean hasMoreBlocks() throws CommandFailedException {
      return moreBlocks;
    }

    /**
     * Nothing to release, because this iterator keeps no server iterator handle.
     */
    public void close() throws CommandFailedException {

    }
  }
}
