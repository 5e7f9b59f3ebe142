/*
 * Reads the folder ownership setting from the project that contains the given node and maps the
 * stored integer to an OwnershipBehavior. SetOwnershipBehaviorCommand writes the same key.
 */
package com.dratetro.workgroup.abplugins.commands.ownership;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.SettingsUtilities;

/**
 * Reads who owns new folders in the project of a node; never configured, the creator does.
 */
public class GetOwnershipBehaviorCommand
{
	static final PropertyKey OWNERSHIP_BEHAVIOR = PropertyKey.get("com.dratetro.workgroup.Ownership.Behavior", PropertyKey.DIRECT);

	public static GetOwnershipBehaviorCommand create()
	{
		return new GetOwnershipBehaviorCommand();
	}

	private GetOwnershipBehaviorCommand()
	{
	}

	public OwnershipBehavior execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		Object value = SettingsUtilities.getSetting(JXDKUtilities.getProjectNode(node), OWNERSHIP_BEHAVIOR, Object.class);
		// A missing setting gives OwnerIsCreator. So does any number other than 1, because
		// fromValue maps only 1 to OwnerIsParentOwner. Text that is not a number throws
		// NumberFormatException.
		return value == null ? OwnershipBehavior.OwnerIsCreator : OwnershipBehavior.fromValue(Integer.parseInt(value.toString()));
	}
}
