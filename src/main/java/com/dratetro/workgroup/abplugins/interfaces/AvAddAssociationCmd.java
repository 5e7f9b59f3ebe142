/*
 * create obtains the instance from the command factory, and setNodes fills the list that the
 * visitor from internalCommand reads when it visits a folder. The visitor overrides only
 * visitFolder, so only a folder target produces a result. The nodes must be set before execution,
 * or the empty default list is sent.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksResponse;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * Adds clips to a folder as associations (links to the same clips, with the clips they consist of);
 * answers the monikers of the new links.
 */
public class AvAddAssociationCmd extends AbstractCommand<List<ObjectMoniker>>
{
	private List<DbNode> nodes = Collections.emptyList();

	public static AvAddAssociationCmd create()
	{
		return CommandFactory.getInstance().createParam(AvAddAssociationCmd.class);
	}

	protected AvAddAssociationCmd()
	{
	}

	/**
	 * Each node is cast to DbNode, so any other node type fails with ClassCastException; the nodes
	 * go into a new list, so later changes to the caller's list are not seen.
	 */
	public void setNodes(List<? extends Node> nodes)
	{
		this.nodes = new ArrayList<DbNode>();
		for (Node node : nodes)
			this.nodes.add((DbNode) node);
	}

	@Override
	protected AbstractVisitorCommand<List<ObjectMoniker>> internalCommand()
	{
		return new AbstractVisitorCommand<List<ObjectMoniker>>()
		{
			@Override
			public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
			{
				List<ObjectMoniker> monikers = new ArrayList<ObjectMoniker>();
				for (LinkNode link : getNodeAccessor().requests(node).createMobLinks().nodes(nodes).execute().linkNodes())
					monikers.add(new ObjectMoniker(link));
				setResult(monikers);
			}
		};
	}
}
