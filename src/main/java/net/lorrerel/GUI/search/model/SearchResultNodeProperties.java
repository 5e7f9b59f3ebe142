/*
 * Stores the property values of one node in a HashMap, with nothing fetched from elsewhere. Writes
 * arrive through addToCache or setProperties; reads go through getProperties, which wraps the
 * requested values in a PropertyList. A null value removes its key, so the map holds only non-null
 * values.
 */
package net.lorrerel.GUI.search.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.AbstractNodeProperties;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodePropertiesContext;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverter;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.common.ToStringHelper;

/**
 * Node properties holding search result values, kept in memory.
 */
public class SearchResultNodeProperties extends AbstractNodeProperties {

    private SearchResultNodePropertiesContext context;
    private Map<PropertyKey, Object> data;

    public SearchResultNodeProperties(SearchResultNodePropertiesContext context) {
        this.context = context;
        this.data = new HashMap<PropertyKey, Object>();
    }

    public NodePropertiesContext getContext() {
        return context;
    }

    /**
     * The keys argument is ignored: every entry of props is copied, replacing any earlier value
     * under the same key.
     */
    public void addToCache(Collection<PropertyKey> keys, Map<PropertyKey, ?> props) throws CommandFailedException {
        data.putAll(props);
    }

    public PropertyMap getAllCustom() throws CommandFailedException {
        // Built from every key currently stored, and returned as an unmodifiable map.
        return PropertyList.unmodifiablePropertyMap(getProperties(data.keySet()));
    }

    public boolean isLowLatency(PropertyKey key) {
        // Always true, since every value is already held in memory.
        return true;
    }

    @Override
    protected PropertyList getProperties(Collection<PropertyKey> keys) throws CommandFailedException {
        PropertyList props = new PropertyList(keys.size(), getTypeConverter());
        for (PropertyKey key : keys) {
            // A key that was never stored is put with a null value.
            props.put(key, data.get(key));
        }
        return props;
    }

    protected void setProperties(Map<PropertyKey, ?> valueList) throws CommandFailedException {
        // A null key is rejected before anything is written, so that call leaves the stored data
        // unchanged.
        if (valueList.keySet().contains(null)) throw new NullPointerException();

        for (Map.Entry<PropertyKey, ?> entry : valueList.entrySet()) {
            PropertyKey key = entry.getKey();
            Object val = entry.getValue();

            // A null value deletes the key in place of storing null.
            if (val == null) {
                data.remove(key);
            } else {
                data.put(key, val);
            }
        }
    }

    protected TypeConverter getTypeConverter() {
        return TypeConverters.castConverter();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("data", data)
                .toString();
    }
}
