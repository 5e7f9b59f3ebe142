package com.dratetro.workgroup.abplugins.interfaces;

import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.Command;

/**
 * A check-in of the clips of an AAF file (with an optional head frame) of an editor; answers the
 * link of the primary clip.
 */
public abstract class AvCheckinParam<T> implements Command<T>
{
	private String binaryFile;
	private String headframeFile;

	public void setBinaryFile(String binaryFile)
	{
		this.binaryFile = binaryFile;
	}

	public void setHeadframeFile(String headframeFile)
	{
		this.headframeFile = headframeFile;
	}

	protected abstract CheckInMobCommand.CheckInType getCheckInType();

	/** Attributes that the check-in sets on the clips, none by default. */
	protected Map<PropertyKey, ?> getMobAttributes()
	{
		return null;
	}

	@SuppressWarnings("unchecked")
	public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		CheckInMobCommand cmd = CheckInMobCommand.create(getCheckInType());
		cmd.setBinaryFile(binaryFile);
		if (headframeFile != null)
			cmd.setHeadframeFile(headframeFile);
		// getMobAttributes is called twice, so an override must give the same attributes on each
		// call.
		if (getMobAttributes() != null)
			cmd.setMobAttributes(getMobAttributes());
		List<LinkNode> links = cmd.execute(handler, node);
		// The command checks in only into a version-controlled folder; on any other node it sends nothing.
		if (links == null)
			throw new CommandFailedException("Clips can be checked in only into a folder of the project.");
		// A check-in that produced no links answers null rather than failing. Otherwise the first
		// link is taken as the primary clip. The cast is unchecked, so a subclass whose T is not
		// LinkNode fails only where the caller uses the result.
		return links.isEmpty() ? null : (T) links.get(0);
	}
}
