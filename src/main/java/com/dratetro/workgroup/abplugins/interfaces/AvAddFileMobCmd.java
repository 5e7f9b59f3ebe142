/*
 * Both setters must be called before execute. createFileMobProperties reads the locator and the
 * mob id. execute wraps those properties in one file mob entry, keyed by the locator's output id,
 * inside one master mob entry, and sends that as a bulk update to the folder.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.Collections;

import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Adds a media file (a file mob at the location of a locator) to a master clip in a folder.
 */
public class AvAddFileMobCmd implements Command<Void>
{
	private String masterMobId;
	private locator locator;

	public void setMasterMobId(String masterMobId)
	{
		this.masterMobId = masterMobId;
	}

	public void setLocator(locator locator)
	{
		this.locator = locator;
	}

	/** The properties of the new file mob, as a check-in writes them. */
	PropertyList createFileMobProperties()
	{
		PropertyList properties = new PropertyList();
		properties.put(PropertyKey.DISPLAY_NAME_FORWARD, locator.getName());
		properties.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, locator.getLocator());
		properties.put(AvPropertyKeys.FILE_MOB_TYPEDIRECT, locator.getType());
		properties.put(AvPropertyKeys.FILEMOBFORMATDIRECT, locator.getFormat());
		properties.put(AvPropertyKeys.FILEMOBSIZEDIRECT, locator.getSize());
		properties.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, locator.getResolutionUID());
		properties.put(AvPropertyKeys.FILEMOBAFFINITYDIRECT, masterMobId);
		// A status of 1 maps to "1"; any other status maps to an empty string.
		properties.put(AvPropertyKeys.FILEMOBSTATUS, locator.getStatus() == 1 ? "1" : "");
		return properties;
	}

	/**
	 * Always returns null; failures come only as exceptions from the bulk command.
	 */
	public Void execute(ResponseHandler handler, Node folder) throws CommandFailedException, OperationVetoException
	{
		// The third argument is null; only the file mob list set on the next line goes into this
		// entry.
		MasterMobInfoSet info = new MasterMobInfoSet(folder, masterMobId, null);
		info.setFileMobInfoUpdateList(Collections.singletonList(new FileMobInfoSet(locator.getOutputIDString(), createFileMobProperties())));
		// The cast fails with ClassCastException when the node is not a folder.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(info)).executeSetMasterMobInfoBulk(handler, (FolderNode) folder);
		return null;
	}
}
