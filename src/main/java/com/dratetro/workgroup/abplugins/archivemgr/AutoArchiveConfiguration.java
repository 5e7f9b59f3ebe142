/*
 * Static helpers that put the AUTOARCHIVEDIRECT property with value "1" on each folder of a list,
 * or remove it.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import java.util.List;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Marks folders whose clips are archived automatically, or takes the mark away.
 */
public final class AutoArchiveConfiguration
{
	private AutoArchiveConfiguration()
	{
	}

	/**
	 * Folders are set one at a time, so if one fails the earlier folders stay marked and the later
	 * ones are left unchanged.
	 */
	public static void setAutoArchiveFolder(List<Node> folders) throws CommandFailedException
	{
		for (Node folder : folders)
			folder.properties().set(AvPropertyKeys.AUTOARCHIVEDIRECT, "1");
	}

	/**
	 * An empty list changes nothing.
	 */
	public static void unsetAutoArchiveFolder(List<Node> folders) throws CommandFailedException
	{
		for (Node folder : folders)
			folder.properties().remove(AvPropertyKeys.AUTOARCHIVEDIRECT);
	}
}
