/*
 * Gathers information on requested custom property keys in one of two ways, chosen by a server
 * capability. On servers that register properties, it searches for nodes directly below the
 * project's properties folder and matches them to keys by case-insensitive name. On older servers,
 * it enumerates every property and copies its flags and description. Either way, each requested
 * key goes into the response, with null where nothing was found.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.GetPropertyInfoRequest;
import net.lorrerel.JXDK.connection.requests.GetPropertyInfoResponse;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;

import org.apache.commons.collections15.MultiMap;
import org.apache.commons.collections15.multimap.MultiHashMap;

public class AbGetPropertyInfoRequest extends GetPropertyInfoRequest {

  private static final Logger LOG =
      Logger.getLogger(AbGetPropertyInfoRequest.class.getName());

  private AbRequestFactory requests;

  public AbGetPropertyInfoRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public GetPropertyInfoResponse execute() throws CommandFailedException {
    AbGetPropertyInfoResponse response = new AbGetPropertyInfoResponse();
    // No keys asked (a node without custom properties): no information to gather.
    if (keys().isEmpty()) {
      return response;
    }

    DbNode node = requests.connection().getNodeCache().get(requests.handle());

    if (node.hasCapability(CapabilityType.ENUM_PROPERTIES_USES_REGISTRATION)) {
      Map<PropertyKey, Node> nodes = new HashMap<>();

      FolderNode baseFolder = JXDKUtilities.getProjectNode(node).getSpecialFolder(ProjectNode.FolderType.FOLDER_PROPERTIES);

      // Without the properties folder the search has no base, so the request fails outright.
      if (baseFolder == null) {
        throw new CommandFailedException("Failed to get property base folder");
      }

      baseFolder.children().updateIfNeeded();

      final MultiMap<String, PropertyKey> keysByName = new MultiHashMap<>(keys().size());
      Set<Condition> nameConditions = new HashSet<>(keys().size());


      // Each key is entered with null first, so it still reaches the response when no node
      // matches. Names are lowercased in keysByName so results match regardless of case, while the
      // search conditions use the names as given.
      for (PropertyKey key : keys()) {
        keysByName.put(key.getPropertyName().toLowerCase(), key);
        nodes.put(key, null);
        nameConditions.add(Conditions.eq(PropertyKey.NAME_DIRECT, key.getPropertyName()));
      }

      // A single search covers all names: any name may match, but only among nodes directly below
      // the base folder.
      Condition condition = Conditions.and(
          Conditions.or(nameConditions),
          Conditions.directlyBelow(baseFolder));

      // Forwarded, inherited, hidden and version matches are excluded, and order is irrelevant
      // because results are matched by name.
      @SuppressWarnings("deprecation")
      NodeCollection nodeCollection =
          RequestNodeAccessor.instance.requests(baseFolder).search().searchBelow(true)
              .condition(condition).matchForwarded(false).matchInherited(false)
              .searchHidden(false).sortOrder(SortOrder.NO_ORDER).searchVersions(false).execute()
              .collection();


      // The name keys are loaded besides the caller's prefetch keys, because the callback below
      // reads each node's name.
      Set<PropertyKey> keys = new HashSet<>(prefetchKeys());
      keys.addAll(NameAttribute.getInstance().getKeys());

      try {
        nodeCollection.resolve(keys).foreach(
            ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
              @Override
              public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                String name = NameAttribute.getInstance().get(node);
                // Keys whose names differ only in case share one entry, so one node can fill
                // several keys.
                for (PropertyKey keyForName : keysByName.get(name.toLowerCase())) {
                  // With assertions off, a second node of the same name silently replaces the
                  // first.
                  assert nodes.get(keyForName) == null : "Multiple results for " + keyForName;
                  nodes.put(keyForName, node);
                }
                return null;
              }
            });
      } catch (OperationVetoException e) {
        // never vetoed.
        throw new AssertionError(e);
      }


      // The cast assumes each found node is a PropertyNode; unmatched keys pass null.
      for (Map.Entry<PropertyKey, Node> entry : nodes.entrySet()) {
        response.addNode(entry.getKey(), (PropertyNode) entry.getValue());
      }
    } else {
      // older servers: enumerate all properties and pick the requested ones
      Map<String, NodeProperties> allProps = enumPropertiesOldServer(node);

      for (PropertyKey key : keys()) {
        // Lookup here is by exact name, so unlike the search branch it is case-sensitive; an
        // unknown name gives null.
        NodeProperties properties = allProps.get(key.getPropertyName());
        response.addProperties(key, properties);
      }
    }

    return response;
  }


  /**
   * Builds one property map per server-side property, keyed by exact name, with only the flags and
   * description set; a later duplicate name overwrites an earlier one.
   */
  private Map<String, NodeProperties> enumPropertiesOldServer(DbNode node) throws CommandFailedException {
    Map<String, NodeProperties> result = new HashMap<>();

    ParamList outParams = node.runCommand(null, "EnumProperties", new ParamList());

    ParamObjectList props = (ParamObjectList) outParams.getRequired("ObjectList");

    for(int i = 0; i < props.length(); i++) {
      PropertyList prop = props.get(i).getPropertyList();

      String propName = prop.getString(PropertyKey.NAME_DIRECT);
      int propFlags = prop.getInt(PropertyKey.FLAGS_DIRECT);
      String propDescr = prop.getString(PropertyKey.DESCRIPTION_DIRECT);

      Map<PropertyKey, Object> nodePropsMap = new HashMap<>();
      // Flags are stored as an Integer, which GetPropertyInfoCommand reads with getInt.
      nodePropsMap.put(PROP_FLAGS, convertFlags(propFlags));
      nodePropsMap.put(PROP_COMMENT, propDescr);

      NodeProperties propList = JXDKUtilities.properties(Collections.unmodifiableMap(nodePropsMap));

      result.put(propName, propList);
    }
    return result;
  }


  /**
   * Only two bits of the old flag word are kept: 0x0202 makes readOnly and streamedProperty both
   * true, while 0x0004 makes both false; the parent's getPropertyFlags builds the new value from
   * them.
   */
  private int convertFlags(int propFlags) {
    final int OLD_PROPFLAG_READONLY = 0x02;
    final int OLD_PROPFLAG_STREAMED_PROPERTY = 0x0200;
    boolean readOnly = (propFlags & OLD_PROPFLAG_READONLY) != 0;
    boolean streamedProperty = (propFlags & OLD_PROPFLAG_STREAMED_PROPERTY) != 0;
    return getPropertyFlags(readOnly, streamedProperty);
  }

}
