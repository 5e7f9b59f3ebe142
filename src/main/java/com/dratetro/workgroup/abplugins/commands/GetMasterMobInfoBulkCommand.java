/*
 * Reads in a single "NxNServer_WgsGetMasterMobInfoBulk" call what the server holds on a number of
 * master mobs. create copies the mob requests. The setters choose which target and link node
 * properties and anonymous properties come back, and whether dependencies and link node parents
 * are wanted; they must be called before execute. createParams turns this state into the request,
 * and the visitor sends it from the database node the command runs on and wraps the reply in a
 * MasterMobInfoBulkResultGet.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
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
 * Reads in one server call what the workgroup knows of a number of master mobs: target and link
 * nodes with the asked properties, file mobs, dependencies, link parents and anonymous properties.
 */
public class GetMasterMobInfoBulkCommand extends AbstractCommand<MasterMobInfoBulkResultGet>
{
	private List<MasterMobInfoGet> mobInfos = new ArrayList<MasterMobInfoGet>();
	/**
	 * Unless a setter replaces them, these lists stay empty and are sent empty.
	 */
	private PropertyList targetNodeProperties = new PropertyList();
	private PropertyList linkNodeProperties = new PropertyList();
	private AnonymousPropertyList anonymousProperties = new AnonymousPropertyList();
	/**
	 * Both flags default to false, so dependencies and link node parents are asked for only after
	 * their setters are called with true.
	 */
	private boolean doGetDependencies;
	private boolean doGetLinkNodeParents;

	public static GetMasterMobInfoBulkCommand create(List<MasterMobInfoGet> mobInfos)
	{
		GetMasterMobInfoBulkCommand cmd = CommandFactory.getInstance().createParam(GetMasterMobInfoBulkCommand.class);
		cmd.mobInfos = new ArrayList<MasterMobInfoGet>(mobInfos);
		return cmd;
	}

	protected GetMasterMobInfoBulkCommand()
	{
	}

	/**
	 * The list is stored, not copied, so changes made to it before execute still reach the
	 * request.
	 */
	public void setTargetNodeProperties(PropertyList targetNodeProperties)
	{
		this.targetNodeProperties = targetNodeProperties;
	}

	public void setLinkNodeProperties(PropertyList linkNodeProperties)
	{
		this.linkNodeProperties = linkNodeProperties;
	}

	public void setAnonymousProperties(AnonymousPropertyList anonymousProperties)
	{
		this.anonymousProperties = anonymousProperties;
	}

	public void setDoGetDependencies(boolean doGetDependencies)
	{
		this.doGetDependencies = doGetDependencies;
	}

	public void setDoGetLinkNodeParents(boolean doGetLinkNodeParents)
	{
		this.doGetLinkNodeParents = doGetLinkNodeParents;
	}

	public MasterMobInfoBulkResultGet executeGetMasterMobInfoBulk(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, node);
	}

	/**
	 * Each mob becomes one "MasterMob" entry holding its id. The parent's handle is added only
	 * when the parent is a database node; any other parent, or a null one, sends no
	 * "ParentHandle".
	 */
	ParamList createParams()
	{
		ParamList inParams = new ParamList();
		ParamList mobs = new ParamList();
		for (MasterMobInfoGet info : mobInfos)
		{
			ParamList mob = new ParamList();
			if (info.getParent() instanceof DbNode)
				mob.set("ParentHandle", ((DbNode) info.getParent()).getHandle());
			mob.set("MobId", info.getMobId());
			mobs.add("MasterMob", mob);
		}
		inParams.set("MasterMobList", mobs);
		inParams.set("TargetNodePropertyList", targetNodeProperties);
		inParams.set("LinkNodePropertyList", linkNodeProperties);
		// The anonymous properties are converted to a ParamList each time the request is built.
		inParams.set("AnonymousPropertyList", anonymousProperties.toParamList());
		inParams.set("GetDependencies", doGetDependencies);
		inParams.set("GetLinkNodeParents", doGetLinkNodeParents);
		return inParams;
	}

	@Override
	protected AbstractVisitorCommand<MasterMobInfoBulkResultGet> internalCommand()
	{
		return new AbstractVisitorCommand<MasterMobInfoBulkResultGet>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				// createParams is called here, while the command runs, so setter calls made after
				// create but before execute are included.
				ParamList outParams = node.runCommand(getHandler(), "NxNServer_WgsGetMasterMobInfoBulk", createParams());
				setResult(new MasterMobInfoBulkResultGet(node, outParams));
			}
		};
	}
}
