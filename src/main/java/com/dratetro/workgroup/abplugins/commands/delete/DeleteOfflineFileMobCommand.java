/*
 * Removes one file mob from a master clip by sending a single master mob update through the bulk
 * update command. The master clip is fixed when the command is created, and the file mob comes
 * with each call, so one instance can remove several file mobs one after another.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.Collections;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

/**
 * Takes a file mob whose media file is gone (offline) from its master clip.
 */
public class DeleteOfflineFileMobCommand implements Command<Void>
{
	private final AbstractAssetFileNode masterMob;

	public static DeleteOfflineFileMobCommand create(AbstractAssetFileNode masterMob)
	{
		return new DeleteOfflineFileMobCommand(masterMob);
	}

	private DeleteOfflineFileMobCommand(AbstractAssetFileNode masterMob)
	{
		this.masterMob = masterMob;
	}

	/** Removes the given file mob from the master clip. */
	public Void execute(ResponseHandler handler, Node fileMob) throws CommandFailedException, OperationVetoException
	{
		// The update names the master clip by its parent and its name, and the only change set on
		// it is the file mob's name in the remove list.
		MasterMobInfoSet info = new MasterMobInfoSet(masterMob.getParent(), masterMob.getName(), null);
		info.setFileMobRemoveIds(Collections.singletonList(fileMob.getName()));
		// The bulk update runs against the master clip's parent, the same node the update names.
		SetMasterMobInfoBulkCommand.create(Collections.singletonList(info)).executeSetMasterMobInfoBulk(handler, masterMob.getParent());
		return null;
	}
}
