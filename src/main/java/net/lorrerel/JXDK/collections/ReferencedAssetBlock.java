package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * Implementation of an object block that stores the objects of a
 * ParamObjectList.
 *   
 * To create nodes you need the connection. To allow an object block without a specific
 * object list omit the ParamObjectList parameter and call the other constructor with ParamObject[].
 */
public class ReferencedAssetBlock extends ObjectBlock {
  private final ProjectConnection connection;
  private final Collection<PropertyKey> requestKeys;
  private final ParamObject[] objects;
 
  /**
   * Use this constructor if you have a connection and the objects as ParamObjectList.
   */
  protected ReferencedAssetBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObjectList objectList) {
    this(connection, requestKeys, createObjectList(objectList));
  }

  /**
   * Use this constructor if you have the objects as ParamObject[].
   * The connection may only be null if there are no objects.
   */
  protected ReferencedAssetBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObject[] objects) {
    this.connection = connection;
    this.objects = objects;
    this.requestKeys = requestKeys;
    
    // Checked after assignment; objects must not be null, otherwise reading its length throws a
    // NullPointerException.
    if (connection == null && objects.length != 0) {
      throw new IllegalArgumentException("connection may be only null if number of objects is 0");
    }
  }
  
  /**
   * Copies the list entries into an array in their original order.
   */
  private static ParamObject[] createObjectList(ParamObjectList objectList) {
    ParamObject[] objects= new ParamObject[objectList.length()];
    for (int i = 0; i < objectList.length(); i++) {
      objects[i] = objectList.get(i);
    }
    return objects;
  }
  
  public int size() {
    return objects.length;
  }
  
  /**
   * Builds a parentless node for each object with the factory of this connection, reading only
   * requestKeys; DbNode results also get those properties put into their cache. A null connection
   * fails here only when objects is non-empty, which the constructor rules out.
   */
  public List<Node> resolve() throws CommandFailedException {
    List<Node> result = new ArrayList<Node>(size());
    
    for (ParamObject object : objects) {
      PropertyList abProperties = object.getPropertyList();
      
      PropertyList properties = AbMapper.toPropertyList(requestKeys, abProperties);
      
      Node node = getConnection().getFreeNodeFactory().createNode(DbNode.NO_PARENT, object.getHandle(), properties);
      
      if (node instanceof DbNode) {
        CollectionsNodeAccessor.instance().addPropertiesToCache((DbNode) node, requestKeys, properties);
      }
      
      result.add(node);
    }
    
    return result;
  }

  public ProjectConnection getConnection() {
    return connection;
  }
  
  public String toString() {
    ToStringHelper s = new ToStringHelper(this);    
    s.append("connection", connection);
    s.append("objects", objects);
    return s.toString();
  }


}
