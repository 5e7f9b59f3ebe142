package com.dratetro.workgroup.abplugins.archivemgr;

import java.util.Collections;
import java.util.Map;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinParam;
import com.dratetro.workgroup.abplugins.util.AvSystemProperty;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.CheckInMobCommand;

/**
 * Checks the clips of an AAF file in to the archive; the clips keep the name of the host they
 * were archived from.
 */
public class AvCheckinArchiveCmd extends AvCheckinParam<LinkNode>
{
	private String sourceHost;

	public static AvCheckinArchiveCmd create()
	{
		return new AvCheckinArchiveCmd();
	}

	protected AvCheckinArchiveCmd()
	{
	}

	public void setSourceHost(String sourceHost)
	{
		this.sourceHost = sourceHost;
	}

	@Override
	protected CheckInMobCommand.CheckInType getCheckInType()
	{
		return CheckInMobCommand.CheckInType.FOLDER;
	}

	@Override
	protected Map<PropertyKey, ?> getMobAttributes()
	{
		// Without a source host no mob attributes are sent. Otherwise the host name goes under the
		// source host key, forwarded to the target. The map holds one entry and cannot be changed.
		return sourceHost == null ? null : Collections.singletonMap(
			PropertyKey.get(AvSystemProperty.SYSTEM_ATTR_SRC_HOST_NAME.getIdentifier(), PropertyKey.FORWARD_TO_TARGET), sourceHost);
	}
}
