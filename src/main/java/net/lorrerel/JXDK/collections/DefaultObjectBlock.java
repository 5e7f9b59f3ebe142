package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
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
 * Default-Implementation von {@link ObjectBlock}, die einen ParamObject-Block
 * verarbeiten kann, in dem alle Properties enthalten sind.
 */
public class DefaultObjectBlock extends ObjectBlock {
    private final ProjectConnection connection;
    private final ParamObject[] objects;
    private final Collection<PropertyKey> requestKeys;

    /**
     * Creates a DefaultObjectBlock for the specified objects.
     */
    protected DefaultObjectBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObjectList objectList) {
        this(connection, requestKeys, createObjectList(objectList));
    }
    
    /**
     * Creates a DefaultObjectBlock for the specified objects. The connection may only be null if there
     * are no objects.
     */
    protected DefaultObjectBlock(ProjectConnection connection, Collection<PropertyKey> requestKeys, ParamObject[] objects) {
        this.connection = connection;
        this.objects = objects;
        this.requestKeys = requestKeys;
        
        // This check runs after the fields are assigned, so a null connection with objects fails
        // the construction. An empty block may carry a null connection because resolve never
        // touches it.
        if (connection == null && objects.length != 0) {
            throw new IllegalArgumentException("connection may be only null if number of objects is 0");
        }
    }
    
    private static ParamObject[] createObjectList(ParamObjectList objectList) {
        // The objects are copied into an array once, so size and resolve do not depend on the
        // ParamObjectList afterwards.
        ParamObject[] objects = new ParamObject[objectList.length()];
        for (int i=0; i < objectList.length(); i++) {
            objects[i] = objectList.get(i);
        }
        return objects;
    }
    
    @Override
    public int size() {
        return objects.length;
    }

    /**
     * Creates a node for every object using the connection's FreeNodeFactory and adds the received
     * properties to the node.
     */
    @Override
    public List<Node> resolve() throws CommandFailedException {
        List<Node> result = new ArrayList<Node>(size());
        for (ParamObject object : objects) {
            PropertyList propertyMap = object.getPropertyList();
            // Each node is created without a parent. Its properties come only from the received
            // property list, and the order of objects is kept in the result.
            Node node = getConnection().getFreeNodeFactory().createNode(DbNode.NO_PARENT, object.getHandle(), propertyMap);
            setProperties(node, requestKeys, propertyMap);
            result.add(node);
        }
        return result;
    }

    /**
     * Adds the received property values for the requested keys to the cache of the node, if it is a DbNode.
     */
    protected void setProperties(Node node, Collection<PropertyKey> requestKeys, PropertyList propertyMap) throws CommandFailedException {
        // Nodes that are not DbNode instances cannot take cached properties, so the values for
        // them are simply not stored.
        if (node instanceof DbNode) {
            CollectionsNodeAccessor.instance().addPropertiesToCache((DbNode)node, requestKeys, propertyMap);
        }
    }
    
    @Override
    public ProjectConnection getConnection() {
        return connection;
    }
    
    @Override
    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        s.append("connection", connection);
        s.append("objects", objects);
        return s.toString();
    }
}
