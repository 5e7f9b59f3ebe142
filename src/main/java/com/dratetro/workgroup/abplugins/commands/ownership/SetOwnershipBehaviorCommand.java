/*
 * Stores the value of an OwnershipBehavior as an integer project setting, under the key
 * GetOwnershipBehaviorCommand reads.
 */
package com.dratetro.workgroup.abplugins.commands.ownership;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.SettingsUtilities;

/**
 * Stores who owns new folders in a project.
 */
public class SetOwnershipBehaviorCommand
{
	private final OwnershipBehavior behavior;

	public static SetOwnershipBehaviorCommand create(OwnershipBehavior behavior)
	{
		return new SetOwnershipBehaviorCommand(behavior);
	}

	private SetOwnershipBehaviorCommand(OwnershipBehavior behavior)
	{
		this.behavior = behavior;
	}

	public Void execute(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		// OwnerIsParentOwner is written as 1 and OwnerIsCreator as 0. The reader parses the
		// value's string form, so the value is stored as a plain Integer.
		SettingsUtilities.setSetting(project, GetOwnershipBehaviorCommand.OWNERSHIP_BEHAVIOR, Integer.valueOf(behavior.getValue()));
		return null;
	}
}
