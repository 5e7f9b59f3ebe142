package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CopyCommand;

/**
 * Copies (pastes) an asset into a folder; clips of the editors are added as associations.
 */
public class AvCopyCmd
{
	private final FolderNode target;

	public static AvCopyCmd create(FolderNode target)
	{
		return new AvCopyCmd(target);
	}

	private AvCopyCmd(FolderNode target)
	{
		this.target = target;
	}

	/**
	 * The node to copy is the one the command runs on; the target folder is fixed at creation. The
	 * result is whatever CopyCommand answers.
	 */
	public Node executeCopy(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return CopyCommand.create(target).execute(handler, node);
	}
}
