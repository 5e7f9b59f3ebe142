/*
 * Implements PropertyMap as a map from PropertyKey to stored values plus a TypeConverter that
 * turns those values into strings, numbers, handles, instants, booleans and URLs when they are
 * read. The one-argument getters declare PropertyNotSetException and PropertyTypeException, while
 * the two-argument getters take a default instead. The backing map is a new HashMap, a copy, or,
 * through wrap, a caller's map, in which case writes reach that map. Null keys are rejected on
 * single-key writes, containsKey and remove, but not on get or putAll.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

public class PropertyList implements PropertyMap, Cloneable {
    /**
     * The public constructors default to TypeConverters.abConverter(), whereas copy and wrap of a
     * plain Map default to TypeConverters.defaultConverter().
     */
    public PropertyList() {
        this(new HashMap<PropertyKey, Object>(), TypeConverters.abConverter());
    }
    
    public PropertyList(TypeConverter converter) {
        this(new HashMap<PropertyKey, Object>(), converter);
    }
    
    public PropertyList(int initialCapacity) {
        this(new HashMap<PropertyKey, Object>(initialCapacity), TypeConverters.abConverter());
    }
    
    public PropertyList(int initialCapacity, TypeConverter converter) {
        this(new HashMap<PropertyKey, Object>(initialCapacity), converter);
    }
    
    /**
     * Every constructor and factory ends here. Neither argument may be null, and the map is stored
     * as given, not copied.
     */
    private PropertyList(Map<PropertyKey, Object> keyValueMap, TypeConverter converter) {
        if (keyValueMap == null) {
            throw new NullPointerException("keyValueMap");
        }
        if (converter == null) {
            throw new NullPointerException("converter");
        }
        propMap = keyValueMap;
        this.converter = converter;
    }

    /**
     * Makes a shallow copy: a new HashMap that shares the value objects and the original's
     * converter, so later puts on either list stay separate.
     */
    public static PropertyList copy(PropertyList original) {
        final Map<PropertyKey, Object> copy = new HashMap<PropertyKey, Object>(original);
        return new PropertyList(copy, original.getTypeConverter());
    }
    
    /**
     * Uses the original list itself as the backing map, so every read and write goes through it;
     * only the converter is captured now.
     */
    public static PropertyList wrap(PropertyList original) {
        return new PropertyList(original, original.getTypeConverter());
    }
    
    public static PropertyList copy(Map<PropertyKey, ?> original) {
        final Map<PropertyKey, Object> copy = new HashMap<PropertyKey, Object>(original);
        return new PropertyList(copy, TypeConverters.defaultConverter());
    }
    
    public static PropertyList copy(Map<PropertyKey, ?> original, TypeConverter converter) {
        final Map<PropertyKey, Object> copy = new HashMap<PropertyKey, Object>(original);
        return new PropertyList(copy, converter);
    }
    
    public static PropertyList wrap(Map<PropertyKey, Object> map) {
        return new PropertyList(map, TypeConverters.defaultConverter());
    }
    
    public static PropertyList wrap(Map<PropertyKey, Object> map, TypeConverter converter) {
        return new PropertyList(map, converter);
    }

    /**
     * The view rejects writes through the unmodifiable map, while later changes to the source list
     * still show through it.
     */
    public static PropertyList unmodifiablePropertyMap(PropertyList propertyMap) {
        Map<PropertyKey, Object> map = Collections.unmodifiableMap(propertyMap.getMap());
        return new PropertyList(map, propertyMap.converter);
    }

    private static void checkNull(Object key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
    }
    
    /**
     * Stores the key with a null value, so containsKey reports true while get returns null.
     */
    public void putKey(PropertyKey key) {
        checkNull(key);
        getMap().put(key, null);
    }

    public void put(PropertyKey key, String value) {
        checkNull(key);
        getMap().put(key, value);
    }
    
    public void putAllKeys(Collection<PropertyKey> keys) {
        for (PropertyKey key : keys) {
            putKey(key);
        }
    }
    
    /**
     * Reads go through get, so a key added by putKey and an absent key both hand the converter
     * null.
     */
    public Object getObject(PropertyKey key) throws PropertyNotSetException {
        return getTypeConverter().toObject(key, get(key));
    }
    public Object getObject(PropertyKey key, Object defaultValue) {
        return getTypeConverter().toObject(key, get(key), defaultValue);
    }
    
    public String getString(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toString(key, get(key));
    }

    public String getString(PropertyKey key, String defaultValue) {
        return getTypeConverter().toString(get(key), defaultValue);
    }

    public int getInt(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toInt(key, get(key));
    }
    
    public int getInt(PropertyKey key, int defaultValue) {
        return getTypeConverter().toInt(get(key), defaultValue);
    }
    
    /**
     * The int, long and boolean puts box their value and go through put(PropertyKey, Object), so
     * they share its null-key check.
     */
    public void put(PropertyKey key, int value) { 
        put(key, Integer.valueOf(value));
    }

    public long getLong(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toLong(key, get(key));
    }
    
    public long getLong(PropertyKey key, long defaultValue) {
        return getTypeConverter().toLong(get(key), defaultValue);
    }

    public Handle getHandle(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toHandle(key, get(key));
    }

    public Handle getHandle(PropertyKey key, Handle defaultValue) {
        return getTypeConverter().toHandle(get(key), defaultValue);
    }

    public Instant getInstant(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toInstant(key, get(key));
    }
    
    public Instant getInstant(PropertyKey key, Instant defaultValue) {
        return getTypeConverter().toInstant(get(key), defaultValue);
    }
    
    public void put(PropertyKey key, long value) {
        put(key, Long.valueOf(value));
    }
    
    public boolean getBoolean(PropertyKey key)
        throws PropertyNotSetException,
               PropertyTypeException
    {
        return getTypeConverter().toBoolean(key, get(key));
    }
    
    public boolean getBoolean(PropertyKey key, boolean defaultValue) {
        return getTypeConverter().toBoolean(get(key), defaultValue);
    }
    
    public void put(PropertyKey key, boolean value) {
        put(key, Boolean.valueOf(value));
    }
    
    public URL getURL(PropertyKey key) 
        throws PropertyNotSetException, 
               PropertyTypeException
    {
        return getTypeConverter().toURL(key, get(key));
    }
    
    public String toString() {
        return new ToStringHelper(this)
            .append("converter", getTypeConverter().getClass().getName()) //$NON-NLS-1$
            .append("propMap", getMap()) //$NON-NLS-1$
            .toString();
    }

    private Map<PropertyKey, Object> getMap() {
        return propMap;
    }
    
    /**
     * Unlike containsKey and remove, this passes a null key on to the backing map unchecked.
     */
    public Object get(Object key) {
        return getMap().get(key);
    }
    
    public Object put(PropertyKey key, Object value) {
        checkNull(key);
        return getMap().put(key, value);
    }
    
    public boolean containsKey(Object key) {
        checkNull(key);
        return getMap().containsKey(key);
    }
    
    public Set<PropertyKey> keySet() {
        return getMap().keySet();
    }
    
    public int size() {
        return getMap().size();
    }
    
    public boolean containsValue(Object value) {
        return getMap().containsValue(value);
    }
    
    public Object remove(Object key) {
        checkNull(key);
        return getMap().remove(key);
    }
    
    /**
     * Also skips the null-key check, so a source holding a null key reaches the backing map.
     */
    public void putAll(Map<? extends PropertyKey, ?> t) {
        getMap().putAll(t);
    }

    public Collection<Object> values() {
        return getMap().values();
    }

    public Set<Map.Entry<PropertyKey, Object>> entrySet() {
        return getMap().entrySet();
    }

    public boolean isEmpty() {
        return getMap().isEmpty();
    }

    public void clear() {
        getMap().clear();
    }
    
    /**
     * Hashing and equality use only the entries, not the converter, so lists with different
     * converters but the same entries are equal.
     */
    public int hashCode() {
        return getMap().hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact class, so a subclass or another PropertyMap with identical entries is
        // never equal.
        if (o.getClass() == PropertyList.class) {
            return getMap().equals(((PropertyList)o).getMap());
        } else {
            return false;
        }
    }
    
    /**
     * super.clone copies both the converter and map references, so the map is replaced with a new
     * HashMap to stop the clone sharing entries. A wrapped or unmodifiable source therefore gives
     * a plain, writable map in the clone.
     */
    public PropertyList clone() {
        try {
            PropertyList result = (PropertyList)super.clone();
            result.propMap = new HashMap<PropertyKey, Object>(propMap);
            return result;
        } catch (CloneNotSupportedException ex) {
            // Unreachable, because the class implements Cloneable.
            throw new AssertionError(ex);
        }
    }

    private TypeConverter getTypeConverter() {
        return converter;
    }
    
    private final TypeConverter converter;
    /**
     * Left non-final because clone reassigns it.
     */
    private Map<PropertyKey, Object> propMap;
}
