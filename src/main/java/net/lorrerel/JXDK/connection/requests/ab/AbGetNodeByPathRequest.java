/*
 * Resolves a path to a single node with one GetObjectsByPath call that also fetches the node's
 * properties, so the node arrives with its property cache filled. The requested keys are the
 * caller's prefetch keys plus the keys the connection's node factory requires. When the server
 * reports its no-such-node error or returns an empty list, the response carries null.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.cache.NodeFactory;
import net.lorrerel.JXDK.connection.AbMapper;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetNodeByPathRequest;
import net.lorrerel.JXDK.connection.requests.GetNodeByPathResponse;

public class AbGetNodeByPathRequest extends GetNodeByPathRequest {

  private final AbRequestFactory requests;

  public AbGetNodeByPathRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public GetNodeByPathResponse execute() throws CommandFailedException {
    return new AbGetNodeByPathResponse(getNodeFromServer());
  }


  /**
   * Without an open connection a placeholder factory is used, which requires no keys and cannot
   * build nodes.
   */
  private NodeFactory getNodeFactory() {
    ProjectConnection conn = requests.connection();
    return conn != null ? conn.getFreeNodeFactory() : new NullNodeFactory();
  }


  /**
   * This is the union of both key sets, so a key that is both prefetched and required is requested
   * only once.
   */
  private Set<PropertyKey> getRequestedProperties(NodeFactory nodeFactory) {
    Collection<PropertyKey> requiredProperties = nodeFactory.getRequiredKeys();

    Set<PropertyKey> requestedProperties = new HashSet<>(
        prefetchProperties().size() + requiredProperties.size());
    requestedProperties.addAll(prefetchProperties());
    requestedProperties.addAll(requiredProperties);
    return requestedProperties;
  }

  private PropertyList getRequestedAbPropertyList(Set<PropertyKey> requestedProperties) {
    PropertyList propList = new PropertyList(requestedProperties.size());
    propList.putAllKeys(AbMapper.toAbPropertyKey(requestedProperties));
    return propList;
  }

  private ParamList getPathParamList() throws CommandFailedException {
    ParamList pathParamList = new ParamList(1);
    // The two parts are joined with no separator, so any separator must already be in parentPath()
    // or path().
    pathParamList.set("Path", parentPath() + path());
    return pathParamList;
  }

  private Node getNodeFromServer() throws CommandFailedException {
    ParamList inParams = new ParamList();

    NodeFactory nodeFactory = getNodeFactory();
    Set<PropertyKey> requestedProperties = getRequestedProperties(nodeFactory);
    PropertyList requestedAbPropertyList = getRequestedAbPropertyList(requestedProperties);
    inParams.add("PropertyList", requestedAbPropertyList);
    inParams.add("PathList", getPathParamList());

    try {
      ParamList outParams =
          requests.connection().runCommand(requests.handle(), "GetObjectsByPath", inParams);
      return parseOutput(nodeFactory, outParams, requestedProperties);
    } catch (ServerCommandFailedException e) {
      // Only this one error code becomes a null result; every other server failure propagates
      // unchanged.
      if (e.getErrorCode() == -1986461632) {
        // no node at this path
        return null;
      } else {
        throw e;
      }
    }
  }

  private Node parseOutput(NodeFactory nodeFactory, ParamList outParams,
      Set<PropertyKey> requestedProperties) throws CommandFailedException {
    ParamObjectList objectList = (ParamObjectList) outParams.getRequired("ObjectList");

    Enumeration<?> enumeration = objectList.elements();

    // An empty list means no match; when several objects come back, only the first is used.
    if (!enumeration.hasMoreElements()) {
      return null;
    }

    ParamObject object = ((ParamObject) enumeration.nextElement());

    PropertyList abProperties = object.getPropertyList();

    PropertyList properties = AbMapper.toPropertyList(requestedProperties, abProperties);

    DbNode foundNode;

    // The factory is fetched again and compared by identity. The node is built from the fetched
    // properties only when this returns the very same instance. A NullNodeFactory is a new object
    // on each call, so it never matches.
    if (nodeFactory == getNodeFactory()) {
      foundNode = (DbNode) nodeFactory.createNode(DbNode.NO_PARENT, object.getHandle(), properties);
      RequestNodeAccessor.instance.addPropertiesToCache(foundNode, requestedProperties, properties);
    } else {
      // Otherwise a plain node is made from the handle alone, without the prefetched properties.
      foundNode = DbNode.createFromHandle(requests.connection(), object.getHandle());
    }

    return foundNode;
  }

  private static class NullNodeFactory implements NodeFactory {

    public Node createNode(Node parent, Handle handle, PropertyMap properties) throws CommandFailedException {
      throw new ConnectionNotOpenException();
    }

    public Collection<PropertyKey> getRequiredKeys() {
      return Collections.emptyList();
    }

    public List<PropertyKey> getFolderPrefetchProperties() {
      return Collections.emptyList();
    }

  }
}
