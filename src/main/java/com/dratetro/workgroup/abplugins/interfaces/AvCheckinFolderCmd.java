package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.commands.CheckInMobCommand;

/**
 * Checks the clips of an AAF file in to a folder.
 */
public class AvCheckinFolderCmd extends AvCheckinParam<LinkNode>
{
	public static AvCheckinFolderCmd create()
	{
		return new AvCheckinFolderCmd();
	}

	protected AvCheckinFolderCmd()
	{
	}

	/**
	 * The binary file, head frame and result handling come from AvCheckinParam.
	 */
	@Override
	protected CheckInMobCommand.CheckInType getCheckInType()
	{
		return CheckInMobCommand.CheckInType.FOLDER;
	}
}
