/*
 * Finds the messages of one project by running "NxNServer_FindMessages" on the connection's root
 * handle. The search expression is built from the project GUID and, when excludeViewed is set, a
 * viewed status of 0. MessageIterator returns results in blocks, keeping the server's StartHandle
 * string between calls and sending it back so the search resumes. hasMoreBlocks asks
 * BlockIteratorUtilities whether that handle marks the end, and close disposes of it through the
 * same utility. getIterator wraps the iterator with the message prefetch properties.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * Collection used to retrieve Messages from the NxN-Server...
 */
public class MessageNodeCollection extends AbstractNodeCollection {
  /**
   * Read from configuration under this class name plus ".maxTest", default 1500; sent as
   * "NumObjects" on every request, while the caller's count goes as "NumResults".
   */
  private static final int FIND_MAX_TEST = Configuration.getInstance().getInt(MessageNodeCollection.class.getName() + ".maxTest", 1500);
  
  private final AbRequestFactory requests;
  private final ProjectGUID guid;
  /**
   * When true, the search expression also requires the viewed status to be 0.
   */
  private final boolean excludeViewed;
  private final boolean inbox;
  
  /**
   * requests and guid are required; null is rejected with a NullPointerException naming the
   * argument.
   */
  public MessageNodeCollection(AbRequestFactory requests, ProjectGUID guid, boolean excludeViewed, boolean inbox) {
    if (requests == null) {
      throw new NullPointerException("requests");
    }
    
    if (guid == null) {
      throw new NullPointerException("guid");
    }
    
    this.requests = requests;
    this.guid = guid;
    this.excludeViewed = excludeViewed;
    this.inbox = inbox;
  }
  
  @SuppressWarnings("deprecation")
  @Deprecated
  public NodeIterator getIterator() {
    List<PropertyKey> props = CacheStatistics.MESSAGE_INSTANCE.getPrefetchProperties();
    return new ResolveNodesIterator(getBlockIterator(), props);
  }
  
  public BlockIterator getBlockIterator() {
    return new MessageIterator();
  }
  
//private BlockIterator implementation
 private class MessageIterator implements BlockIterator {

   /**
    * Null until the first reply, which makes hasMoreBlocks true before any request.
    */
   private String startHandle;

   public boolean hasMoreBlocks() throws CommandFailedException {
     return startHandle == null || !BlockIteratorUtilities.isIterationFinished(startHandle); 
   }

   /**
    * Interface method for get the collections content.
    */

   public ObjectBlock getNextBlock(Collection<PropertyKey> keys, int count) throws CommandFailedException {
     if (!hasMoreBlocks()) {
       throw new NoSuchElementException("nextBlock");
     }
     
     if (count < 0) throw new IllegalArgumentException("count < 0");
     // A zero count returns an empty block before any server call, leaving startHandle unchanged
     // so the search can still start later.
     if (count == 0) return ObjectBlock.empty();

     AbProjectConnection connection = requests.connection();
     ParamList inParams = new ParamList();
     PropertyList props = new PropertyList();
     props.putAllKeys(AbMapper.toAbPropertyKey(keys));
     
     //required keys for creating node
     props.putAllKeys(AbMapper.toAbPropertyKey(connection.getFreeNodeFactory().getRequiredKeys()));
     
     inParams.set("PropertyList", props );
     inParams.set("NumObjects", FIND_MAX_TEST);
     inParams.set("NumResults", count);
     // Rebuilt from the same fields on every request, so every page uses the same filter.
     inParams.set("SearchExpression", createSearchExpression(guid));
     inParams.set("Inbox", inbox);
     
     if (startHandle != null) {
       // Omitted on the first request so the search starts from the beginning.
       inParams.set("StartHandle", startHandle);
     }
     
     ParamList outParams = connection.runCommand(connection.getRootHandle(), "NxNServer_FindMessages", inParams);

     // Replaces the previous handle; the next hasMoreBlocks, request and close all use it.
     startHandle = outParams.getString("StartHandle");

     final ParamObjectList objectList = (ParamObjectList) outParams.getRequired("ObjectList");
     
     return new AbObjectBlock(connection, props.keySet(), objectList);
   }

   private String createSearchExpression(ProjectGUID guid) {
     // Example: for a GUID g with excludeViewed true, the result reads "<project
     // property>=LITERAL(g) AND <viewed property>=0", where g is the GUID's toString.
     String result = PropertyKey.MESSAGEPROJECT_DIRECT.getPropertyName() + "=LITERAL(" + guid + ")";
     
     if (excludeViewed) {
       result += " AND " + PropertyKey.MESSAGESTATUSVIEWED_DIRECT.getPropertyName() + "=0"; 
     }
     
     return result;
   }

   public void close() throws CommandFailedException {
     // Disposes of the last StartHandle through the requests factory; if no block was fetched, the
     // handle passed is still null.
     BlockIteratorUtilities.disposeIteratorHandle(requests, startHandle);
   }
 }

  public String toString() {
    return new ToStringHelper(this)
      .append("requests", requests)
      .append("excludeViewed", excludeViewed)
      .toString();
  }
}
