/*
 * Static access to shared TypeConverter instances. Two are built when the class loads, and a third
 * is loaded by reflection on first request and then cached.
 */
package net.lorrerel.JXDK.connection;

import java.lang.reflect.InvocationTargetException;

public class TypeConverters
{
  private static final TypeConverter CAST_CONVERTER = new CastTypeConverter();
  private static final TypeConverter DEFAULT_CONVERTER = new DefaultTypeConverter();

  public static TypeConverter castConverter()
  {
    return CAST_CONVERTER;
  }

  public static TypeConverter defaultConverter()
  {
    return DEFAULT_CONVERTER;
  }

  private static TypeConverter AB_CONVERTER = null;

  public static TypeConverter abConverter()
  {
    // On the first call, loads AbTypeConverter by name through this class's loader, initializing
    // it, and invokes its static no-argument getInstance. Any reflection failure becomes an
    // AssertionError. The result is stored in the static field, so later calls return it directly.
    if (AB_CONVERTER == null) {
      try {
        Class converterClass = Class.forName("net.lorrerel.JXDK.connection.AbTypeConverter", true, TypeConverters.class.getClassLoader());

        AB_CONVERTER = (TypeConverter)converterClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
      }
      catch (ClassNotFoundException e) {
        throw new AssertionError(e);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      } catch (InvocationTargetException e) {
        throw new AssertionError(e);
      } catch (NoSuchMethodException e) {
        throw new AssertionError(e);
      }
    }
    return AB_CONVERTER;
  }
}
