package net.lorrerel.JXDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.common.Instant;

/**
 * Access to properties of a Node in the alienbrain repository.
 * <p/>
 * To set any properties use one of the <code>.set</code> method form.
 * NodeProperties does not have to be a map but if for any reason is,
 * unsetting a property will be done by setting it to null.
 * <code><i>nodeproperties</i>.set(<i>propertydefinition</i>, null);</code>
 * will remove <code><i>propertydefinition</i></code> from this object.
 */
public interface NodeProperties {

	/**
	 * A NodeProperty object that is completly empty and read-only.
	 * On setting operation an exception will rasied but on obtaining
	 * operations <code>null</code> will be returned
	 */
	NodeProperties EMPTY_PROPERTIES = new MapNodeProperties(Collections.EMPTY_MAP);

	// all gets are objects (automatically adaption depending
	//   on the type will happen).

	/**
	 * Get the value represented by <code>propertyName</code>.
	 * <p/>
	 * <code>getString</code> will use the result of <code>toString</code>
	 * for non-string values. <code>String.valueOf(...)</code> is used
	 * here.
	 * <p/>
	 * Be aware that translated global propertie and property attribute
	 * names will be handled properly. E.g. <code>get("$$KegBitfield")
	 * </code> will return the byte fields if <code>$$KegBitfields</code>
	 * is not found as property.
	 *
	 * @param propertyName The property to be found.
	 * @return The property represented by <code>propertyName</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	Object get(String propertyName) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyName</code> or return
	 * a specified default value if the property could not be found.
	 * <p/>
	 * <code>getString</code> will use the result of <code>toString</code>
	 * for non-string values. <code>String.valueOf(...)</code> is used
	 * here.
	 * <p/>
	 * Be aware that translated global propertie and property attribute
	 * names will be handled properly. E.g. <code>get("$$KegBitfield")
	 * </code> will return the byte fields if <code>$$KegBitfields</code>
	 * is not found as property.
	 *
	 * @param propertyName The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyName</code> could not be found.
	 *
	 * @return The property represented by <code>propertyName</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	Object get(String propertyName, Object defaultValue) throws CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	Object get(PropertyKey propertyDefinition) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	Object get(PropertyKey propertyDefinition, Object defaultValue) throws CommandFailedException;

	// string conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 * <p/>
	 * <code>getString</code> will use the result of <code>toString</code>
	 * for non-string values. <code>String.valueOf(...)</code> is used
	 * here.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	String getString(PropertyKey propertyDefinition) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 * <p/>
	 * <code>getString</code> will use the result of <code>toString</code>
	 * for non-string values. <code>String.valueOf(...)</code> is used
	 * here.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	String getString(PropertyKey propertyDefinition, String defaultValue) throws CommandFailedException;

	// int conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  PropertyTypeException if the property has an unexpected type
	 * @throws  CommandFailedException if an error occures
	 */
	int getInt(PropertyKey propertyDefinition) throws PropertyNotSetException, PropertyTypeException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	int getInt(PropertyKey propertyDefinition, int defaultValue) throws CommandFailedException;

	// long conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  PropertyTypeException if the property has an unexpected type
	 * @throws  CommandFailedException if an error occures
	 */
	long getLong(PropertyKey propertyDefinition) throws PropertyNotSetException, PropertyTypeException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	long getLong(PropertyKey propertyDefinition, long defaultValue) throws CommandFailedException;

	// boolean conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	boolean getBoolean(PropertyKey propertyDefinition) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	boolean getBoolean(PropertyKey propertyDefinition, boolean defaultValue) throws CommandFailedException;

	// handle conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	Handle getHandle(PropertyKey propertyDefinition) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	Handle getHandle(PropertyKey propertyDefinition, Handle defaultValue) throws CommandFailedException;

	// instant conversion

	/**
	 * Get the value represented by <code>propertyDefinition</code>.
	 *
	 * @param propertyDefinition The property to be found.
	 * @return The property represented by <code>propertyDefinition</code>
	 * @throws  PropertyNotSetException if the property is not found
	 * @throws  CommandFailedException if an error occures
	 */
	Instant getInstant(PropertyKey propertyDefinition) throws PropertyNotSetException, CommandFailedException;

	/**
	 * Get the value represented by <code>propertyDefinition</code> or
	 * return a specified default value if the property could not be found.
	 *
	 * @param propertyDefinition The property to be found.
	 * @param defaultValue The default value to be returned if
	 *            <code>propertyDefinition</code> could not be found.
	 *
	 * @return The property represented by <code>propertyDefinition</code>. If
	 *         this property could not be found the value passed by
	 *         <code>defaultValue</code> will be returned.
	 * @throws  CommandFailedException if an error occures
	 */
	Instant getInstant(PropertyKey propertyDefinition, Instant defaultValue) throws CommandFailedException;

	/**
	 * Returns a map with all custom keys of this node.
	 * <p>
	 * <em>Note:</em> The map returned will not be backed by this Node so
	 *       modifications to this map makes no modifications the underlying
	 *       property values.
	 * </p>
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	PropertyMap getAllCustom() throws CommandFailedException;

	/**
	 * Returns a map with the values of the given keys of this node.
	 * <p>
	 * <em>Note:</em> The map returned will not be backed by this Node so
	 *       modifications to this map makes no modifications the underlying
	 *       property values.
	 * </p>
	 *
	 * @param propertyDefinitions the properties that have to be in the map
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	PropertyMap getAll(Collection<PropertyKey> propertyDefinitions) throws CommandFailedException;

	/**
	 * The same result as <code>getAll()</code> but only with property values
	 *  that are already within the cache.
	 * <p>
	 * <em>Note:</em> The map returned will not be backed by this Node so
	 *       modifications to this map makes no modifications the underlying
	 *       property values.
	 * </p>
	 *
	 * @param propertyDefinitions the properties that have to be in the map
	 */
	PropertyMap getAllCached(Collection<PropertyKey> propertyDefinitions);

	/**
	 * Tests whether a value for <code>propertyName</code> is available.
	 *
	 * @param propertyName The property to test.
	 *
	 * @return <code>true</code> if the property represented by
	 *         <code>propertyName</code> could be found and if its value
	 *         is in the expected type, <code>false</code> otherwise.
	 *
	 * @throws CommandFailedException if an error occures
	 */
	boolean containsKey(PropertyKey propertyName) throws CommandFailedException;

	// no result returned here

	/**
	 * Adds the property represented by <code>name</code> with the value
	 * <code>value</code> to this Node. It replaces any existing value of
	 * the property. This is an auto-dirty operation, i.e. the property is
	 * flushed to the DB as soon as it is set.
	 *
	 * @param propertyName The identifier of the property.
	 * @param value The value of the property. <code>null</code> removes
	 *            any existing value.
	 * @throws  CommandFailedException if an error occures
	 */
	void set(PropertyKey propertyName, Object value) throws CommandFailedException;

	/**
	 * Adds the property represented by <code>name</code> with the value
	 * <code>value</code> to this Node. It replaces any existing value of
	 * the property. This is an auto-dirty operation, i.e. the property is
	 * flushed to the DB as soon as it is set.
	 *
	 * @param propertyName The identifier of the property.
	 * @param value The value of the property.
	 * @throws  CommandFailedException if an error occures
	 */
	void set(PropertyKey propertyName, int value) throws CommandFailedException;

	/**
	 * Adds the property represented by <code>name</code> with the value
	 * <code>value</code> to this Node. It replaces any existing value of
	 * the property. This is an auto-dirty operation, i.e. the property is
	 * flushed to the DB as soon as it is set.
	 *
	 * @param propertyName The identifier of the property.
	 * @param value The value of the property.
	 * @throws  CommandFailedException if an error occures
	 */
	void set(PropertyKey propertyName, long value) throws CommandFailedException;


	/**
	 * Adds all properties represented by the passed map objects with their
	 * <code>values</code> to this Node. It replaces any existing value for any
	 * property mentionend in <code>values</code>.
	 *
	 * @param values The properties to set.
	 * @throws  CommandFailedException if an error occures
	 */
	void setAll(Map<PropertyKey, ?> values) throws CommandFailedException;

	/**
	 * Adds the property represented by <code>name</code> with the value
	 * <code>value</code> to this Node. It replaces any existing value of
	 * the property. This is an auto-dirty operation, i.e. the property is
	 * flushed to the DB as soon as it is set.
	 *
	 * @param propertyName The identifier of the property.
	 * @param value The value of the property.
	 * @throws  CommandFailedException if an error occures
	 */
	void set(PropertyKey propertyName, boolean value) throws CommandFailedException;

	/**
	 * Remove the value of the passed property key.
	 *
	 * @param propertyName The name of the property.
	 * @throws  CommandFailedException if an error occures
	 */
	void remove(PropertyKey propertyName) throws CommandFailedException;

	/**
	 * Remove all values of all passed property keys.
	 *
	 * @param propertyNames The names of the properties.
	 * @throws  CommandFailedException if an error occures
	 */
	void removeAll(Collection<PropertyKey> propertyNames) throws CommandFailedException;

	/**
	 * Write the given node property back to the db
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	void flush(PropertyKey propertyName) throws CommandFailedException;

	/**
	 * Write the given node properties back to the db
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	void flushAll(Collection<PropertyKey> propertyNames) throws CommandFailedException;

	/**
	 * Add the all properties passed and their values directly to the cache.
	 *
	 * @param requestProps The properties which should be added to the cache
	 * @param props The values which should be added to the cache
	 */
	void addToCache(Collection<PropertyKey> requestProps, Map<PropertyKey, ?> props) throws CommandFailedException;

	/**
	 * Write all node properties back to the db
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	void flushAll() throws CommandFailedException;

	/**
	 * Whether the property can be retrieved with low latency.
	 *
	 */
	boolean isLowLatency(PropertyKey propertyName);

	/**
	 * Returns, if available, a InputStream on a large Property like
	 * StandardPropertyKeys.RENDITION, if this property is not available
	 * <code>null</code> is returned. The instance is not meant to get
	 * out of scope (the caller is responsible for closing).
	 *
	 * @param name The property to read
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	InputStream getInputStream(PropertyKey name) throws CommandFailedException;

	/**
	 * Returns, if available, a OutputStream on a large Property like
	 * StandardPropertyKeys.RENDITION, if this property is not available
	 * <code>null</code> is returned. The instance is not meant to get out
	 * of scope (the caller is responsible for closing).
	 *
	 * @param name The property to write
	 *
	 * @throws  CommandFailedException if an error occures
	 */
	OutputStream getOutputStream(PropertyKey name) throws CommandFailedException;

	/**
	 * Returns a <code>NodeProperties</code> instance which directly accesses the
	 * database as opposed to the original <code>NodeProperties</code> instance
	 * which may use cached values.
	 * In case of a local cache object the properties are the same, only strings
	 * are get not cached, if the property is long-valued (see <code>isLowLatency()</code>
	 * in contrast to the version of SyncNodePropertyMap which returns a unbacked
	 * map.
	 *
	 */
	NodeProperties direct();

	/** get the underlying context instance
	 *  
	 * @return the context
	 */
	public NodePropertiesContext getContext();
	
}
