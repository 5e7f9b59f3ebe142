/*
 * Holds a block of objects as two parallel lists, handles and property maps, matched by index,
 * along with their connection and the requested keys. resolve pairs entry i of each list and
 * builds a node through the connection's free node factory. For DbNodes it also seeds the node's
 * property cache with the requested keys.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.common.ToStringHelper;

/**
 * POJO for a block of objects.
 *
 */
public class PropertyObjectBlock extends ObjectBlock {

  private final ProjectConnection connection;
  private final List<Handle> handles;
  private final List<PropertyMap> properties;
  private final Collection<PropertyKey> requestKeys;

  /**
   * Sizes must match because resolve reads both lists by the same index; for example, 3 handles
   * with 2 maps fail here rather than partway through resolve. A null connection is allowed only
   * with no handles, since resolve then never calls getConnection.
   */
  public PropertyObjectBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, List<? extends Handle> handles, List<? extends PropertyMap> properties) {
    if (requestKeys == null) {
      throw new NullPointerException("requestKeys");
    }
    if (handles.size() != properties.size()) {
      throw new IllegalArgumentException("List sizes don't match: handles=" + handles.size() + " props=" + properties.size());
    }
    if (connection == null && !handles.isEmpty()) {
      throw new IllegalArgumentException("connection may be only null if number of objects is 0");
    }
    this.connection = connection;
    // Collections.unmodifiableList wraps rather than copies, so writes through these fields are
    // refused while later changes the caller makes to the passed lists still show through.
    this.handles = Collections.unmodifiableList(handles);
    this.properties = Collections.unmodifiableList(properties);
    this.requestKeys = requestKeys;
  }

  @Override
  public int size() {
    return handles.size();
  }

  @Override
  public List<Node> resolve() throws CommandFailedException {
    final List<Node> result = new ArrayList<Node>(handles.size());
    for (int i = 0; i < handles.size(); i++) {
      final Handle handle = handles.get(i);
      final PropertyMap propertyMap = properties.get(i);
      final Node node = getConnection().getFreeNodeFactory().createNode(DbNode.NO_PARENT, handle, propertyMap);
      if (node instanceof DbNode) {
        // Only DbNodes receive cached values; other node kinds are returned just as the factory
        // made them.
        CollectionsNodeAccessor.instance().addPropertiesToCache((DbNode) node, requestKeys, propertyMap);
      }
      result.add(node);
    }
    return result;
  }

  @Override
  public ProjectConnection getConnection() {
    return connection;
  }

  @Override
  public String toString() {
    return new ToStringHelper(this)
            .append("connection", connection)
            .append("handles", handles)
            .append("properties", properties)
            .toString();
  }
}
