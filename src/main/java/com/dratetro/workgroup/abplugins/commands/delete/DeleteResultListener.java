package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

/**
 * Told the result of each deletion of a delete command; a veto stops the command.
 */
public interface DeleteResultListener extends EventListener
{
	/** The result for a media file (the event's node is the file mob). */
	void deleteMediaResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException;

	/** The result for an asset. */
	void deleteResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException;
}
