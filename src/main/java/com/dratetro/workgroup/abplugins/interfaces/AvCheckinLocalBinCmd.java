/*
 * The two setters feed getMobAttributes, which the base check-in reads when it executes; the
 * check-in type is always LOCAL_BIN.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.HashMap;
import java.util.Map;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvSystemProperty;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.CheckInMobCommand;

/**
 * Checks the clips of a local bin of an editor in; the clips keep the names of the editor's
 * project and bin they came from.
 */
public class AvCheckinLocalBinCmd extends AvCheckinParam<LinkNode>
{
	private String localProject;
	private String localBin;

	public static AvCheckinLocalBinCmd create()
	{
		return new AvCheckinLocalBinCmd();
	}

	protected AvCheckinLocalBinCmd()
	{
	}

	public void setLocalProject(String localProject)
	{
		this.localProject = localProject;
	}

	public void setLocalBin(String localBin)
	{
		this.localBin = localBin;
	}

	@Override
	protected CheckInMobCommand.CheckInType getCheckInType()
	{
		return CheckInMobCommand.CheckInType.LOCAL_BIN;
	}

	/**
	 * Only the names that were set are added, so with neither set the map is empty rather than
	 * null, and the base class still passes it to the check-in command.
	 */
	@Override
	protected Map<PropertyKey, ?> getMobAttributes()
	{
		Map<PropertyKey, String> attributes = new HashMap<PropertyKey, String>();
		if (localProject != null)
			attributes.put(AvPropertyKeys.ORIGINAL_PROJECT, localProject);
		if (localBin != null)
			attributes.put(PropertyKey.get(AvSystemProperty.SYSTEM_ATTR_ORIGINAL_BIN.getIdentifier(), PropertyKey.FORWARD_TO_TARGET), localBin);
		return attributes;
	}
}
