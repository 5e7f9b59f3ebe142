/*
 * Implements the typed NodeProperties accessors on top of two subclass hooks, getProperties and
 * setProperties, plus a TypeConverter. Each typed read fetches one key through getProperty and
 * converts the raw value with the converter. Each write packs its values into a PropertyList and
 * passes it to setProperties in a single call, and removals take the same path. The cache methods
 * do nothing beyond null checks. The class holds no state of its own.
 */
package net.lorrerel.JXDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.common.Instant;

/**
 * Maps property {@link PropertyKey}s to untyped primitives (number,
 * boolean, object, or handle).
 */
public abstract class AbstractNodeProperties implements NodeProperties {

	protected abstract Map<PropertyKey, Object> getProperties(Collection<PropertyKey> propertyKeys) throws CommandFailedException;

	protected abstract void setProperties(Map<PropertyKey, ?> properties) throws CommandFailedException;

	protected Map<PropertyKey, Object> getCachedProperties(Collection<PropertyKey> propSet) {
		// The base reads from PropertyCache.EMPTY_CACHE. getAllCached therefore returns only what
		// that cache yields, unless a subclass overrides this.
		return PropertyCache.EMPTY_CACHE.getAll(propSet);
	}

	public Object get(String propertyKey) throws CommandFailedException {
		// Both string overloads resolve the name through PropertyKey.get with the same second
		// argument, 17, and then reuse the PropertyKey overloads.
		return this.get(PropertyKey.get(propertyKey, 17));
	}

	public Object get(String propertyKey, Object defaultValue) throws CommandFailedException {
		return this.get(PropertyKey.get(propertyKey, 17), defaultValue);
	}

	public Object get(PropertyKey propertyKey) throws CommandFailedException {
		// The overloads without a default pass the key and the raw value to the converter. The
		// defaulted getString, getInt, getLong, getBoolean, getHandle and getInstant overloads
		// pass only the value and the default.
		return typeConverter().toObject(propertyKey, getProperty(propertyKey));
	}

	public Object get(PropertyKey key, Object defaultValue) throws CommandFailedException {
		return typeConverter().toObject(key, getProperty(key), defaultValue);
	}

	public String getString(PropertyKey propertyKey) throws CommandFailedException {
		return typeConverter().toString(propertyKey, getProperty(propertyKey));
	}

	public String getString(PropertyKey propertyKey, String defaultValue) throws CommandFailedException {
		return typeConverter().toString(getProperty(propertyKey), defaultValue);
	}

	//Integer and Long
	public int getInt(PropertyKey propertyKey) throws PropertyTypeException, CommandFailedException {
		return typeConverter().toInt(propertyKey, getProperty(propertyKey));
	}

	public int getInt(PropertyKey propertyKey, int defaultValue) throws CommandFailedException {
		return typeConverter().toInt(getProperty(propertyKey), defaultValue);
	}

	public long getLong(PropertyKey propertyKey) throws PropertyTypeException, CommandFailedException {
		return typeConverter().toLong(propertyKey, getProperty(propertyKey));
	}

	public long getLong(PropertyKey propertyKey, long defaultValue) throws CommandFailedException {
		return typeConverter().toLong(getProperty(propertyKey), defaultValue);
	}

	public boolean getBoolean(PropertyKey propertyKey) throws CommandFailedException {
		return typeConverter().toBoolean(propertyKey, getProperty(propertyKey));
	}

	public boolean getBoolean(PropertyKey propertyKey, boolean defaultValue) throws CommandFailedException {
		return typeConverter().toBoolean(getProperty(propertyKey), defaultValue);
	}

	public Handle getHandle(PropertyKey propertyKey) throws CommandFailedException {
		return typeConverter().toHandle(propertyKey, getProperty(propertyKey));
	}

	public Handle getHandle(PropertyKey propertyKey, Handle defaultValue) throws CommandFailedException {
		return typeConverter().toHandle(getProperty(propertyKey), defaultValue);
	}

	/**
	 * Return an Instant.
	 *
	 */
	public Instant getInstant(PropertyKey propertyKey) throws CommandFailedException {
		return typeConverter().toInstant(propertyKey, getProperty(propertyKey));
	}

	/**
	 * Return an Instant, falling back to the given default value.
	 */
	public Instant getInstant(PropertyKey propertyKey, Instant defaultValue) throws CommandFailedException {
		return typeConverter().toInstant(getProperty(propertyKey), defaultValue);
	}

	/**
	 * Returns an unmodifiable map containing the requested properties.
	 */
	public PropertyMap getAll(Collection<PropertyKey> properties) throws CommandFailedException {
		// An empty key collection returns EMPTY_MAP without calling getProperties.
		if(properties.isEmpty()) {
			return PropertyMap.EMPTY_MAP;
		}
		// The fetched map is made unmodifiable and wrapped together with the current converter.
		return PropertyList.wrap(Collections.unmodifiableMap(getProperties(properties)), getTypeConverter());
	}

	/**
	 * Returns only the cached values.
	 */
	public PropertyMap getAllCached(Collection<PropertyKey> keys) {
		// getAll has no explicit null check; calling isEmpty on a null collection there throws
		// NullPointerException anyway.
		if (keys == null) {
			throw new NullPointerException("keys");
		}
		if (keys.isEmpty()) {
			return PropertyMap.EMPTY_MAP;
		}
		return PropertyList.wrap(Collections.unmodifiableMap(getCachedProperties(keys)), getTypeConverter());
	}

	public boolean containsKey(PropertyKey propertyKey) throws CommandFailedException {
		// A key counts as present when get with a null default returns non-null. Each call costs
		// one getProperties fetch.
		return get(propertyKey, null) != null;
	}

	/**
	 * Sets all given properties.
	 */
	public void setAll(Map<PropertyKey, ?> propertiesToSet) throws CommandFailedException {
		// An empty map returns without calling setProperties.
		if(propertiesToSet.isEmpty()) {
			return;
		}

		// The list is sized to the map, so all entries reach setProperties in a single call.
		PropertyList list = new PropertyList(propertiesToSet.size(), getTypeConverter());
		list.putAll(propertiesToSet);
		setProperties(list);
	}

	public void set(PropertyKey propertyKey, Object propertyValue) throws CommandFailedException {
		PropertyList list = new PropertyList(1, getTypeConverter());
		list.put(propertyKey, propertyValue);
		setProperties(list);
	}

	public void set(PropertyKey propertyKey, int propertyValue) throws CommandFailedException {
		PropertyList list = new PropertyList(1, getTypeConverter());
		list.put(propertyKey, propertyValue);
		setProperties(list);
	}

	public void set(PropertyKey propertyKey, long propertyValue) throws CommandFailedException {
		PropertyList list = new PropertyList(1, getTypeConverter());
		list.put(propertyKey, propertyValue);
		setProperties(list);
	}

	public void set(PropertyKey propertyKey, boolean propertyValue) throws CommandFailedException {
		PropertyList list = new PropertyList(1, getTypeConverter());
		list.put(propertyKey, propertyValue);
		setProperties(list);
	}

	public void remove(PropertyKey propertyKey) throws CommandFailedException {
		PropertyList list = new PropertyList(1, getTypeConverter());
		// Removal uses the same setProperties hook as writes, with a list that holds only the key,
		// added via putKey.
		list.putKey(propertyKey);
		setProperties(list);
	}

	public void removeAll(Collection<PropertyKey> propertyKeys) throws CommandFailedException {
		// There is no empty-input shortcut here, unlike setAll. An empty collection still reaches
		// setProperties, with an empty list.
		PropertyList list = new PropertyList(propertyKeys.size(), getTypeConverter());
		list.putAllKeys(propertyKeys);
		setProperties(list);
	}

	protected Object getProperty(PropertyKey propertyKey) throws CommandFailedException {
		Collection<PropertyKey> keys = Collections.singletonList(propertyKey);
		// Each read is one getProperties call with a one-element list. A key missing from the
		// returned map yields null, which is then passed to the converter.
		return getProperties(keys).get(propertyKey);
	}


	/*Cache Stuff*/
	public void flush(PropertyKey key) throws CommandFailedException {
		// flush and flushAll only reject null keys. The base has no cache, so there is nothing to
		// drop.
		if (key == null) throw new NullPointerException();
	}

	public void flushAll(Collection<PropertyKey> collection) throws CommandFailedException {
		for (PropertyKey p : collection) { if(p == null) throw new NullPointerException(); }
	}

	public void flushAll() throws CommandFailedException {}
	public void addToCache(Collection<PropertyKey> keys, Map<PropertyKey, ?> values) throws CommandFailedException {}
	public abstract boolean isLowLatency(PropertyKey pk);

	public InputStream getInputStream(PropertyKey key) throws CommandFailedException {
		// Stream access throws unconditionally in the base class.
		throw new UnsupportedOperationException();
	}

	public OutputStream getOutputStream(PropertyKey key) throws CommandFailedException {
		throw new UnsupportedOperationException();
	}


	public NodeProperties direct() {
		// Returns this because base reads already go straight to getProperties.
		return this;
	}

	public NodePropertiesContext getContext() {
		return null;
	}


	private TypeConverter typeConverter() throws CommandFailedException {
		TypeConverter typeConverter = getTypeConverter();
		// A missing converter is reported as ConnectionNotOpenException. typeConverter() is
		// evaluated before the getProperty argument, so no property is fetched in that case.
		if (typeConverter == null) {
			throw new ConnectionNotOpenException();
		}
		return typeConverter;
	}

	protected abstract TypeConverter getTypeConverter();
}
