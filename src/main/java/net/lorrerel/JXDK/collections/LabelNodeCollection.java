/*
 * Pages through a node's pins with "EnumPins", sending fullList as "ReturnAll". The block
 * iterator's only state is the StartHandle from the last reply. It is null before the first
 * request, which counts as more blocks to come, and Handle.INVALID_HANDLE once the server signals
 * the end. Each getNextBlock sends the previous handle back, so blocks must be fetched in order
 * from one iterator. getIterator wraps that iterator with the history prefetch properties.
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
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

public class LabelNodeCollection extends AbstractNodeCollection {

  private AbRequestFactory node;
  /**
   * Passed unchanged as the "ReturnAll" parameter of every EnumPins request and shown in toString.
   */
  private boolean fullList;

  public LabelNodeCollection(AbRequestFactory node, boolean fullList) {
    this.node = node;
    this.fullList = fullList;
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  public NodeIterator getIterator() {
    List<PropertyKey> props = CacheStatistics.HISTORY_INSTANCE.getPrefetchProperties();
    return new ResolveNodesIterator(getBlockIterator(), props);
  }

  public BlockIterator getBlockIterator() {
    return new LabelIterator();
  }
  
  //private BlockIterator implementation
  private class LabelIterator implements BlockIterator {
    
    /**
     * Null means no request has been sent yet; afterwards it holds whatever handle the last reply
     * carried.
     */
    private Handle startHandle = null;
    
    public boolean hasMoreBlocks() throws CommandFailedException {
        // Trace: before the first call startHandle is null, so the result is true. Once a reply
        // returns INVALID_HANDLE, the result is false and getNextBlock throws
        // NoSuchElementException.
        return (startHandle == null) || !startHandle.equals(Handle.INVALID_HANDLE);
    }    
    
    public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
        if (!hasMoreBlocks()) {
          throw new NoSuchElementException("nextBlock");
        }
        
        // Unlike the version and message collections, a count of 0 is not answered locally; it is
        // sent to the server as NumObjects.
        if (count < 0) throw new IllegalArgumentException("count < 0");
        
        ParamList inParams = new ParamList();
        
        // Omitted on the first request so the enumeration starts from the beginning.
        if (startHandle != null) {
          inParams.set("StartHandle", startHandle);
        }
        
        AbProjectConnection connection = node.connection();
        PropertyList props = new PropertyList();
        props.putAllKeys(AbMapper.toAbPropertyKey(keys));
        
        //required keys for creating node
        props.putAllKeys(AbMapper.toAbPropertyKey(connection.getFreeNodeFactory().getRequiredKeys()));

        inParams.set("NumObjects", count);
        inParams.set("PropertyList", props);
        inParams.add("ReturnAll", fullList);
        
        ParamList outParams = node.connection().runCommand(node.handle(), "EnumPins", inParams);

        // Replaces the previous handle; the next hasMoreBlocks call and the next request both
        // depend on it.
        startHandle = outParams.getHandle("StartHandle");
        final ParamObjectList objectList = (ParamObjectList) outParams.getRequired("ObjectList");
        
        return new AbObjectBlock(connection, props.keySet(), objectList);
    }
    
    public void close() throws CommandFailedException {
        //has no iterator handle => nothing to dispose.
    }
  }

  public String toString() {
    return new ToStringHelper(this)
      .append("node", node)
      .append("fullList", fullList)
      .toString();
  }
}
