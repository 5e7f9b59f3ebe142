package net.lorrerel.JXDK.collections;

import java.util.Collection;

import net.lorrerel.JXDK.PropertyKey;

/**
 * A collection of AlienBrain nodes.
 *
 */
public interface NodeCollection extends NodeGenerator {

  /**
   * Shared instance for callers that need a collection with no nodes.
   */
  NodeCollection EMPTY_COLLECTION = new EmptyNodeCollection();

  /**
   * Creates a new NodeIterator which can be used to iterate over all nodes in this collection.
   */
  @Deprecated
  NodeIterator getIterator();

  /**
   * Resolves the given list of properties for all nodes in this collection contained.
   *
   * @param properties the property keys to resolve.
   * @return a new <code>NodeCollection</code> with the resolved properties.
   */
  NodeCollection resolve(Collection<PropertyKey> properties);

  /**
   * Resolves the given list of properties for all nodes in this collection contained using the specified preferred block
   * size.
   *
   * @param properties the property keys to resolve.
   * @param blockSize how many objects per batch.
   * @return a new <code>NodeCollection</code> with the resolved properties.
   */
  NodeCollection resolve(Collection<PropertyKey> properties, int blockSize);
}
