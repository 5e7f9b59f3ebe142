package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.abplugins.interfaces.AvCreateLinksCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Links the mobs that checked-in sequences newly refer to into the folders of the sequences,
 * marked as referenced assets.
 */
public class AddReferencedMobsCommand
{
	/** A sequence and the ids of the mobs it newly refers to. */
	public static class AddReferenceMobInfo
	{
		private final FolderNode container;
		private final String mobId;
		private final List<String> referencedMobIds;

		public AddReferenceMobInfo(FolderNode container, String mobId, List<String> referencedMobIds)
		{
			this.container = container;
			this.mobId = mobId;
			this.referencedMobIds = referencedMobIds;
		}

		public String getMobId()
		{
			return mobId;
		}
	}

	private final List<AddReferenceMobInfo> infos;

	public static AddReferencedMobsCommand create(List<AddReferenceMobInfo> infos)
	{
		return new AddReferencedMobsCommand(infos);
	}

	private AddReferencedMobsCommand(List<AddReferenceMobInfo> infos)
	{
		// The list is copied so later changes by the caller do not alter the command; the infos
		// themselves are shared.
		this.infos = new ArrayList<AddReferenceMobInfo>(infos);
	}

	/**
	 * A failure stops the loop, leaving the earlier sequences linked.
	 */
	public Void execute(ResponseHandler handler, FolderNode folder) throws CommandFailedException, OperationVetoException
	{
		for (AddReferenceMobInfo info : infos)
		{
			// Each info gets its own links command. Only the referenced ids are passed, and mobId
			// is not used here.
			AvCreateLinksCommand links = AvCreateLinksCommand.create();
			links.setReferencedMobIDs(info.referencedMobIds);
			// An info without a container falls back to the folder given to execute.
			links.execute(handler, info.container != null ? info.container : folder);
		}
		return null;
	}
}
