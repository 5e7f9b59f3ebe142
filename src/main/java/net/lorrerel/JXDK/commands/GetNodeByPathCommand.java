/*
 * Resolves a node by a path taken relative to a database node. The command keeps the path and an
 * optional collection of property keys to prefetch. internalCommand copies both into an
 * InternalCommand, whose visitDbItem sends a getNodeByPath request with the visited node's db path
 * as the parent path and stores the node returned.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ToStringHelper;

/**
 * GetNodeByPathCommand lets you resolve a Node by path.
 * 
 */
public class GetNodeByPathCommand extends AbstractCommand<Node>
{
	private String pathToNode;
	/**
	 * Null means no prefetch keys; the setter stores an unmodifiable copy.
	 */
	private Collection<PropertyKey> prefetchProperties;

	public static GetNodeByPathCommand create(String pathToNode)
	{
		GetNodeByPathCommand cmd = CommandFactory.getInstance().createParam(GetNodeByPathCommand.class);
		// A null path fails here with a NullPointerException from setPathToNode.
		cmd.init(pathToNode);
		return cmd;
	}

	protected GetNodeByPathCommand()
	{
	}

	protected void init(String pathToNode)
	{
		setPathToNode(pathToNode);
	}

	public String getPathToNode()
	{
		return pathToNode;
	}

	public void setPathToNode(String pathToNode)
	{
		if( pathToNode == null )
			throw new NullPointerException("pathToNode");
		this.pathToNode = pathToNode;
	}

	public Collection<PropertyKey> getPrefetchProperties()
	{
		return prefetchProperties;
	}

	public void setPrefetchProperties(Collection<PropertyKey> prefetchProperties)
	{
		// Copying detaches the command from the caller's collection, and wrapping keeps callers of
		// getPrefetchProperties from changing it.
		this.prefetchProperties = prefetchProperties != null
			? Collections.unmodifiableCollection(new ArrayList<PropertyKey>(prefetchProperties))
			: null;
	}

	@Override
	public GetNodeByPathCommand clone()
	{
		GetNodeByPathCommand command = (GetNodeByPathCommand)super.clone();
		// The clone gets a fresh ArrayList that is not wrapped, so changes through the clone never
		// reach the original's keys.
		command.prefetchProperties = prefetchProperties != null ? new ArrayList<PropertyKey>(prefetchProperties) : null;
		return command;
	}

	@Override
	public String toString()
	{
		ToStringHelper toStringHelper = new ToStringHelper(this);
		return toStringHelper
				.append("pathToNode", pathToNode)
				.append("prefetchProperties", prefetchProperties)
				.toString();
	}

	public Node executeGetNodeByPath(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(responseHandler, node);
	}

	@Override
	protected AbstractVisitorCommand<Node> internalCommand()
	{
		// Passes the current values, so setter calls made after this point do not change an
		// InternalCommand that has already been created.
		return new InternalCommand(pathToNode, prefetchProperties);
	}

	private static final class InternalCommand extends AbstractVisitorCommand<Node>
	{
		private final String pathToNode;
		private final Collection<PropertyKey> prefetchProperties;

		private InternalCommand(String pathToNode, Collection<PropertyKey> prefetchProperties)
		{
			this.pathToNode = pathToNode;
			// Null becomes an empty list, so the request always receives a collection.
			this.prefetchProperties = prefetchProperties != null ? new ArrayList<PropertyKey>(prefetchProperties) : Collections.<PropertyKey>emptyList();
		}

		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
		{
			// The path is resolved against node.getDbPath(); for example, a relative path is
			// looked up under the visited item's own location.
			setResult(getNodeAccessor().requests(node).getNodeByPath().parentPath(node.getDbPath()).path(pathToNode).prefetchProperties(prefetchProperties).execute().node());
		}
	}
}
