/*
 * Converts loosely typed property values to int, long, boolean, URL, Instant and handle values,
 * and back to strings. Each conversion first renders the value through convertToString, so
 * Booleans become "1"/"0" and Instants become server tick counts before parsing. Most target types
 * have a keyed method that throws PropertyNotSetException for null and maps parse failures to
 * PropertyTypeException, and a defaulted method that returns the caller's default instead.
 * parseInstant and toServerTime map between Instant and the server's 100 ns tick count.
 */
package net.lorrerel.JXDK.connection;

import java.net.MalformedURLException;
import java.net.URL;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.common.Instant;

public class DefaultTypeConverter implements TypeConverter {
    /**
     * Handed out by getDefaultInstance; the constructor is protected, so other instances come only
     * from subclasses or this package.
     */
    private static TypeConverter defaultInstance = new DefaultTypeConverter();

    /**
     * Wire form of booleans; parseBoolean reads "0" back as false and any other nonempty string,
     * including "1", as true.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    /**
     * Offset of the server time stamp origin (1601-01-01) to the Java
     * epoch (1970-01-01), in 100 nanosecond ticks.
     */
    private static final long BASE_OFFSET    = 116444736000000000L;
    /**
     * Example: the Java epoch maps to BASE_OFFSET and one millisecond later maps to BASE_OFFSET +
     * 10000.
     */
    private static final long FACTOR         = 10000L;    // milli -> tick
    private static final long NANO_FACTOR    = 100L;         // nano -> tick

    /**
     * Use {@link #getDefaultInstance()} to obtain the shared instance.
     */
    protected DefaultTypeConverter() {
    }

    /**
     * Returns the shared instance of DefaultTypeConverter.
     * @return Shared instance.
     */
    public static TypeConverter getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Shared null guard for the keyed conversions, where null means the property was never set.
     */
    private void checkValue(PropertyKey key, Object value)
        throws PropertyNotSetException
    {
        if (value == null)
            throw new PropertyNotSetException(key);
    }

    public Object toObject(PropertyKey key, Object value)
        throws PropertyNotSetException
    {
        checkValue(key, value);
        return value;
    }

    public Object toObject(PropertyKey key, Object value, Object defaultValue) {
        if (value == null)
            return defaultValue;
        return value;
    }

    public String toString(PropertyKey key, Object value)
        throws PropertyNotSetException
    {
        checkValue(key, value);
        return convertToString(value);
    }

    public String toString(Object value, String defaultValue) {
        if (value == null)
            return defaultValue;
        return convertToString(value);
    }

    /**
     * Expects a non-null value, since the last branch calls value.toString(); the methods in this
     * class check for null before reaching it.
     */
    public String convertToString(Object value) {
        // An Instant becomes its decimal tick count, e.g. the Java epoch plus 1 ms gives the
        // digits of BASE_OFFSET + 10000.
        if (value instanceof Instant) {
            Instant instant = (Instant)value;
            long serverValue = toServerTime(instant);
            return Long.toString(serverValue);
        }
        if (value instanceof Boolean) {
            Boolean b = (Boolean)value;
            return b.booleanValue() ? TRUE : FALSE;
        }
        return value.toString();
    }

    /**
     * Example: Boolean.TRUE renders as "1" and yields 1, while a present-day Instant renders as a
     * tick count far above Integer.MAX_VALUE, so parsing fails and surfaces as
     * PropertyTypeException for the key.
     */
    public int toInt(PropertyKey key, Object value)
        throws PropertyNotSetException, PropertyTypeException {
        checkValue(key, value);
        try {
            return parseInt(value);
        }
        catch(NumberFormatException ex) {
            throw new PropertyTypeException(key, ex);
        }
    }

    /**
     * Null and unparsable values both yield defaultValue, so the caller cannot tell them apart.
     */
    public int toInt(Object value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return parseInt(value);
        }
        catch(NumberFormatException ex) {
            return defaultValue;
        }
    }

    private int parseInt(Object value) {
        return Integer.parseInt(convertToString(value));
    }

    public long toLong(PropertyKey key, Object value)
        throws PropertyNotSetException, PropertyTypeException {
        checkValue(key, value);
        try {
            return parseLong(value);
        }
        catch(NumberFormatException ex) {
            throw new PropertyTypeException(key, ex);
        }
    }

    public long toLong(Object value, long defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return parseLong(value);
        }
        catch(NumberFormatException ex) {
            return defaultValue;
        }
    }

    public Handle toHandle(PropertyKey key, Object value)
        throws PropertyNotSetException, PropertyTypeException {
        checkValue(key, value);
        try {
            return parseHandle(value);
        }
        catch(IllegalArgumentException ex) {
            throw new PropertyTypeException(key, ex);
        }
    }

    public Handle toHandle(Object value, Handle defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return parseHandle(value);
        }
        catch(IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    /**
     * Both toHandle methods end here unless a subclass overrides this; their catch blocks map only
     * IllegalArgumentException, so this error passes through them.
     */
    public Handle parseHandle(Object value) {
        throw new AssertionError("not supported with default type converter");
    }

    private long parseLong(Object value) {
        return Long.parseLong(convertToString(value));
    }

    public boolean toBoolean(PropertyKey key, Object value)
        throws PropertyNotSetException {
        checkValue(key, value);
        return parseBoolean(value);
    }

    /**
     * An empty string, which parseBoolean rejects, falls back to defaultValue just as null does.
     */
    public boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return parseBoolean(value);
        }
        catch(IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Only the empty string is rejected; "0" and "false" in any letter case give false, and every
     * other string, such as "1", "yes" or "2", gives true.
     */
    private boolean parseBoolean(Object value) {
        String stringValue = convertToString(value);
        if (stringValue.length() == 0)
            throw new IllegalArgumentException();
        return !stringValue.equals("0")
            && !stringValue.equalsIgnoreCase(Boolean.FALSE.toString());
    }

    /**
     * Null is caught inside toString(key, value); text without a valid URL form, such as the tick
     * digits of an Instant, becomes a PropertyTypeException.
     */
    public URL toURL(PropertyKey key, Object value)
        throws PropertyNotSetException, PropertyTypeException {
        String s = toString(key, value);
        try {
            return new URL(s);
        }
        catch(MalformedURLException ex) {
            throw new PropertyTypeException(key, ex);
        }
    }

    public Instant toInstant(PropertyKey key, Object value)
        throws PropertyNotSetException, PropertyTypeException {
        checkValue(key, value);
        try {
            return parseInstant(value);
        }
        catch(IllegalArgumentException ex) {
            throw new PropertyTypeException(key, ex);
        }
    }

    public Instant toInstant(Object value, Instant defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return parseInstant(value);
        }
        catch(IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    /**
     * Converts <code>value</code> to  <code>Instant</code> object.
     *
     * @param value Object to be converted.
     * @return <code>value</code> converted to <code>Instant</code> object.
     */
    public Instant parseInstant(Object value) {
        // Both numeric strings and Long objects pass through convertToString as digits;
        // non-numeric text throws NumberFormatException, an IllegalArgumentException subtype, so
        // toInstant maps it.
        return parseInstant(Long.parseLong(convertToString(value)));
    }

    /**
     * Converts a server time stamp to an <code>Instant</code> object.
     *
     * @param timeStamp Value to be converted.
     * @return <code>timeStamp</code> converted to <code>Instant</code> object.
     * @throws IllegalArgumentException if the computed nanosecond part is
     *         out of range.
     */
    public Instant parseInstant(long timeStamp) {
        // Example: timeStamp = BASE_OFFSET + 12345 gives millis = 1 and nanos = (12345 - 10000) *
        // 100 = 234500; an offset of -12345 truncates toward zero, giving millis = -1 and nanos =
        // -234500.
        long millis = ((timeStamp - BASE_OFFSET) / FACTOR);
        long nanos = ((timeStamp - BASE_OFFSET) - (millis * FACTOR)) * NANO_FACTOR;
        if(nanos > 999999L || nanos < -999999L)
            throw new IllegalArgumentException(
                nanos + " > 999999 or < -999999  (timeStamp=" + timeStamp + ")");
        return Instant.valueOf(millis, (int)nanos);
    }

    /**
     * Converts <code>instant</code> to a server time stamp.
     *
     * @param instant Time expression to be converted.
     * @return Server time stamp of the given <code>instant</code>.
     */
    public long toServerTime(Instant instant) {
        long millis = instant.getMillis();
        int nanos = instant.getNanos();

        // Reverse of parseInstant: millis 1 and nanos 234500 give BASE_OFFSET + 10000 + 2345; the
        // division drops nanoseconds below 100.
        long serverTime = (millis * FACTOR) + BASE_OFFSET;
        serverTime += (nanos / NANO_FACTOR);
        return serverTime;
    }

    /**
     * Converts <code>value</code> to  <code>Object</code>.
     *
     * @return Converted value
     */
    public Object fromInt(int value) {
        return Integer.toString(value);
    }

    /**
     * Converts <code>value</code> to  <code>Object</code>.
     *
     * @return Converted value
     */
    public Object fromLong(long value) {
        return Long.toString(value);
    }

    /**
     * Converts <code>value</code> to  <code>Object</code>.
     *
     * @return Converted value
     */
    public Object fromBoolean(boolean value) {
        // Same "1"/"0" form convertToString gives a Boolean, so toBoolean reads it back.
        return value ? "1" : "0";
    }
}
