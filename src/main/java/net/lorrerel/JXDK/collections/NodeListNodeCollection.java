/*
 * Holds a fixed array of database nodes and hands them out in blocks whose nodes share one project
 * connection. Every constructor copies the nodes into a private array and sorts it by the hash
 * code of each node's connection. ListIterator then cuts the sorted array into a new block at each
 * change of connection. createPrefetchGenerator splits arbitrary nodes into those with a live
 * connection, which are resolved in batches, and the rest, which pass through unchanged.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

public class NodeListNodeCollection extends AbstractNodeCollection {

  private final DbNode[] nodes;

  /**
   * Copies count entries starting at start; an out-of-range start or count makes System.arraycopy
   * throw, and null entries are rejected by sortList.
   */
  public NodeListNodeCollection(DbNode nodes[], int start, int count) {
    if (nodes == null) {
      throw new NullPointerException("nodes");
    }
    this.nodes = new DbNode[count];
    System.arraycopy(nodes, start, this.nodes, 0, count);
    sortList();
  }

  public NodeListNodeCollection(DbNode nodes[]) {
    this(nodes, 0, nodes.length);
  }

  public NodeListNodeCollection(Collection<? extends DbNode> nodes) {
    this.nodes = ArrayUtilities.createArray(nodes, DbNode.class);
    sortList();
  }

  /**
   * A DbNode goes to the batch side only when it has a connection whose status is not
   * DISCONNECTED, and the status check never reopens a connection. DbNodes without a usable
   * connection join whatever the visitor routes to visitNode on the pass-through side. The batch
   * side is resolved with prefetchKeys, and both sides are combined in one CompositeNodeGenerator.
   */
  public static NodeGenerator createPrefetchGenerator(Collection<? extends Node> nodes, Collection<PropertyKey> prefetchKeys) throws CommandFailedException {
    final List<DbNode> dbNodes = new ArrayList<DbNode>(nodes.size());
    final List<Node> otherNodes = new ArrayList<Node>(nodes.size());
    try {
      Algorithms.foreach(nodes.iterator(), ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>() {

        @Override
        public void visitDbItem(DbNode node) {
          Connection conn = node.getConnection();
          if (conn == null || conn.getStatus() == Connection.Status.DISCONNECTED) {
            /* We will not try to reopen a connection - this is a fast operation to check if a connection is valid. */
            visitNode(node);
          }
          else {
            dbNodes.add(node);
          }
        }

        @Override
        public void visitNode(Node node) {
          otherNodes.add(node);
        }
      });
    }
    catch (OperationVetoException e) {
      // The visitor never raises a veto, so one arriving here is treated as impossible.
      throw new AssertionError(e);
    }
    return new CompositeNodeGenerator(
            new NodeListNodeCollection(dbNodes).resolve(prefetchKeys),
            Algorithms.fromCollection(otherNodes));
  }

  /**
   * Rejects null entries before sorting, because the comparator calls getConnection on every node.
   * Nodes without a connection sort with key 0.
   */
  private void sortList() {
    /* Sort the Node array by their project connection. (!!!) */

    for (DbNode node : nodes) {
      if (node == null) {
        throw new NullPointerException("node list entry is null");
      }
    }

    Comparator<DbNode> comparator = new Comparator<DbNode>() {

      @Override
      public int compare(DbNode n1, DbNode n2) {
        ProjectConnection p1 = n1.getConnection();
        ProjectConnection p2 = n2.getConnection();
        final int h1 = p1 != null ? p1.hashCode() : 0;
        final int h2 = p2 != null ? p2.hashCode() : 0;
        // Integer.compare avoids the overflow that subtracting two hash codes could produce.
        return Integer.compare(h1, h2);
      }
    };

    Arrays.sort(nodes, comparator);
  }

  @Deprecated
  @Override
  public NodeIterator getIterator() {
    return new CollectionNodeIterator(Arrays.asList(nodes));
  }

  @Override
  public String toString() {
    return new ToStringHelper(this)
            .append("nodes", nodes)
            .toString();
  }

  @Override
  public BlockIterator getBlockIterator() {
    return new ListIterator();
  }

  private class ListIterator extends AbstractBlockIterator {

    private int pos;

    @Override
    public boolean hasMoreBlocks() throws CommandFailedException {
      return pos < nodes.length;
    }

    /**
     * Takes up to count nodes from pos and stops early at the first node whose connection object
     * differs from the block's; the cursor moves only past nodes that were added. Example: a and b
     * on c1, then d on c2, with count 10 give a block of a and b with pos 2, then a block holding
     * d. A count of 0 returns the empty block without moving.
     */
    @Override
    public ObjectBlock getNextBlock(Collection<PropertyKey> properties, int count) throws CommandFailedException {
      if (!hasMoreBlocks()) {
        throw new NoSuchElementException("nextBlock");
      }
      if (count < 0) {
        throw new IllegalArgumentException("count < 0");
      }
      if (count == 0) {
        return ObjectBlock.empty();
      }
      final int end = Math.min(nodes.length, pos + count);
      ProjectConnection connection = null;
      List<Handle> handles = new ArrayList<Handle>(count);
      while (pos < end) {
        DbNode node = nodes[pos];
        if (connection == null) {
          connection = node.getConnection();
          // Only the block's first node may repair a missing or disconnected connection, and only
          // a ProjectNode can log in; any other node raises ConnectionNotOpenException.
          if (connection == null || connection.getStatus() == Connection.Status.DISCONNECTED) {
            if (!(node instanceof ProjectNode)) {
              throw new ConnectionNotOpenException();
            }
            ((ProjectNode) node).login();
            connection = node.getConnection();
          }
        }
        else if (connection != node.getConnection()) {
          break;
        }
        handles.add(node.getHandle());
        pos++;
      }
      assert connection != null : "Connection still null";
      return createObjectBlock(connection, handles, properties);
    }

    public void close() throws CommandFailedException {
    }
  }

  /**
   * Adapts a plain Java iterator to NodeIterator over the sorted array view; close has nothing to
   * release.
   */
  private static class CollectionNodeIterator implements NodeIterator {

    private Iterator<? extends Node> iterator;

    public CollectionNodeIterator(Collection<? extends Node> collection) {
      if (collection == null) {
        throw new NullPointerException("collection");
      }
      iterator = collection.iterator();
    }

    private Iterator<? extends Node> getIterator() {
      return iterator;
    }

    @Override
    public boolean hasNext() {
      return getIterator().hasNext();
    }

    @Override
    public Node nextNode() {
      return getIterator().next();
    }

    @Override
    public void close() throws CommandFailedException {
      //ignored
    }
  }
}
