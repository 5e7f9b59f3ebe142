/*
 * create obtains the instance from the command factory, and setReferencedMobIDs supplies the ids.
 * When the visitor from internalCommand visits a folder, it sends one create-links request for
 * those ids and returns the new link nodes. The visitor overrides only visitFolder, so no result
 * is set for other node types.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksResponse;

/**
 * Creates links to referenced mobs in a folder, marked as referenced assets.
 */
public class AvCreateLinksCommand extends AbstractCommand<List<LinkNode>>
{
	private List<String> referencedMobIDs = Collections.emptyList();

	public static AvCreateLinksCommand create()
	{
		return CommandFactory.getInstance().createParam(AvCreateLinksCommand.class);
	}

	protected AvCreateLinksCommand()
	{
	}

	/**
	 * The list is stored, not copied, so the caller must not change it before execution; without
	 * this call the empty default is sent.
	 */
	public void setReferencedMobIDs(List<String> referencedMobIDs)
	{
		this.referencedMobIDs = referencedMobIDs;
	}

	@Override
	protected AbstractVisitorCommand<List<LinkNode>> internalCommand()
	{
		return new AbstractVisitorCommand<List<LinkNode>>()
		{
			@Override
			public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
			{
				setResult(getNodeAccessor().requests(node).createMobLinks().referencedMobIDs(referencedMobIDs).execute().linkNodes());
			}
		};
	}
}
