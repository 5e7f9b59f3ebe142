package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;

/**
 * Moves assets into a folder: the selection is reduced to its top nodes (an asset inside a moved
 * folder moves with it) and ordered by project and path.
 */
public class MoveToolkit
{
	private final List<Node> moved = new ArrayList<Node>();

	/** The command that moves into the folder, with the policy for assets the folder has already. */
	public static MoveCommand createParam(FolderNode target, MoveSkipExistingPolicy policy)
	{
		MoveCommand cmd = MoveCommand.create(target);
		cmd.setMoveSkipExistingPolicy(policy);
		return cmd;
	}

	/** The folders the nodes lie in. */
	public static Collection<Node> getSourceFolders(List<?> nodes) throws CommandFailedException
	{
		Set<Node> folders = new LinkedHashSet<Node>();
		for (Object node : nodes)
			if (node instanceof Node && ((Node) node).getParent() != null)
				folders.add(((Node) node).getParent());
		return folders;
	}

	private static String path(Node node) throws CommandFailedException
	{
		return node instanceof net.lorrerel.JXDK.DbNode ? JXDKUtilities.getProjectNode(node).getGUID() + ((net.lorrerel.JXDK.DbNode) node).getDbPath() : node.getName();
	}

	/** The nodes to move: those not inside another selected node, ordered by project and path. */
	public Collection<Node> prepareMove(Set<?> nodes) throws CommandFailedException, OperationVetoException
	{
		TreeSet<Node> sorted = new TreeSet<Node>(new Comparator<Node>()
		{
			public int compare(Node n1, Node n2)
			{
				try
				{
					return path(n1).compareTo(path(n2));
				}
				catch (CommandFailedException e)
				{
					throw new IllegalStateException(e);
				}
			}
		});
		for (Object candidate : nodes)
		{
			boolean inside = false;
			for (Object other : nodes)
				if (other != candidate && JXDKUtilities.isParentOf((Node) candidate, (Node) other))
					inside = true;
			if (!inside)
				sorted.add((Node) candidate);
		}
		return sorted;
	}

	/** Moves the node; answers the mobs the move deleted, none, as the move command deletes no mob. */
	public MoveResult moveNode(Node node, MoveCommand move, ResponseHandler handler) throws CommandFailedException, OperationVetoException
	{
		move.execute(handler, node);
		moved.add(node);
		return new MoveResult(Collections.<Node>emptyList());
	}

	/** Ends a move: forgets the nodes moved since the last end. */
	public void moveEnded()
	{
		moved.clear();
	}
}
