/*
 * Implements TypeConverter by plain casting: a value is returned only if it already is the
 * requested Java type, and nothing is parsed or converted. Methods taking a PropertyKey go through
 * the strict castTo, which throws PropertyNotSetException for null and PropertyTypeException for a
 * wrong type. Methods taking a default go through the lenient castTo, which returns the default in
 * both cases.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.common.Instant;

class CastTypeConverter implements TypeConverter {
    public Object toObject(PropertyKey key, Object value) throws PropertyNotSetException {
        checkValue(key, value);
        return value;
    }

    public Object toObject(PropertyKey key, Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

    public String toString(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, String.class);
    }

    public String toString(Object value, String defaultValue) {
        return castTo(value, String.class, defaultValue);
    }

    /**
     * Returns the value itself when it is a String and otherwise the name of its class, so an
     * Integer 5 yields java.lang.Integer. The value must be non-null, because its class name is
     * read before the cast is tried.
     */
    public String convertToString(Object value) {
        return castTo(value, String.class, value.getClass().getName());
    }

    /**
     * The Integer returned by castTo is unboxed to int. The cast neither widens nor narrows, so a
     * Long value fails with PropertyTypeException.
     */
    public int toInt(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, Integer.class);
    }

    /**
     * A Long 5L is not an Integer, so the cast fails and defaultValue is returned. The int default
     * is boxed to Integer to fit castTo's type parameter.
     */
    public int toInt(Object value, int defaultValue) {
        return castTo(value, Integer.class, defaultValue);
    }

    public long toLong(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, Long.class);
    }

    public long toLong(Object value, long defaultValue) {
        return castTo(value, Long.class, defaultValue);
    }

    public Handle toHandle(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, Handle.class);
    }

    public Handle toHandle(Object value, Handle defaultValue) {
        return castTo(value, Handle.class, defaultValue);
    }

    public boolean toBoolean(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, Boolean.class);
    }

    public boolean toBoolean(Object value, boolean defaultValue) {
        return castTo(value, Boolean.class, defaultValue);
    }

    public URL toURL(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, URL.class);
    }

    public Instant toInstant(PropertyKey key, Object value) throws PropertyNotSetException, PropertyTypeException {
        return castTo(key, value, Instant.class);
    }

    public Instant toInstant(Object value, Instant defaultValue) {
        return castTo(value, Instant.class, defaultValue);
    }

    public Instant parseInstant(Object value) {
        return null;
    }

    public Instant parseInstant(long timeStamp) {
        throw new AssertionError("Not implemmented");
    }

    public long toServerTime(Instant instant) {
        return 0;
    }

    public Handle parseHandle(Object value) {
        throw new AssertionError("Not implemmented");
    }

    /**
     * Autoboxes to Integer, which is exactly the type toInt casts to, so fromInt and toInt
     * round-trip through this converter.
     */
    public Object fromInt(int value) {
        return value;
    }

    public Object fromLong(long value) {
        return value;
    }

    public Object fromBoolean(boolean value) {
        return value;
    }

    private void checkValue(PropertyKey key, Object value) throws PropertyNotSetException {
        if (value == null) {
            throw new PropertyNotSetException(key);
        }
    }

    /**
     * Class.cast accepts subclasses and implementations too, so any value assignable to type
     * passes. The ClassCastException is kept as the cause of the PropertyTypeException.
     */
    private <T> T castTo(PropertyKey key, Object value, Class<T> type) throws PropertyNotSetException, PropertyTypeException {
        checkValue(key, value);
        try {
            return type.cast(value);
        } catch (ClassCastException e) {
            throw new PropertyTypeException(key, e);
        }
    }

    private <T> T castTo(Object value, Class<T> type, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return type.cast(value);
        } catch (ClassCastException ex) {
            return defaultValue;
        }
    }
}
