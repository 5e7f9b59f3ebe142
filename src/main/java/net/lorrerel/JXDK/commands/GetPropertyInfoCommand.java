package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.PropertyType;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.connection.requests.GetPropertyInfoRequest;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * Command for retrieving information on {@link PropertyNode} objects.
 * 
 */
public class GetPropertyInfoCommand implements Command<Map<PropertyKey, NodeProperties>>, Param
{
	// checkstyle: DesignForExtension OFF
	private static final int PROPFLAG_SYSTEM             = 0x00000001;
	/**
	 * Flags are single bits tested with a bitwise AND, so one PROP_FLAGS value can carry several
	 * of them at once, such as a user property that is also read-only.
	 */
	private static final int PROPFLAG_USER               = 0x00000004;
	private static final int PROPFLAG_READONLY           = 0x00000020;
	private static final int PROPFLAG_STREAMED_PROPERTY  = 0x00000010;

	/** PROP_FLAGS key. The value is of integer. */
	public static final PropertyKey PROP_FLAGS = GetPropertyInfoRequest.PROP_FLAGS;

	/** PROP_TYPE key. The value is of integer. */
	public static final PropertyKey PROP_TYPE = GetPropertyInfoRequest.PROP_TYPE;
	// checkstyle: DesignForExtension ON


	/** PROP_COMMENT key. */
	public static final PropertyKey PROP_COMMENT = GetPropertyInfoRequest.PROP_COMMENT;


	/**
	 * Starts as an empty list so a command made by the factory without setKeys still holds a key
	 * list; prefetchKeys has no default and stays null until setPrefetchKeys runs.
	 */
	private List<PropertyKey> keys = Collections.emptyList();
	private List<PropertyKey> prefetchKeys;


	/**
	 * Create a new instance.
	 */
	protected GetPropertyInfoCommand()
	{
	}


	/**
	 * Create a new instance.
	 * 
	 * @param keys the keys to the properties
	 * @return the new instance
	 */
	public static GetPropertyInfoCommand create(Collection<PropertyKey> keys)
	{
		// With an empty prefetch list, getPrefetchKeys returns an empty list rather than null for
		// commands made here.
		return create(keys, Collections.<PropertyKey>emptyList());
	}


	/**
	 * Create a new instance.
	 * 
	 * @param keys the keys to the properties
	 * @param prefetchKeys keys to prefetch when the properties are queried
	 * @return the new instance
	 */
	public static GetPropertyInfoCommand create(
			Collection<PropertyKey> keys,
			Collection<PropertyKey> prefetchKeys)
	{
		// Instances come from the CommandFactory rather than the protected constructor; both key
		// lists are set on the returned object before it is handed out.
		GetPropertyInfoCommand cmd = CommandFactory.getInstance().createParam(GetPropertyInfoCommand.class);
		cmd.setKeys(keys);
		cmd.setPrefetchKeys(prefetchKeys);

		return cmd;
	}


	//
	// Helpers
	//

	/**
	 * Check if this is a system property.
	 * 
	 * @param props the info from the {@link GetPropertyInfoCommand}
	 * @return true if is a system property
	 * @throws CommandFailedException in case the typed property accessors are based on the network
	 *   
	 */
	public static boolean isSystemProperty(NodeProperties props) throws CommandFailedException
	{
		// A null props yields false rather than an exception, so callers may pass a missing entry
		// from the result map directly.
		return (props != null) && ((props.getInt(PROP_FLAGS) & PROPFLAG_SYSTEM) != 0);
	}


	/**
	 * Check if this is a user property.
	 * 
	 * @param props the info from the {@link GetPropertyInfoCommand}
	 * @return true if this is a user property.
	 * @throws CommandFailedException in case the typed property accessors are based on the network
	 */
	public static boolean isUserProperty(NodeProperties props) throws CommandFailedException
	{
		return (props != null) && ((props.getInt(PROP_FLAGS) & PROPFLAG_USER) != 0);

	}


	/**
	 * Check if the property stored in a stream.
	 * 
	 * @param props the info from the {@link GetPropertyInfoCommand}
	 * @return true if this is a property in a stream.
	 * @throws CommandFailedException in case the typed property accessors are based on the network
	 */
	public static boolean isStreamedProperty(NodeProperties props) throws CommandFailedException
	{
		return (props != null) && (((props.getInt(PROP_FLAGS) & PROPFLAG_STREAMED_PROPERTY) != 0));
	}


	/**
	 * Check if the property is read only.
	 * 
	 * @param props the info from the {@link GetPropertyInfoCommand}
	 * @return true if the property is read only.
	 * @throws CommandFailedException in case the typed property accessors are based on the network
	 */
	public static boolean isReadOnlyProperty(NodeProperties props) throws CommandFailedException
	{
		return (props != null) && ((props.getInt(PROP_FLAGS) & PROPFLAG_READONLY) != 0);
	}


	/**
	 * Get the type of the property.
	 * 
	 * <p>
	 * If the type could not be determined, {@link PropertyType#UNKNOWN} is returned.
	 * </p>
	 * 
	 * @param props the info from the {@link GetPropertyInfoCommand}
	 * @return the property type
	 * @throws CommandFailedException in case the typed property accessors are based on the network
	 */
	public static PropertyType getPropertyType(NodeProperties props) throws CommandFailedException
	{
		// A null props passes null to forCode; any code it does not map ends up as UNKNOWN below,
		// so this method never returns null.
		PropertyType type = PropertyType.forCode(
				(props == null) ? null : props.getInt(PROP_TYPE));

		if (type == null)
			type = PropertyType.UNKNOWN;

		return type;
	}


	//
	// Properties
	//


	/**
	 * Set the keys of the properties to query the info for.
	 * 
	 * @param keys the keys of the properties
	 */
	public void setKeys(Collection<PropertyKey> keys)
	{
		// Every key is checked before the field is replaced, so a null key throws and leaves the
		// previous key list in place. A null collection also throws here.
		for (PropertyKey key : keys)
		{
			if (key == null)
				throw new NullPointerException();
		}

		// Copying into an unmodifiable list means later changes to the caller's collection do not
		// affect the command, and getKeys cannot be used to alter it.
		this.keys = Collections.unmodifiableList(new ArrayList<PropertyKey>(keys));
	}


	/**
	 * Get the keys of the properties to query the info for.
	 * 
	 * @return the keys of the properties 
	 */
	public Collection<PropertyKey> getKeys()
	{
		return keys;
	}


	/**
	 * Set keys of that should be prefetched when querying one of the properties.
	 * 
	 * @param keys keys of properties that should be prefetched when querying one of the properties.
	 */
	public void setPrefetchKeys(Collection<PropertyKey> keys)
	{
		for (PropertyKey key : keys)
		{
			if (key == null)
				throw new NullPointerException();
		}

		// Same copy-and-freeze as setKeys, so the list shared with clones and visitors cannot
		// change under them.
		this.prefetchKeys = Collections.unmodifiableList(new ArrayList<PropertyKey>(keys));
	}


	/**
	 * Get keys that should be prefetched when querying one of the properties.
	 * 
	 * @return keys of properties that should be prefetched when querying one of the properties.
	 */
	public Collection<PropertyKey> getPrefetchKeys()
	{
		return prefetchKeys;
	}


	//
	// Execution
	//


	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.commands.Command#execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)
	 */
	public Map<PropertyKey, NodeProperties> execute(ResponseHandler handler, Node node) throws CommandFailedException,
	OperationVetoException
	{
		return executeGetPropertyInfo(handler, node);
	}


	/**
	 * Get the info of the properties as {@link NodeProperties}.
	 * 
	 * @param handler the response handler
	 * @param node the node to retrieve the property info for
	 * @return the properties info, keyed on the property keys
	 * @throws CommandFailedException in case connection fails
	 * @throws OperationVetoException in case the operation was vetoed
	 */
	public Map<PropertyKey, NodeProperties> executeGetPropertyInfo(ResponseHandler handler, Node node)
	throws CommandFailedException, OperationVetoException
	{
		GetPropertyInfoVisitor visitor = new GetPropertyInfoVisitor();
		return visitor.execute(handler, node);
	}


	/**
	 * Get the properties from the server as {@link PropertyNode} objects.
	 * 
	 * @param handler the response handler
	 * @param node the node to retrieve the property info for
	 * @return the properties, keyed on the property keys
	 * @throws CommandFailedException in case connection fails
	 * @throws OperationVetoException in case the operation was vetoed
	 */
	public Map<PropertyKey, PropertyNode> executeGetPropertyNodes(ResponseHandler handler, Node node)
	throws CommandFailedException, OperationVetoException
	{
		GetPropertyNodesVisitor visitor = new GetPropertyNodesVisitor();
		return visitor.execute(handler, node);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public GetPropertyInfoCommand clone()
	{
		try
		{
			// A shallow clone is enough because both key lists are unmodifiable and are replaced
			// as a whole, never modified in place, so sharing them between copies is harmless.
			return (GetPropertyInfoCommand) super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new AssertionError(ex);
		}
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return new ToStringHelper(this).appendProperties(this).toString();
	}


	//
	// Inner classes
	//


	private class GetPropertyInfoVisitor extends AbstractVisitorCommand<Map<PropertyKey, NodeProperties>>
	{
		/* (non-Javadoc)
		 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitReferencedAsset(net.lorrerel.JXDK.ReferencedAssetNode)
		 */
		@Override
		public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException
		{
			// A referenced asset is resolved to its target node, and the target's property info is
			// returned instead of the reference's own.
			node.acceptOnTarget(this);
		}


		/* (non-Javadoc)
		 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitDbItem(net.lorrerel.JXDK.DbNode)
		 */
		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException
		{
			// Both key lists are read from the enclosing command when the request is built, so
			// changes made through setKeys before execution are picked up.
			setResult(getNodeAccessor().requests(node).getPropertyInfo()
					.keys(GetPropertyInfoCommand.this.keys)
					.prefetchKeys(GetPropertyInfoCommand.this.prefetchKeys)
					.execute().propertiesMap());
		}


		/* (non-Javadoc)
		 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitVirtual(net.lorrerel.JXDK.VirtualNode)
		 */
		@Override
		public void visitVirtual(VirtualNode node) throws CommandFailedException, OperationVetoException
		{
			// Virtual nodes have no server-side properties; an empty, immutable map is returned
			// instead of null.
			setResult(Collections.<PropertyKey, NodeProperties>emptyMap());
		}
	}


	/**
	 * Unlike GetPropertyInfoVisitor, this visitor does not override visitReferencedAsset, so
	 * referenced assets fall back to the base visitor behaviour.
	 */
	private class GetPropertyNodesVisitor extends AbstractVisitorCommand<Map<PropertyKey, PropertyNode>>
	{
		/* (non-Javadoc)
		 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitDbItem(net.lorrerel.JXDK.DbNode)
		 */
		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException
		{
			setResult(getNodeAccessor().requests(node).getPropertyInfo()
					.keys(GetPropertyInfoCommand.this.keys)
					.prefetchKeys(GetPropertyInfoCommand.this.prefetchKeys)
					.execute().nodesMap());
		}


		/* (non-Javadoc)
		 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitVirtual(net.lorrerel.JXDK.VirtualNode)
		 */
		@Override
		public void visitVirtual(VirtualNode node) throws CommandFailedException, OperationVetoException
		{
			setResult(Collections.<PropertyKey, PropertyNode>emptyMap());
		}
	}
}
