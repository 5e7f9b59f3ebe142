/*
 * Contract for converting between raw property values and Java types: Object, String, int, long,
 * boolean, Handle, URL and Instant. Most targets come in two forms. The form that takes a
 * PropertyKey declares PropertyNotSetException, and PropertyTypeException for most targets. The
 * other form takes a default value and declares no checked exception. fromInt, fromLong and
 * fromBoolean go the other way and produce raw values from Java primitives. parseHandle and
 * parseInstant take a raw value straight to the typed result.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.common.Instant;

public abstract interface TypeConverter
{
  public abstract Object toObject(PropertyKey key, Object value)
    throws PropertyNotSetException;

  /**
   * Default-taking counterpart of the keyed toObject above. It declares no checked exception.
   */
  public abstract Object toObject(PropertyKey key, Object value, Object defaultValue);

  public abstract String toString(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract String toString(Object value, String defaultValue);

  /**
   * Takes no key and no default, unlike both toString overloads above.
   */
  public abstract String convertToString(Object value);

  public abstract int toInt(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract int toInt(Object value, int defaultValue);

  public abstract long toLong(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract long toLong(Object value, long defaultValue);

  public abstract Handle toHandle(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract Handle toHandle(Object value, Handle defaultValue);

  public abstract Object fromInt(int value);

  public abstract Object fromLong(long value);

  public abstract Object fromBoolean(boolean value);

  public abstract Handle parseHandle(Object value);

  public abstract boolean toBoolean(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract boolean toBoolean(Object value, boolean defaultValue);

  /**
   * URL has only the keyed form. No default-taking overload is declared.
   */
  public abstract URL toURL(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract Instant toInstant(PropertyKey key, Object value)
    throws PropertyNotSetException, PropertyTypeException;

  public abstract Instant toInstant(Object value, Instant defaultValue);

  public abstract Instant parseInstant(Object value);

  /**
   * Together with toServerTime, this forms a pair of opposite mappings: toServerTime takes an
   * Instant to a long, and this overload takes a long back to an Instant.
   */
  public abstract Instant parseInstant(long value);

  public abstract long toServerTime(Instant instant);
}
