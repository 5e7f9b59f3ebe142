package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;

/**
 * Grants or removes a workgroup role on an item for a user or group.
 */
public class AvModifyRoleOnUserCommand extends ModifyRoleOnUserCommand
{
	/**
	 * Only subclasses and classes of this package can create instances.
	 */
	protected AvModifyRoleOnUserCommand()
	{
	}
}
