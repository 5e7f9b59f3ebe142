package net.lorrerel.JXDK.cache;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.Handle;

/**
 * Builds nodes of one type from a property map; the map must contain getRequiredKeys for the
 * result to be valid.
 */
public interface NodeFactory extends StructureCacheInfo {
  /**
   * Returns a node of this type.
   * @param parent the parent node.
   * @param handle the handle.
   * @param properties the initial properties of the returned node.
   * @return a node of this type.
   * @throws CommandFailedException if a unexpected error occur.
   */
  Node createNode(Node parent, Handle handle, PropertyMap
      properties) throws CommandFailedException;

  /**
   * Returns the properties required to be present in a property map to
   * guarantee that a valid node of this type can be built from the map.
   * @return the properties required by this factory.
   */
  Collection<PropertyKey> getRequiredKeys();
}
