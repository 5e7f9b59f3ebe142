/*
 * Resolves the getter and setter of one named JavaBeans property for any class, caching the
 * PropertyDescriptor found by introspection per class so later lookups skip the Introspector. The
 * cache is a WeakHashMap, so an entry does not keep its class reachable, and getDescriptor is
 * synchronized because that map is not thread-safe.
 */
package net.lorrerel.common;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;

/**
 * This class maintains a cache from java.beans classes to java.beans.PropertyDescriptor,
 * for some property (identified by its name) of these classes. This allows
 * to get getter and setter methods simply and efficiently.
 */
public class BeanPropertyHelper
{
	private final Map<Class<?>, PropertyDescriptor> descriptors = new WeakHashMap<Class<?>, PropertyDescriptor>();
	private final String propertyName;

	public BeanPropertyHelper(@NonNls String propertyName)
	{
		if(propertyName == null)
			throw new NullPointerException();
		this.propertyName = propertyName;
	}

	public Method getReadMethod(Class<?> cls)
	{
		return getDescriptor(cls).getReadMethod();
	}

	public Method getWriteMethod(Class<?> cls)
	{
		return getDescriptor(cls).getWriteMethod();
	}

	public String getName()
	{
		return propertyName;
	}

	private synchronized PropertyDescriptor getDescriptor(Class<?> cls)
	{
		PropertyDescriptor descriptor = descriptors.get(cls);
		if(descriptor == null)
		{
			try
			{
				BeanInfo info = Introspector.getBeanInfo(cls);
				PropertyDescriptor[] properties = info.getPropertyDescriptors();
				for(PropertyDescriptor prop : properties)
				{
					if(prop.getName().equals(propertyName))
					{
						descriptor = prop;
						break;
					}
				}
				if(descriptor == null)
				{
					// A class without the property gets a descriptor with no methods, also cached,
					// so the read and write lookups return null rather than failing.
					descriptor = new PropertyDescriptor(propertyName, null, null);
				}
				descriptors.put(cls, descriptor);
				return descriptor;
			}
			catch(IntrospectionException e)
			{
				// IntrospectionException is rethrown unchecked as AssertionError.
				throw new AssertionError(e);
			}
		}
		else
		{
			return descriptor;
		}
	}

	public String toString()
	{
		return new ToStringHelper(this).append("propertyName", propertyName).toString();
	}
}
