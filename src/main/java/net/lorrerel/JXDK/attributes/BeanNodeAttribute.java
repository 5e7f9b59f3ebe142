package net.lorrerel.JXDK.attributes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.ExceptionUtilities;

/**
 * <p>Bean attribute for {@link Node} objects. This attribute implements
 * {@link NodeAttribute} accessor by using JavaBeans terminology and technology.
 *
 * <p>This attribute uses BeanInfo introspection and an array of explicitly given
 * {@linkplain PropertyKey property keys} to implement accessor behaviour on
 * {@linkplain Node node} instances.
 */
public class BeanNodeAttribute<T> extends AbstractNodeAttribute<T>
{
	/**
	 * Resolves the named bean property's read method on the node's runtime class.
	 */
	private BeanPropertyHelper helper;

	/**
	 * creates a new instance binding to the bean property named
	 * <code>bean</code>.
	 *
	 * <p>The value is fetched by invoking the read method of this bean property
	 * on the node instance. If no read method can be found, the get methods of
	 * this class throw a {@link PropertyNotSetException}.
	 *
	 * <p>The attribute is <em>declared</em> to rely on the given <code>keys</code>.
	 *
	 * @param bean the name of the bean property
	 * @param keys a list of property keys
	 * @param type
	 */
	public BeanNodeAttribute(final String bean, final List keys, final Class<T> type)
	{
		super(keys, type);
		helper = new BeanPropertyHelper(bean);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node)
	 */
	@Override
    public T get(final Node node) throws CommandFailedException, PropertyNotSetException
	{
		// These overrides skip the disconnected check of the base class, so the bean getter runs
		// on disconnected nodes too.
		final PropertyMap map = node.properties().getAll(getKeys());
		return getInternal(node, map);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node, java.lang.Object)
	 */
	@Override
    public T get(final Node node, final T defaultValue) throws CommandFailedException
	{
		final PropertyMap map = node.properties().getAll(getKeys());
		return getInternal(node, map, defaultValue);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)
	 */
	public T getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException
	{
		// The read method is looked up per call on the actual node class, so subclasses with
		// different getters are handled.
		final Method readMethod = helper.getReadMethod(node.getClass());

		try
		{
			if(readMethod != null)
			{
				final Object result = readMethod.invoke(node, (Object[]) null);
				
				// Type is checked only when assertions are enabled; otherwise a mismatch surfaces
				// as a ClassCastException at the caller.
				assert result == null || getType().isInstance(result) : result + " not of type " + getType();
					
				return (T) result;
			}
		}
		catch (IllegalAccessException ex)
		{
			// we intentionally coded this to fall back into property not found on illegal access here
		}
		catch (InvocationTargetException ex)
		{
			// Rethrows the getter's CommandFailedException or unchecked cause as is; any other
			// checked cause ends in the AssertionError.
			ExceptionUtilities.forwardCauseOfType(ex, CommandFailedException.class);
			ExceptionUtilities.forwardUncheckedCause(ex);
			throw new AssertionError(ex);
		}
		// No read method, or an inaccessible one, is reported as an unset property named after the
		// bean property.
		throw new PropertyNotSetException(PropertyKey.get(helper.getName()));
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap, java.lang.Object)
	 */
	public T getInternal(final Node node, final PropertyMap valueMap, final T defaultValue) throws CommandFailedException
	{
		try
		{
			// Only the unset case maps to the default; CommandFailedException and unchecked errors
			// still propagate.
			return this.getInternal(node, valueMap);
		}
		catch (final PropertyNotSetException ex)
		{
			return defaultValue;
		}
	}
}
