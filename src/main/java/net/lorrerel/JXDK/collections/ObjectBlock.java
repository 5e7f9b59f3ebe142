package net.lorrerel.JXDK.collections;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.ProjectConnection;

/**
 * An <code>ObjectBlock</code> is a collection of data for multiple objects that was returned with one RPC.
 * This is compareable to a ResultSet in a JDBC application.
 * 
 * @see net.lorrerel.JXDK.collections.AbstractBlockIterator
 * @design ObjectBlocks do not have a Node part, as there may be no connection for the results. Instead, the node information can
 *         be used using the handles or creates Node objects on demand using the stored connection.
 */
public abstract class ObjectBlock {

  /**
   * Shared block with no objects and no connection; resolve returns an empty list.
   */
  public static final ObjectBlock EMPTY = new ObjectBlock() {

    @Override
    public int size() {
      return 0;
    }

    @Override
    public List<Node> resolve() {
      return Collections.emptyList();
    }

    @Override
    public ProjectConnection getConnection() {
      return null;
    }
  };

  /**
   * Returns the shared EMPTY instance, not a new block.
   */
  public static ObjectBlock empty() {
    return EMPTY;
  }

  /**
   * Number of objects in this block.
   */
  public abstract int size();

  /**
   * Builds one node per object through the block's connection.
   */
  public abstract List<Node> resolve() throws CommandFailedException;

  /**
   * May be null only when the block is empty.
   */
  public abstract ProjectConnection getConnection();
}
