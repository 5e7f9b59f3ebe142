/*
 * Keeps persisted values in a HashMap for the life of the object, boxing each primitive on put and
 * reading it back with a type-checked cast; XML values are stored as strings made by
 * PersistUtilities, and flush has nothing to write.
 */
package net.lorrerel.GUI.persist;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Persist strategy that keeps all values in memory.
 */
public class MemoryPersistStrategy implements PersistStrategy {

    private Map<String, Object> values = new HashMap<String, Object>();

    public String get(@NonNls String key, @NonNls String def) {
        return getValue(key, String.class, def);
    }

    public int getInt(@NonNls String key, @NonNls int def) {
        return getValue(key, Integer.class, def);
    }

    public long getLong(@NonNls String key, @NonNls long def) {
        return getValue(key, Long.class, def);
    }

    public boolean getBoolean(@NonNls String key, @NonNls boolean def) {
        return getValue(key, Boolean.class, def);
    }

    public double getDouble(@NonNls String key, @NonNls double def) {
        return getValue(key, Double.class, def);
    }

    public void put(@NonNls String key, @NonNls String value) {
        values.put(key, value);
    }

    public void put(@NonNls String key, @NonNls int value) {
        values.put(key, value);
    }

    public void put(@NonNls String key, @NonNls long value) {
        values.put(key, value);
    }

    public void put(@NonNls String key, @NonNls boolean value) {
        values.put(key, value);
    }

    public void put(@NonNls String key, @NonNls double value) {
        values.put(key, value);
    }

    public Object fromXml(@NonNls String key) throws IncompatibleFormatException {
        // The cast picks the String overload of get; an absent key gives null, which
        // PersistUtilities.fromXml turns into a null result.
        final String xml = get(key, (String)null);
        return PersistUtilities.fromXml(xml);
    }

    public void toXml(@NonNls String key, @NonNls Object value) {
        final String xml = PersistUtilities.toXml(value);
        put(key, xml);
    }

    public void flush() { /* Do nothing */ }

    /**
     * A key stored under one type and read as another fails: put("n", 5) stores an Integer, so
     * getLong("n", 0) throws ClassCastException from type.cast instead of returning the default.
     * An absent key yields null and so the default.
     */
    private <T> T getValue(@NonNls String key, Class<T> type, T def) {
        final T val = type.cast(values.get(key));
        return (val != null) ? val : def;
    }

    public void clear() {
        values.clear();
    }
}
