/*
 * Writes the ids of a lock delete behavior and an OMF delete behavior as two integer project
 * settings. They go under the keys that GetDeleteBehaviorCommand reads back.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.SettingsUtilities;

/**
 * Stores the delete settings of a workgroup.
 */
public class SetDeleteBehaviorCommand
{
	private final LockDeleteBehavior lockDeleteBehavior;
	private final OmfDeleteBehavior omfDeleteBehavior;

	public static SetDeleteBehaviorCommand create(LockDeleteBehavior lockDeleteBehavior, OmfDeleteBehavior omfDeleteBehavior)
	{
		return new SetDeleteBehaviorCommand(lockDeleteBehavior, omfDeleteBehavior);
	}

	private SetDeleteBehaviorCommand(LockDeleteBehavior lockDeleteBehavior, OmfDeleteBehavior omfDeleteBehavior)
	{
		this.lockDeleteBehavior = lockDeleteBehavior;
		this.omfDeleteBehavior = omfDeleteBehavior;
	}

	public Void execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		// The id is stored as an Integer so the reader's parse of its string form returns the same
		// id. For example, SKIP stores 1 and reads back as SKIP, and OMF NOT_ALLOW stores 0 and
		// reads back as NOT_ALLOW.
		SettingsUtilities.setSetting(project, GetDeleteBehaviorCommand.LOCK_DELETE_BEHAVIOR, Integer.valueOf(lockDeleteBehavior.getID()));
		SettingsUtilities.setSetting(project, GetDeleteBehaviorCommand.OMF_DELETE_BEHAVIOR, Integer.valueOf(omfDeleteBehavior.getID()));
		return null;
	}
}
