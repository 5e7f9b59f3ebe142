package net.lorrerel.JXDK.connection;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * List of named parameters. Several parameters with the
 * same name can be stored in the ParamList.
 * 
 */
public class ParamList {
  
    /**
     * Parses string values into handles and times for getHandle and getTime.
     */
    private final TypeConverter converter;
    /**
     * Maps each name to its values in insertion order. Lists are never empty: set() creates them
     * with one element and nothing removes values.
     */
    private final Map<String, List<Object>> propMap;

    /**
     * Defaults to capacity 16 and TypeConverters.abConverter().
     */
    public ParamList() {
        this(16);
    }

    public ParamList(TypeConverter converter) {
        this(16, converter);
    }

    public ParamList(int initialCapacity) {
        this(initialCapacity, TypeConverters.abConverter());
    }

    /**
     * A negative capacity or a null converter is rejected immediately, not at first use.
     */
    public ParamList(int initialCapacity, TypeConverter converter) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("initialCapacity < 0");
        }
        if (converter == null) {
            throw new IllegalArgumentException("converter == null");
        }
        this.propMap = new HashMap<String, List<Object>>(initialCapacity);
        this.converter = converter;
    }


    /**
     * Adds several params under the same key.
     *
     * @param name Parameter key
     * @param params List of values
     *
     * @return this
     */
    public ParamList addAll(@NonNls String name, Collection<?> params) {
        // Each element goes through add(), so a null element throws NullPointerException. Elements
        // added before it stay in the list.
        for (Object param : params) {
            add(name, param);
        }
        return this;
    }

    /**
     * Adds the handles of several nodes under the same key.
     *
     * @param name Parameter key
     * @param nodes Nodes whose handles are added
     *
     * @return this
     */
    public ParamList addAllNodes(@NonNls String name,
                            Collection<? extends DbNode> nodes) {
        for (DbNode node : nodes) {
            // Stores the node's handle, not the node itself.
            add(name, node.getHandle());
        }
        return this;
    }

    /**
     * Adds several params under the same keys. 
     *
     * @param params
     *
     * @return this
     */
    public ParamList addAll(ParamList params) {
        // Values from params are appended after any values already stored under the same key.
        for (String key : params.propMap.keySet()) {
            int count = params.getCount(key);
            for (int i = 0; i < count; i++)
                this.add(key, params.get(key, i));
        }
        return this;
    }
    
    /**
     * Adds an additional parameter under the same key.
     *
     * @param name Parameter key
     * @param val Parameter value
     *
     * @return this
     */
    public ParamList add(@NonNls String name, Object val) {
        // Nulls are rejected so that get() can use null to mean absent.
        if(name == null || val == null) {
            throw new NullPointerException();
        }
        List<Object> v = propMap.get(name);
        // The first value for a name creates its list through set().
        if (v == null) {
            set(name, val);
        } else {
            v.add(val);
        }
        return this;
    }

    public ParamList add(@NonNls String name, boolean val) {
        return add(name, Boolean.valueOf(val));
    }

    public ParamList add(@NonNls String name, int val) {
        return add(name, Integer.valueOf(val));
    }

    public ParamList add(@NonNls String name, long val) {
        return add(name, Long.valueOf(val));
    }

    /**
     * Check if an entry with the specified name exists in params.
     *
     * @param name Parameter key
     *
     * @return Does key exist?
     */
    public boolean containsKey(@NonNls String name)
    {
      return propMap.containsKey(name);
    }

    /**
     * Sets all params.
     *
     * @param params List of parameters. All entries in this list are
     *            adopted.
     *
     * @return this
     */
    public ParamList set(ParamList params) {
        // Everything is cleared before copying. If params is this list, the result is empty.
        propMap.clear();
        return addAll(params);
    }

    /**
     * Sets a parameter, removing all parameters with the same name.
     *
     * @param name Parameter key
     * @param val Parameter value
     *
     * @return this
     */
    public ParamList set(@NonNls String name, Object val) {
        if(name == null || val == null) {
            throw new NullPointerException();
        }
        // Any existing values under the name are replaced by a new one-element list.
        List<Object> v = new ArrayList<Object>(1);
        v.add(val);
        propMap.put(name, v);
        return this;
    }

    public ParamList set(@NonNls String name, boolean val) {
        return set(name, Boolean.valueOf(val));
    }

    public ParamList set(@NonNls String name, int val) {
        return set(name, Integer.valueOf(val));
    }

    public ParamList set(@NonNls String name, long val) {
        return set(name, Long.valueOf(val));
    }

    /**
     * Get length of List.
     *
     * @return Number of params
     */
    public int length() {
        // Counts values, not names: a name with three values counts 3.
        int count = 0;
        for (String key : propMap.keySet()) {
            count += getCount(key);
        }
        return count;
    }

    /**
     * Get value of parameter.
     *
     * @param name Key of parameter
     * @param i Valueindex of parameter
     *
     * @return value of the parameter, or <code>null</code> if not present
     */
    public Object get(@NonNls String name, int i) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        List<Object> v = propMap.get(name);
        // An index past the end, or a missing name, yields null. A negative index throws from
        // List.get.
        if(v != null && i < v.size()) {
            return v.get(i);
        }
        else {
            return null;
        }
    }

    /**
     * Gets a list of parameters with identical names.
     *
     * @param name Key of parameter
     *
     * @return Value of parameters
     */
    public List<Object> getAll(@NonNls String name) {
        List<Object> all = propMap.get(name);
        // The returned list is read-only but still backed by the live list, so later add() calls
        // show through it.
        return all == null ? Collections.emptyList() : Collections.unmodifiableList(all);
    }

    /**
     * Gets the parameter to a list of node references.
     *
     * @param connection the connection to be used for JXDK operations.
     * @param name Key of parameter
     *
     * @return Value of parameter as a list of node references.
     *
     * @throws CommandFailedException If the actual parameter does not
     *             correspond to the specified type.
     */
    public List<DbNode> getAllNodes(ProjectConnection connection, @NonNls String name)
        throws CommandFailedException {
      return DbNode.createFromHandle(connection, getAllHandles(name), false);
    }

    /**
     * Gets the parameter to a list of node references.
     *
     * @param connection the connection to be used for JXDK operations.
     * @param name The key of the parameter.
     * @param invalidHandlesAllowed Specifies if the JXDK Handle could be invalid.
     * @return The value of parameter as a list of node references.
     *
     * @throws CommandFailedException If the actual parameter does not
     *             correspond to the specified type.
     */
    public List<DbNode> getAllNodes(ProjectConnection connection, @NonNls String name,
                       boolean invalidHandlesAllowed)
        throws CommandFailedException {
      return DbNode.createFromHandle(connection, getAllHandles(name), invalidHandlesAllowed);
    }
    
    /**
     * Gets the parameter under key <code>name</code> to a list of handles.
     *
     * @param name Key of parameter
     *
     * @return Value of parameter as a list of handles.
     *
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public List<Handle> getAllHandles(@NonNls String name)
        throws MalformedDataException {
        // Stops at the first value that is neither a Handle nor a String. Strings go through the
        // converter, which throws AssertionError with the default converter.
        int count = getCount(name);
        if (count == 0)
            return Collections.emptyList();
        List<Handle> handles = new ArrayList<Handle>(count);
        for (int i = 0; i < count; i++) {
            handles.add(getHandle(name, i));
        }
        return handles;
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * or raises exception.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return the requested parameter
     *
     * @throws RequiredParameterMissingException If the named parameter is
     *            missing.
     */
    public Object getRequired(@NonNls String name, int i)
        throws RequiredParameterMissingException {
        Object val = get(name, i);
        // Absence is reported as RequiredParameterMissingException, which these getters declare as
        // a MalformedDataException.
        if (val == null) {
            throw new RequiredParameterMissingException(name, i);
        }
        return val;
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a file or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public PlatformFile getFile(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        if(o instanceof PlatformFile)
            return (PlatformFile)o;
        else if(o instanceof String)
            return PlatformManager.fileFromServerPath((String)o);
        throw new ParameterTypeException(name, i, "file");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a handle or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public Handle getHandle(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        if(o instanceof Handle)
            return (Handle)o;
        else if(o instanceof String)
            return getTypeConverter().parseHandle(o);
        throw new ParameterTypeException(name, i, "handle");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a URL or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public URL getURL(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        // Only URL objects are accepted; URL text is not parsed.
        if(o instanceof URL)
            return (URL)o;
        throw new ParameterTypeException(name, i, "URL");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a string or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     * correspond to the specified type.
     */
    public String getString(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        if(o instanceof String)
            return (String) o;
        throw new ParameterTypeException(name, i, "string");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a boolean or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     * correspond to the specified type.
     */
    public boolean getBoolean(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        // String values may be "0"/"1" as well as "false"/"true".
        if (o instanceof String) {
            // Case-sensitive: "TRUE" or "1 " is a value error, not a type error.
            if (o.equals("0"))
                return false;
            else if (o.equals("1"))
                return true;
            else if (o.equals("false"))
                return false;
            else if (o.equals("true"))
                return true;
            else
                throw new ParameterValueException(name, i, o.toString());
        }
        else if (o instanceof Boolean)
            return ((Boolean)o).booleanValue();
        else
            throw new ParameterTypeException(name, i, "boolean");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as an integer or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     * correspond to the specified type.
     */
    public int getInt(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        // An Integer or its decimal text is accepted. A Long is rejected even if it fits in an
        // int.
        if(o instanceof String) {
            try {
                return Integer.parseInt((String)o);
            }
            catch(NumberFormatException ex) {
                throw new ParameterTypeException(
                    name, i, "integer", ex);
            }
        }
        else if(o instanceof Integer)
            return ((Integer)o).intValue();
        else
            throw new ParameterTypeException(name, i, "integer");
    }

    /**
     * Gets the <code>i</code>th parameter under key <code>name</code>
     * as a long or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     * @param i Valueindex of parameter
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public long getLong(@NonNls String name, int i)
        throws MalformedDataException {
        Object o = getRequired(name, i);
        // A Long or its decimal text is accepted. An Integer is rejected.
        if(o instanceof String) {
            try {
                return Long.parseLong((String)o);
            }
            catch(NumberFormatException ex) {
                throw new ParameterTypeException(
                    name, i, "long", ex);
            }
        }
        else if(o instanceof Long)
            return ((Long)o).longValue();
        else
            throw new ParameterTypeException(name, i, "long");
    }

    /**
     * Gets the parameter under key <code>name</code>.
     *
     * @param name Parameter key
     *
     * @return The requested parameter, or <code>null</code> if not present
     */
    public Object get(@NonNls String name) {
        return get(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * or raises exception.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     *
     * @throws RequiredParameterMissingException If the named parameter is
     *             missing in params.
     */
    public Object getRequired(@NonNls String name)
        throws RequiredParameterMissingException {
        return getRequired(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a string or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not correspond to
     *             the specified type. Use get(String name) in this case.
     */
    public String getString(@NonNls String name)
        throws MalformedDataException {
        return getString(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a file or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public PlatformFile getFile(@NonNls String name)
        throws MalformedDataException {
        return getFile(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a handle or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public Handle getHandle(@NonNls String name)
        throws MalformedDataException {
        return getHandle(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a URL or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public URL getURL(@NonNls String name)
        throws MalformedDataException {
        return getURL(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a boolean or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public boolean getBoolean(@NonNls String name)
        throws MalformedDataException {
        return getBoolean(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as an integer or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public int getInt(@NonNls String name)
        throws MalformedDataException {
        return getInt(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a long or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public long getLong(@NonNls String name)
        throws MalformedDataException {
        return getLong(name, 0);
    }

    /**
     * Gets the parameter under key <code>name</code>
     * as a time or raises an exception if the parameter is not set.
     *
     * @param name Parameter key
     *
     * @return The requested parameter
     * @throws MalformedDataException If the actual parameter does not
     *             correspond to the specified type.
     */
    public Instant getTime(@NonNls String name)
        throws MalformedDataException {
        try {
            // The value must be a tick count in Long or String form; the converter turns it into
            // an Instant.
            return getTypeConverter().parseInstant(getLong(name));
        }
        catch (IllegalArgumentException e) {
            throw new ParameterTypeException(name, 0, "time", e);
        }
    }

    /**
     * Get amount of parameter values for one key.
     *
     * @param name Parameter key
     *
     * @return Number of elements with same key
     */
    public int getCount(@NonNls String name) {
        if(name == null) {
            throw new NullPointerException("name");
        }
        List<Object> v = propMap.get(name);
        if(v == null) {
            return 0;
        }
        else {
            return v.size();
        }
    }

    /**
     * Gets an enumeration of params.
     *
     * @return Keys of the record, stored as names
     */
    public Enumeration<String> keys() {
        return Collections.enumeration(propMap.keySet());
    }

    /**
     * Two ParamLists are equal if they hold the same parameters.
     *
     * @param other Object which is tested
     *
     * @return The results of the test
     */
    @Override
    public boolean equals(Object other) {
        // Requires exactly the ParamList class, so subclasses never compare equal. Value order per
        // name matters, and the converter is ignored.
        return other != null
            && (other == this
            || other.getClass() == ParamList.class
            && ((ParamList)other).propMap.equals(propMap));
    }


    @Override
    public int hashCode() {
        return propMap.hashCode();
    }

    /**
     * Returns a string representing this ParamList. The returned
     * string is for debugging purpose only and not intended to be
     * parsed.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString() {
        return new ToStringHelper(this).append(propMap).toString();
    }

    private TypeConverter getTypeConverter() {
        return converter;
    }
}
