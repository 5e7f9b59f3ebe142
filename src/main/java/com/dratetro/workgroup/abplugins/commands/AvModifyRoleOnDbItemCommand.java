package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;

/**
 * Grants or removes a workgroup role of a user or group on an item (the workgroup roles and the no-access role).
 */
public class AvModifyRoleOnDbItemCommand extends ModifyRoleOnDbItemCommand
{
	/**
	 * Only subclasses and classes of this package can create instances.
	 */
	protected AvModifyRoleOnDbItemCommand()
	{
	}
}
