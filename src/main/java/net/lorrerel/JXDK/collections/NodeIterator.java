package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Iterates over a collection of nodes.
 *
 * @see NodeCollection
 */
public interface NodeIterator {

  /**
   * Determines if this NodeIterator has more nodes left.
   *
   * @return <code>true</code> if this NodeIterator has one or more nodes left, <code>false</code> otherwise.
   * @throws CommandFailedException on communication errors.
   */
  boolean hasNext() throws CommandFailedException;

  /**
   * Gets the next node of this iterator. Calls to {@link #hasNext()} will indicate if additional nodes are available.
   *
   * @return the next node.
   * @throws CommandFailedException on communication errors.
   */
  Node nextNode() throws CommandFailedException;

  /**
   * Closes this iterator.
   *
   * @throws CommandFailedException on communication errors.
   */
  void close() throws CommandFailedException;
}
