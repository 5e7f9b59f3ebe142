/*
 * Stores node properties in a map supplied by the caller, so nothing goes to the server. Reads
 * copy the values for the requested keys into a PropertyList and convert them with a cast-based
 * converter. Writes go straight into that same map, and a null value removes the key. The
 * constructor keeps the map it is given rather than a copy, so the caller's map and this object
 * always see the same contents.
 */
package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.Map;

import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.common.ToStringHelper;

public final class MapNodeProperties extends AbstractNodeProperties {
    private Map<PropertyKey, Object> data;

    public MapNodeProperties(final Map<PropertyKey, Object> data) {
        // A null map is rejected here so that every later read and write can assume the data field
        // is set.
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
    }

    public PropertyMap getAllCustom() throws CommandFailedException {
        return PropertyList.unmodifiablePropertyMap(getProperties(data.keySet()));
    }

    protected PropertyList getProperties(final Collection<PropertyKey> keys) throws CommandFailedException {
        final PropertyList props = new PropertyList(keys.size(), getTypeConverter());
        for (final PropertyKey key : keys) {
            // A key that is absent from the map is still put into the list, with a null value,
            // because Map.get returns null for a missing key.
            props.put(key, data.get(key));
        }
        return props;
    }

    public boolean isLowLatency(final PropertyKey key) {
        // Every value is already held in memory, so no key ever needs a slow fetch.
        return true;
    }

    protected void setProperties(final Map<PropertyKey, ?> valueList) throws CommandFailedException {
        // The null-key check runs before any write, so a batch that contains a null key leaves the
        // map unchanged.
        if (valueList.keySet().contains(null)) {
            throw new NullPointerException();
        }
        for (final Map.Entry<PropertyKey, ?> entry : valueList.entrySet()) {
            final PropertyKey key = entry.getKey();
            final Object val = entry.getValue();
            // For example, the batch {size: null, format: "x"} removes "size" and stores "x" under
            // "format".
            if (val == null) {
                data.remove(key);
            } else {
                data.put(key, val);
            }
        }
    }

    public String toString() {
        return new ToStringHelper(this).
                append("data", data).
                toString();
    }

    protected TypeConverter getTypeConverter() {
        return TypeConverters.castConverter();
    }
}
