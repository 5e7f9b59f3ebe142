package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.commands.GetRolesCommand;

/**
 * Reads the roles granted on workgroup items, as the workgroup role panels show them.
 */
public class AvGetRolesCommand extends GetRolesCommand
{
	/**
	 * Only subclasses and classes of this package can create instances.
	 */
	protected AvGetRolesCommand()
	{
	}
}
