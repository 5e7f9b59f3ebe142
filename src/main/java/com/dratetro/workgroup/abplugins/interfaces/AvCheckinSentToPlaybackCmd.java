package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.commands.CheckInMobCommand;

/**
 * Checks the clips of an AAF file in that an editor sent to a playback device.
 */
public class AvCheckinSentToPlaybackCmd extends AvCheckinParam<LinkNode>
{
	public static AvCheckinSentToPlaybackCmd create()
	{
		return new AvCheckinSentToPlaybackCmd();
	}

	protected AvCheckinSentToPlaybackCmd()
	{
	}

	@Override
	protected CheckInMobCommand.CheckInType getCheckInType()
	{
		return CheckInMobCommand.CheckInType.SENT_TO_PLAYBACK;
	}
}
