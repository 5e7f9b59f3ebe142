package net.lorrerel.JXDK;

import java.net.URL;
import java.util.Map;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.common.Instant;

/**
 * A container for property values used to query and modify object properties. A property map
 * contains mappings between property keys and values. Classes implementing the PropertyMap
 * interface allow methods to retrieve information from them by calling get methods which specify
 * a key. Not all properties are associated with every type of Node.
 *
 * @see PropertyList
 */

public interface PropertyMap extends Map<PropertyKey, Object>, Cloneable {

    /** An unmodifiable PropertyMap that contains no property values. */
    PropertyMap EMPTY_MAP = PropertyList.unmodifiablePropertyMap(new PropertyList(TypeConverters.defaultConverter()));

    /**
     * Set the property value represented by the property key to the specified String.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param propVal  the new property value to associate with the specified property key
     */
    void put(PropertyKey propKey, String propVal);

    /**
     * Get a property value represented by the property key as an undecoded Cortex value.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as an appropriate variant.
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     */
    Object getObject(PropertyKey propKey) throws PropertyNotSetException;

    /**
     * Get a property value represented by the property key as an undecoded Cortex value. If
     * the PropertyKey object does not exist within the PropertyMap, the default value is
     * returned instead.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param defVal   the default value to be returned if the specified PropertyKey instance
     *                cannot be found in the PropertyMap container
     *
     * @return the property value as an appropriate variant.
     */
    Object getObject(PropertyKey propKey, Object defVal);

    /**
     * Get a property value represented by the property key as a String object.
     * If the PropertyKey object is of a different type, it is converted to
     * a String instead.
     * <p/>
     * This method is intended to deal with property values for which a string
     * provides the best representation, such as property values for user
     * names, descriptions and comments.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as a String object
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     * @exception PropertyTypeException the property value can not be converted to a String
     */
    String getString(PropertyKey propKey)
            throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get a property value represented by the property key as a String object.
     * If the PropertyKey object is of a different type, it is converted to
     * a String instead.
     * <p/>
     * This method is intended to deal with property values for which a string
     * provides the best representation, such as property values for user
     * names, descriptions and comments.
     * If the PropertyKey object does not exist within the PropertyMap, the
     * default value is returned instead.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param defVal   the default value to be returned if the specified PropertyKey instance
     *                cannot be found in the PropertyMap container.
     *
     * @return the property value as a String object
     * @exception PropertyTypeException the property value can not be converted to a String
     */
    String getString(PropertyKey propKey, String defVal);

    /**
     * Get a property value represented by the property key as an int.
     * If the PropertyKey object is of a different type, it is converted to
     * a int instead.
     * <p/>
     * This method is intended to deal with property values for which an int
     * value is the best representation.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as an int
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     * @exception PropertyTypeException the property value can not be converted to an int
     */
    int getInt(PropertyKey propKey)
            throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get a property value represented by the property key as an int.
     * If the PropertyKey object is of a different type, it is converted to
     * an int instead.
     * <p/>
     * This method is intended to deal with property values for which an int
     * value is the best representation.
     * If the PropertyKey object does not exist within the PropertyMap, the
     * default value is returned instead.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param defVal   the default value to be returned if the specified PropertyKey instance
     *                cannot be found in the PropertyMap container.
     *
     * @return the property value as an int
     * @exception PropertyTypeException the property value can not be converted to an int
     */
    int getInt(PropertyKey propKey, int defVal);

    /**
     * Set a property value represented by the property key to the specified int.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param propVal   the new property value to associate with the specified property key
     */
    void put(PropertyKey propKey, int propVal);

    /**
     * Get a property value represented by the property key as a long.
     * If the PropertyKey object is of a different type, it is converted to
     * a long instead.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as a long
     * @exception PropertyNotSetException the property key specified does not exist in the collection
     * @exception PropertyTypeException the property value can not be converted to a long
     */
    long getLong(PropertyKey propKey)
            throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get a property value represented by the property key as a long.
     * If the PropertyKey object is of a different type, it is converted to
     * a long instead.
     * If the PropertyKey object does not exist within the PropertyMap, the
     * default value is returned instead.
     *
     * @param propKey a PropertyKey object identifying the requested property
     * @param defVal   the default value to be returned if the specified PropertyKey instance
     *                cannot be found in the PropertyMap container.
     *
     * @return the property value as a long
     * @exception PropertyTypeException the property value can not be converted to a long
     */
    long getLong(PropertyKey propKey, long defVal);

    /**
     * Get the Handle form of a property value represented by the property key.
     * If the PropertyKey object is not a handle value, an error is thrown.
     * <p/>
     * Use this method to resolve info properties which reference other Cortex objects.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as a Handle object
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     * @exception PropertyTypeException the property value can not be converted to
     * a Handle object
     */
    Handle getHandle(PropertyKey propKey) throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get the Handle form of a property value represented by the property key.
     * If the PropertyKey object is not a handle value, the specified default
     * value is returned instead.
     * <p/>
     * Use this method to resolve info properties which reference other Cortex objects.
     *
     * @param propKey the PropertyKey object identifying the requested property
     * @param defVal the default value to be returned if the specified PropertyKey instance
     *               cannot be found in the PropertyMap container.
     *
     * @return the property value as a Handle object
     * @exception PropertyTypeException the property value can not be converted to
     * a Handle object
     */
    Handle getHandle(PropertyKey propKey, Handle defVal);

    /**
     * Get the Instant form of a property value represented by the property key.
     * If the PropertyKey object is not a UTC value, an error is thrown.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as an Instant
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     * @exception PropertyTypeException the property value can not be converted to an Instant
     */
    Instant getInstant(PropertyKey propKey)
            throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get the Instant form of a property value represented by the property key.
     * If the PropertyKey object is not a UTC value, the specified default
     * value is returned instead.
     *
     * @param propKey the PropertyKey object identifying the requested property
     * @param defVal the default value to be returned if the specified PropertyKey instance
     *               cannot be found in the PropertyMap container.
     *
     * @return the property value as an Instant
     * @exception PropertyTypeException the property value can not be converted to an Instant
     */
    Instant getInstant(PropertyKey propKey, Instant defVal);

    /**
     * Set a property value represented by the property key to the specified long.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * @param propVal   the new property value to associate with the specified property key
     */
    void put(PropertyKey propKey, long propVal);

    /**
     * Get a property value represented by the property key as a boolean.
     * If the PropertyKey object is of a different type, it is converted to
     * a boolean instead.  If the value is non-zero, <code>true</code> is returned.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     *
     * @return the property value as a boolean
     * @exception PropertyNotSetException the property key specified does not exist in the collection
     * @exception PropertyTypeException the property value can not be converted to a boolean
     * since it is NULL.
     */
    boolean getBoolean(PropertyKey propKey)
            throws PropertyNotSetException, PropertyTypeException;

    /**
     * Get a property value represented by the property key as a boolean.
     * If the PropertyKey object is of a different type, it is converted to
     * a boolean instead.  If the value is non-zero, <code>true</code> is returned.
     * If the PropertyKey object does not exist within the PropertyMap, the
     * default value is returned instead.
     *
     * @param propKey a PropertyKey object identifying the requested property
     * @param defVal   the default value to be returned if the specified PropertyKey instance
     *                cannot be found in the PropertyMap container.
     *
     * @return the property value as a boolean
     */
    boolean getBoolean(PropertyKey propKey, boolean defVal);

    /**
     * Set a property value represented by the property key to the specified boolean.
     *
     * @param propKey a PropertyKey object identifying the requested property
     * @param propVal the new property value to associate with the specified property key
     */
    void put(PropertyKey propKey, boolean propVal);

    /**
     * Get a property value represented by the property key as a URL object.
     *
     * @param propKey  a PropertyKey object identifying the requested property
     * 
     * @return the property value as an URL object
     * @exception PropertyNotSetException the property key specified does not exist in the
     * collection
     * @exception PropertyTypeException the property value can not be converted to a URL object
     */
    URL getURL(PropertyKey propKey) throws PropertyNotSetException, PropertyTypeException;

    /**
     * Creates a clone of the PropertyMap.
     *
     * @return A new PropertyMap instance with the same contents as
     * this PropertyMap.
     */
    PropertyMap clone();
}
