/*
 * Writes property updates for several file mobs in one "NxNServer_WgsSetFileMobInfoBulk" call.
 * create copies the list. When the command runs on a database node, the visitor builds the
 * "FileMobList" with fileMobs and wraps the reply in a FileMobInfoBulkResultSet, keyed by mob id.
 * SetMasterMobInfoBulkCommand reuses the static fileMobs builder for a master mob's file mob
 * updates.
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

/**
 * Writes the properties of a number of file mobs in one server call.
 */
public class SetFileMobInfoBulkCommand extends AbstractCommand<FileMobInfoBulkResultSet>
{
	private List<FileMobInfoSet> fileMobs = new ArrayList<FileMobInfoSet>();

	public static SetFileMobInfoBulkCommand create(List<FileMobInfoSet> fileMobs)
	{
		SetFileMobInfoBulkCommand cmd = CommandFactory.getInstance().createParam(SetFileMobInfoBulkCommand.class);
		// Copied, so later changes to the caller's list do not reach the request.
		cmd.fileMobs = new ArrayList<FileMobInfoSet>(fileMobs);
		return cmd;
	}

	protected SetFileMobInfoBulkCommand()
	{
	}

	public FileMobInfoBulkResultSet executeSetFileMobInfoBulk(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, node);
	}

	/** The file mobs as "FileMob" parameters (MobId, PropertyListUpdate). */
	static ParamList fileMobs(List<FileMobInfoSet> fileMobs)
	{
		ParamList list = new ParamList();
		// Each FileMobInfoSet becomes one "FileMob" entry, in list order; an empty list gives an
		// empty ParamList.
		for (FileMobInfoSet info : fileMobs)
		{
			ParamList fileMob = new ParamList();
			fileMob.set("MobId", info.getMobId());
			// The PropertyList is passed on as it is.
			fileMob.set("PropertyListUpdate", info.getProperties());
			list.add("FileMob", fileMob);
		}
		return list;
	}

	@Override
	protected AbstractVisitorCommand<FileMobInfoBulkResultSet> internalCommand()
	{
		return new AbstractVisitorCommand<FileMobInfoBulkResultSet>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				ParamList inParams = new ParamList();
				// The argument is the command's field, which shares its name with the static
				// builder.
				inParams.set("FileMobList", fileMobs(fileMobs));
				setResult(new FileMobInfoBulkResultSet(node, node.runCommand(getHandler(), "NxNServer_WgsSetFileMobInfoBulk", inParams)));
			}
		};
	}
}
