/*
 * Finds the file mobs that a list of master mob nodes use, and whether each one is online. It
 * makes two bulk server calls in order. The first reads the master mobs to collect their file mob
 * ids, and the second reads those file mobs with the online-status keys. Only file mobs whose node
 * comes back are added to the MasterMobUsage.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.FileMobOnlineStatus;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Finds the file mobs that the given master mobs use and whether their media are online.
 */
public class GetMasterMobUsageCommand
{
	private final List<DbNode> masterMobs;

	public static GetMasterMobUsageCommand create(List<DbNode> masterMobs)
	{
		return new GetMasterMobUsageCommand(masterMobs);
	}

	private GetMasterMobUsageCommand(List<DbNode> masterMobs)
	{
		// Copied, so later changes to the caller's list do not change what is asked for.
		this.masterMobs = new ArrayList<DbNode>(masterMobs);
	}

	public MasterMobUsage executeGetMasterMobUsage(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		List<MasterMobInfoGet> gets = new ArrayList<MasterMobInfoGet>();
		// Each master mob is asked for with its node name as the mob id, seen from its parent
		// node.
		for (DbNode node : masterMobs)
			gets.add(new MasterMobInfoGet(node.getParent(), node.getName()));
		// The LinkedHashSet drops a file mob that several master mobs share, so it is asked for
		// once, and it keeps first-seen order.
		Set<String> fileMobIds = new LinkedHashSet<String>();
		for (MasterMobInfoBulkResultGet.MasterMobInfoResultGet info : GetMasterMobInfoBulkCommand.create(gets).executeGetMasterMobInfoBulk(handler, project)
			.getMasterMobInfos().values())
			fileMobIds.addAll(info.getFileMobs());
		List<FileMobInfo> fileMobs = new ArrayList<FileMobInfo>();
		for (String id : fileMobIds)
			fileMobs.add(new FileMobInfo(id));
		// The keys are copied into a new list, so adding the format key leaves
		// FileMobOnlineStatus.KEYS unchanged.
		List<PropertyKey> keys = new ArrayList<PropertyKey>(FileMobOnlineStatus.KEYS);
		keys.add(AvPropertyKeys.FILEMOBFORMATDIRECT);
		MasterMobUsage usage = new MasterMobUsage();
		for (FileMobInfoBulkResultGet.FileMobInfoResultGet info : GetFileMobInfoBulkCommand.create(fileMobs, keys).executeGetFileMobInfoBulkCommand(handler, project)
			.getFileMobInfos().values())
			if (info.getNode() != null)
				usage.add(info.getNode(), FileMobOnlineStatus.isOnline(info.getProperties()));
		return usage;
	}
}
