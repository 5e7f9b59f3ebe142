/*
 * Registers typed properties on the cached project node in two passes against the server's
 * property info. The first lookup finds which keys already exist; missing keys are created by
 * writing empty values through the node, and the lookup is repeated. Every key's info is then
 * given a numeric usage type and written once with its type's default value, which locks the
 * registration.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.RegisterPropertiesCommand;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesResponse;
import net.lorrerel.common.MapBuilder;

public class AbRegisterPropertiesRequest extends RegisterPropertiesRequest {
    private static final Logger LOG = Logger.getLogger(AbRegisterPropertiesRequest.class.getName());
    /**
     * Key of the per-property usage type that each registered property receives.
     */
    private static final PropertyKey PROPERTY_TYPE = PropertyKey.get("NxNServer_PropUsageType", 0);
    /**
     * Numeric usage-type ids the server expects for each supported property type; a type absent
     * here cannot be registered.
     */
    private static final Map<RegisterPropertiesCommand.Type<?>, Integer> SERVER_TYPE_ID = new MapBuilder<RegisterPropertiesCommand.Type<?>, Integer>().
            put(RegisterPropertiesCommand.PROPERTYTYPE_BOOLEAN, 1).
            put(RegisterPropertiesCommand.PROPERTYTYPE_INT, 2).
            put(RegisterPropertiesCommand.PROPERTYTYPE_DATETIME, 6).
            put(RegisterPropertiesCommand.PROPERTYTYPE_STRING, 11).
            create();
    private AbRequestFactory requests;
    public AbRegisterPropertiesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }
    public RegisterPropertiesResponse execute() throws CommandFailedException {
        // @NOTE not guaranteed to behave like the NiXn command. For instance, nodes() is ignored.
        ProjectNode node = (ProjectNode)AbRequestUtilities.getNodeFromNodeCache(requests);
        Map<PropertyKey, NodeProperties> result = requests.getPropertyInfo().keys(propertyMap().keySet()).execute().propertiesMap();
        for (PropertyKey key : propertyMap().keySet()) {
            NodeProperties property = result.get(key);
            if (property != null) LOG.log(Level.FINE, "property already registered " + key.getPropertyName()); // warn, property already registered or a non existing node, we solve that later
        }
        Map<PropertyKey, String> keysMap = new HashMap<PropertyKey, String>();
        // Only keys the first lookup did not return get an empty placeholder, so values of already
        // registered keys are not overwritten.
        for (PropertyKey key : propertyMap().keySet()) if (result.get(key) == null) keysMap.put(key, "");
        if (!keysMap.isEmpty()) {
            node.properties().setAll(keysMap);
            // Looked up again because the first result has no entries for keys just created;
            // skipped when every key already existed.
            result = requests.getPropertyInfo().keys(propertyMap().keySet()).execute().propertiesMap();
        }
        // A key still missing at this point aborts with AssertionError, but keys handled earlier
        // in the loop stay registered.
        for (PropertyKey key : propertyMap().keySet()) {
            NodeProperties property = result.get(key);
            if (property != null) {
                RegisterPropertiesCommand.Type<?> type = propertyMap().get(key);
                property.set(PROPERTY_TYPE, getServerId(type)); // set this always so if locked then it matches, if not then next set locks it properly
                LOG.log(Level.FINE, "registered property " + key.getPropertyName());
                property.set(key, type.getDefaultValue()); // set with default values
                LOG.log(Level.FINE, "registered property " + key.getPropertyName() + " set once, so registration for it is now locked");
            } else throw new AssertionError("property not registered, node not found, path=" + key.getPropertyName());
        }
        return new AbRegisterPropertiesResponse();
    }

    /**
     * For example PROPERTYTYPE_INT yields 2; if a type has no mapping and assertions are off,
     * unboxing the null result throws NullPointerException.
     */
    private static int getServerId(final RegisterPropertiesCommand.Type<?> type) {
        Integer result = SERVER_TYPE_ID.get(type);
        assert result != null : "Missing mapping for type " + type;
        return result;
    }
}
