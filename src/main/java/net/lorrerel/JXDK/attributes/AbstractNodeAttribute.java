package net.lorrerel.JXDK.attributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.Connection;

/**
 * <p>Base class for {@linkplain NodeAttribute} implementations.
 *
 * <p>This base class implements basic properties of {@link NodeAttribute} and
 * implements the {@link NodeAttribute#get(net.lorrerel.JXDK.Node)} method in a way
 * allmost all implementations rely on:
 *
 * <ul>
 * <li>create a map of properties for the given node for all keys defined by
 * <code>getKeys()</code>.</li>
 * <li>calll {@link #getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)}
 * with this property map and return the result</li>
 * </ul>
 *
 * Subclass typically overwrite {@link #getInternal(net.lorrerel.JXDK.Node, PropertyMap)},
 * fetching this method as a kind of template method. Overwriting {@link #get(Node)}
 * itself is not intented.
 *
 * <p>The goal in subclass implementation is this: Get all
 * {@linkplain #getKeys() keys} through a property map, then decode these properties
 * into a value within subclass implementations. The other parameters
 * i.e. {@link Node} or {@link Collection} are treated as "other decoding - helping
 * hints" like node type, cluster facts or default values.
 */
public abstract class AbstractNodeAttribute<T> implements NodeAttribute<T>
{
	private final Collection<PropertyKey> keys;
	private final Class<?> type;

	/**
	 * creates a new attribute instance with the given <code>type</code> and
	 * <code>singleKey</code>.
	 *
	 * @param singleKey
	 * @param type
	 */
	AbstractNodeAttribute(final PropertyKey singleKey, final Class<?> type)
	{
		this(Collections.singletonList(singleKey), type);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#AbstractNodeAttribute(java.util.Collection, java.lang.Class)
	 */
	AbstractNodeAttribute(final PropertyKey[] keys, final Class<?> type)
	{
		this(Arrays.asList(keys), type);
	}

	public AbstractNodeAttribute(final Collection<PropertyKey> keys, final Class<?> type)
	{
		if( keys == null)
			throw new NullPointerException("keys");
		if(type == null)
			throw new NullPointerException("type");
		// Copies the keys so later changes to the caller's collection do not affect this
		// attribute; the copy is unmodifiable.
		this.keys = Collections.unmodifiableList(new ArrayList<PropertyKey>(keys));
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#get(net.lorrerel.JXDK.Node)
	 */
	@Override
    public T get(final Node node)
			throws CommandFailedException
	{
		// An attribute with no keys needs no server access, so it is evaluated even on
		// disconnected nodes.
		if(!getKeys().isEmpty() && isDisconnected(node))
		{
			// Reports the first key as unset when the node cannot be queried.
			throw new PropertyNotSetException(getKeys().iterator().next());
		}

		return getInternal(node, node.properties().getAll(getKeys()));
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#get(net.lorrerel.JXDK.Node, java.lang.Object)
	 */
	@Override
    public T get(final Node node, final T defaultValue)
			throws CommandFailedException
	{
		// Disconnected nodes yield the default instead of an exception.
		if(!getKeys().isEmpty() && isDisconnected(node))
		{
			return defaultValue;
		}
		return getInternal(node, node.properties().getAll(getKeys()), defaultValue);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getKeys()
	 */
	@Override
    public Collection<PropertyKey> getKeys()
	{
		return keys;
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.attributes.NodeAttribute#getType()
	 */
	@Override
    public Class<?> getType()
	{
		return type;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This implementation returns <code>true</code> always, cause the storage
	 * mechanism provided by this class can not store any node properties.
	 */
	@Override
    public boolean isReadOnly()
	throws CommandFailedException
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This implementation dos nothing but throwing an {@link UnsupportedOperationException}
	 * always. See {@link #isReadOnly()}.
	 *
	 * @throws UnsupportedOperationException
	 * @see #isReadOnly()
	 */
	@Override
    public void set(final Node node, final T value) throws CommandFailedException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Only project and server nodes have a connection state; all other node types count as
	 * connected.
	 */
	static boolean isDisconnected(final Node node)
	{
		if(node instanceof ProjectNode)
		{
			// it's disconnected if it's not connected
			return !((ProjectNode)node).isConnected();
		}
		else if(node instanceof ServerNode)
		{
			final ServerNode server = (ServerNode)node;
			// disconnected if not conncted or down to a guest connection
			return server.getConnectionStatus() != Connection.Status.CONNECTED ||
				server.getAuthentication() == UserAuthentification.GUEST;
		}
		else
		{
			// no state at all -> always connected
			return false;
		}
	}
}
