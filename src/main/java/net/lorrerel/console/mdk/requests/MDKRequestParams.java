/*
 * Stores named MDK parameter values in a HashMap and converts them back to typed values on demand.
 * The typed setters and the package-level put fill the map and refuse null names and values.
 * Getters without a default throw IllegalArgumentException when the name is missing or the type
 * does not fit; getters with a default return that default instead. MDKRequest writes the entries
 * through the read-only map from toMap.
 */
package net.lorrerel.console.mdk.requests;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.io.hpp.HppClassObject;

import org.jetbrains.annotations.NonNls;

public class MDKRequestParams {
   private static final Logger LOG = Logger.getLogger(MDKRequestParams.class.getName());

   // member
   private final Map<String, Object> values;

   // ctor
   public MDKRequestParams() {
      this.values = new HashMap<String, Object>();
   }

   // methods
   public void set(@NonNls final String name, final boolean value) {
      this.put(name, value);
   }

   public void set(@NonNls final String name, final int value) {
      this.put(name, value);
   }

   public void set(@NonNls final String name, final long value) {
      this.put(name, value);
   }

   public void set(@NonNls final String name, final String value) {
      this.put(name, value);
   }

   public void set(@NonNls final String name, final HppClassObject value) {
      this.put(name, value);
   }

   /**
    * Accepts a Short, where any nonzero value such as 2 is true and 0 is false, or a Boolean; any
    * other type throws.
    */
   public boolean getBoolean(@NonNls final String name) {
      final Object o = this.getRequired(name);
      if (o instanceof Short) {
         return ((Short) o) != (short)0;
      } else if (o instanceof Boolean) {
         return (Boolean) o;
      }
      throw new IllegalArgumentException("Paramter " + name + " can't be converted to type boolean");
   }

   /**
    * A String is parsed, so "42" gives 42 and "x" throws NumberFormatException. A Long or Short is
    * refused, unlike getLong, which widens any Number.
    */
   public int getInt(@NonNls final String name) {
      final Object o = this.getRequired(name);

      if (o instanceof String) {
         return Integer.parseInt((String) o);
      } else if (o instanceof Integer) {
         return (Integer) o;
      }
      throw new IllegalArgumentException("Paramter " + name + " can't be converted to type integer");
   }

   /**
    * Never throws for content: a missing entry, an unparsable String such as "x", or any type
    * other than String or Integer, a Long included, yields defaultValue.
    */
   public int getInt(@NonNls final String name, final int defaultValue) {
      final Object o = this.get(name);
      if (o == null) {
         return defaultValue;
      } else if (o instanceof String) {
         try {
            return Integer.parseInt((String) o);
         } catch (NumberFormatException e) {
            return defaultValue;
         }
      } else if (o instanceof Integer) {
         return (Integer) o;
      }
      return defaultValue;
   }

   /**
    * Conversion order: a String is parsed, a Long is returned, and any other Number, such as
    * Integer 7, is logged as a warning and widened to 7L.
    */
   public long getLong(@NonNls final String name) {
      final Object o = this.getRequired(name);

      if (o instanceof String) {
         return Long.parseLong((String) o);
      } else if (o instanceof Long) {
         return (Long) o;
      } else if (o instanceof Number) {
         LOG.log(Level.WARNING, "Converted " + o.getClass().getName() + " to long.");
         return ((Number) o).longValue();
      }
      throw new IllegalArgumentException("Paramter " + name + " can't be converted to type long");
   }

   /**
    * Unlike getLong(name), other Number types fall through here, so an Integer 7 returns
    * defaultValue rather than 7.
    */
   public long getLong(@NonNls final String name, final long defaultValue) {
      final Object o = this.get(name);
      if (o == null) {
         return defaultValue;
      } else if (o instanceof String) {
         try {
            return Long.parseLong((String) o);
         } catch (NumberFormatException e) {
            return defaultValue;
         }
      } else if (o instanceof Long) {
         return (Long) o;
      }
      return defaultValue;
   }

   public String getString(@NonNls final String name) {
      return this.getInternal(name, String.class);
   }

   public String getString(@NonNls final String name, final String defaultValue) {
      return this.getInternal(name, String.class, defaultValue);
   }

   public HppClassObject getClassObject(@NonNls final String name) {
      return this.getInternal(name, HppClassObject.class);
   }

   public HppClassObject getClassObject(@NonNls final String name, final HppClassObject defaultValue) {
      return this.getInternal(name, HppClassObject.class, defaultValue);
   }

   private <T> T getInternal(@NonNls final String name, final Class<T> type) {
      final Object o = this.getRequired(name);

      if (type.isInstance(o)) {
         return (type.cast(o));
      }

      throw new IllegalArgumentException("Paramter " + name + " can't be converted to type " + type.getName());
   }

   /**
    * A missing entry and a present value of the wrong type both yield defaultValue. A null default
    * comes back as null, since isInstance is false for null.
    */
   private <T> T getInternal(@NonNls final String name,
                             final Class<T> type,
                             final T defaultValue) {
      final Object o = this.getRequired(name, defaultValue);

      if (type.isInstance(o)) {
         return (type.cast(o));
      }
      return defaultValue;
   }

   private Object getRequired(@NonNls final String name) {
      final Object result = this.get(name);
      if (result == null) {
         throw new IllegalArgumentException("Parameter " + name + " isn't set");
      }
      return result;
   }

   private Object getRequired(@NonNls final String name, final Object defaultValue) {
      final Object result =  this.get(name);
      return result != null ? result : defaultValue;
   }

   /**
    * Package-level and read-only, so MDKRequest can write the entries without changing them, while
    * later puts still show through the view.
    */
   Map<String, Object> toMap() {
      return Collections.unmodifiableMap(this.values);
   }

   /**
    * Equality and hash depend only on the stored map, so params with the same names and equal
    * values match whatever order they were added in.
    */
   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MDKRequestParams that = (MDKRequestParams)o;

      return this.values.equals(that.values);

   }

   @Override
   public int hashCode() {
      return this.values.hashCode();
   }

   @Override
   public String toString() {
      return new ToStringHelper(this)
            .append("values", this.values)
            .toString();
   }

   private Object get(final String name) {
      if (name == null) throw new NullPointerException("name");

      return this.values.get(name);
   }

   /**
    * Package-level so that MDKRequestFactory can store values of any decoded type; a later put
    * with the same name replaces the earlier value.
    */
   void put(final String name, final Object value) {
      if (name == null) throw new NullPointerException("name");
      if (value == null) throw new NullPointerException("value");

      this.values.put(name, value);
   }
}
