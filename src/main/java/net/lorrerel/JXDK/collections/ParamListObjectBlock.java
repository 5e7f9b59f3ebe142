/*
 * Wraps the parameter objects returned in one server response, together with their connection and
 * the property keys that were requested. resolve turns each parameter object, in enumeration
 * order, into a node through the connection's free node factory. For DbNodes it also seeds the
 * node's property cache with the requested keys.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * POJO for a block of objects.
 * 
 */
public class ParamListObjectBlock extends ObjectBlock {

  private final ProjectConnection connection;
  private final ParamObjectList objects;
  private final Collection<PropertyKey> requestKeys;

  /**
   * A null connection is accepted only for an empty list, because resolve needs the connection's
   * factory for each object. With no objects the loop never runs, so the null is never used.
   */
  public ParamListObjectBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObjectList objectList) {
    if (requestKeys == null) {
      throw new NullPointerException("requestKeys");
    }
    if (connection == null && !objectList.isEmpty()) {
      throw new IllegalArgumentException("connection may be only null if number of objects is 0");
    }
    this.connection = connection;
    this.objects = objectList;
    this.requestKeys = requestKeys;
  }

  @Override
  public int size() {
    return objects.length();
  }

  @Override
  public List<Node> resolve() throws CommandFailedException {
    final List<Node> result = new ArrayList<Node>(objects.length());
    Enumeration<ParamObject> e = objects.elements();
    while (e.hasMoreElements()) {
      ParamObject obj = e.nextElement();
      PropertyList propertyMap = obj.getPropertyList();
      // Nodes are built without a parent, from the object's handle and the property list sent with
      // it.
      final Node node = getConnection().getFreeNodeFactory().createNode(DbNode.NO_PARENT, obj.getHandle(), propertyMap);
      if (node instanceof DbNode) {
        // Only DbNodes receive cached values; other node kinds are added to the result just as the
        // factory made them.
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
            .append("objects", objects)
            .toString();
  }
}
