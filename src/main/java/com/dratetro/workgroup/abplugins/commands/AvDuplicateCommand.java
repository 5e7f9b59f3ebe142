package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CopyCommand;

/**
 * Duplicates an asset in its own folder.
 */
public class AvDuplicateCommand implements Command<Node>
{
	public static AvDuplicateCommand create()
	{
		return new AvDuplicateCommand();
	}

	private AvDuplicateCommand()
	{
	}

	public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return CopyCommand.create((FolderNode) node.getParent()).execute(handler, node);
	}
}
