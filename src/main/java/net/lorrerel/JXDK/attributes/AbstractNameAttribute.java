package net.lorrerel.JXDK.attributes;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ServerNode;

/**
 * Convinience base for Name property attributes. Handles {@link ProjectNode}s and
 * {@link ServerNode}s.
 */
abstract class AbstractNameAttribute<T> extends AbstractNodeAttribute<T>
{
	/**
	 * creates a new attribute instance with the given <code>type</code> and
	 * <code>singleKey</code>.
	 *
	 * @param singleKey
	 * @param type
	 */
	AbstractNameAttribute(final PropertyKey singleKey, final Class type)
	{
		// Wraps the single key in a one-element list, matching the collection constructor.
		super(Collections.singletonList(singleKey), type);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#AbstractNodeAttribute(net.lorrerel.JXDK.PropertyKey[], java.lang.Class)
	 */
	AbstractNameAttribute(final PropertyKey[] keys, final Class type)
	{
		super(Arrays.asList(keys), type);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#AbstractNodeAttribute(java.util.Collection, java.lang.Class)
	 */
	public AbstractNameAttribute(final Collection<PropertyKey> keys, final Class type)
	{
		super(keys, type);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node)
	 */
	@Override
    public final T get(final Node node) throws CommandFailedException, PropertyNotSetException
	{
		// Project and server nodes get an empty map, so no property request is sent for them and
		// getInternal must derive the name from the node itself.
		final PropertyMap valueMap = (node instanceof ProjectNode || node instanceof ServerNode) ? PropertyMap.EMPTY_MAP : node.properties().getAll(getKeys());
		return getInternal(node, valueMap);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node, java.lang.Object)
	 */
	@Override
    public final T get(final Node node, final T defaultValue) throws CommandFailedException
	{
		// The default is ignored: the result is always that of get(node), including any exception
		// it throws.
		return get(node);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap, java.lang.Object)
	 */
	public final T getInternal(final Node node, final PropertyMap valueMap, final T defaultValue) throws CommandFailedException
	{
		// Same as above: the default value is never used for name attributes.
		return getInternal(node, valueMap);
	}
}
