/*
 * Writes changes to several master mobs in one "NxNServer_WgsSetMasterMobInfoBulk" call. create
 * copies the MasterMobInfoSet collection, and setCreateRenderedEffectLinks sets the one flag.
 * createParams runs when the command visits a database node and turns each set into a "MasterMob"
 * entry. The reply becomes a MasterMobInfoBulkResultSet with the returned node per mob id.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Writes in one server call the links, properties, file mobs, dependencies and anonymous
 * properties of a number of master mobs.
 */
public class SetMasterMobInfoBulkCommand extends AbstractCommand<MasterMobInfoBulkResultSet>
{
	private List<MasterMobInfoSet> mobInfos = new ArrayList<MasterMobInfoSet>();
	/**
	 * Defaults to false until the setter is called.
	 */
	private boolean createRenderedEffectLinks;

	public static SetMasterMobInfoBulkCommand create(Collection<MasterMobInfoSet> mobInfos)
	{
		SetMasterMobInfoBulkCommand cmd = CommandFactory.getInstance().createParam(SetMasterMobInfoBulkCommand.class);
		cmd.mobInfos = new ArrayList<MasterMobInfoSet>(mobInfos);
		return cmd;
	}

	protected SetMasterMobInfoBulkCommand()
	{
	}

	public void setCreateRenderedEffectLinks(boolean createRenderedEffectLinks)
	{
		this.createRenderedEffectLinks = createRenderedEffectLinks;
	}

	public MasterMobInfoBulkResultSet executeSetMasterMobInfoBulk(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, node);
	}

	/**
	 * One "MobId" entry per id; for example, ids "a" and "b" give two entries, and an empty list
	 * gives an empty ParamList, which is still sent.
	 */
	private static ParamList ids(List<String> ids)
	{
		ParamList list = new ParamList();
		for (String id : ids)
			list.add("MobId", id);
		return list;
	}

	ParamList createParams()
	{
		ParamList inParams = new ParamList();
		// Every request carries Preflight false and an empty required-property list.
		inParams.set("Preflight", false);
		inParams.set("RequiredPropertyList", new PropertyList());
		inParams.set("CreateRenderedEffectLinks", createRenderedEffectLinks);
		ParamList mobs = new ParamList();
		for (MasterMobInfoSet info : mobInfos)
		{
			ParamList mob = new ParamList();
			// The parent handle is sent only when the parent is a database node.
			if (info.getParent() instanceof DbNode)
				mob.set("ParentHandle", ((DbNode) info.getParent()).getHandle());
			mob.set("MobId", info.getMobId());
			// When the MIME type is null, no "MimeType" is sent.
			if (info.getMimeType() != null)
				mob.set("MimeType", info.getMimeType());
			mob.set("PropertyListUpdate", info.getPropertyUpdateList());
			// Reuses the file mob builder, so each update has the same MobId and
			// PropertyListUpdate shape as in the file mob bulk write.
			mob.set("FileMobListUpdate", SetFileMobInfoBulkCommand.fileMobs(info.getFileMobInfoUpdateList()));
			mob.set("FileMobListRemove", ids(info.getFileMobRemoveIds()));
			mob.set("DependencyListUpdate", ids(info.getDependencyUpdateIds()));
			mob.set("DependencyListRemove", ids(info.getDependencyRemoveIds()));
			// The anonymous lists are converted here, so entries added to the MasterMobInfoSet
			// before the command runs are included.
			mob.set("AnonymousPropertyListAdd", info.getAnonymousPropertyAddList().toParamList());
			mob.set("AnonymousPropertyListUpdate", info.getAnonymousPropertyUpdateList().toParamList());
			mob.set("AnonymousPropertyListRemove", info.getAnonymousPropertyRemoveList().toParamList());
			mobs.add("MasterMob", mob);
		}
		inParams.set("MasterMobList", mobs);
		return inParams;
	}

	@Override
	protected AbstractVisitorCommand<MasterMobInfoBulkResultSet> internalCommand()
	{
		return new AbstractVisitorCommand<MasterMobInfoBulkResultSet>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				// createParams is called while the command runs, so the flag and the sets'
				// contents are read at that moment.
				ParamList outParams = node.runCommand(getHandler(), "NxNServer_WgsSetMasterMobInfoBulk", createParams());
				setResult(new MasterMobInfoBulkResultSet(node, outParams));
			}
		};
	}
}
