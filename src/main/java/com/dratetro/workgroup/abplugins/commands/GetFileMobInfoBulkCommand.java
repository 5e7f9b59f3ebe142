/*
 * Reads, in a single "NxNServer_WgsGetFileMobInfoBulk" server call, the properties named by a set
 * of keys for a number of file mobs. The static create copies the file mobs and keys into the
 * command. When the command runs on a database node, the visitor builds the request from those two
 * fields and wraps the reply in a FileMobInfoBulkResultGet.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Reads the node and the asked properties of a number of file mobs in one server call.
 */
public class GetFileMobInfoBulkCommand extends AbstractCommand<FileMobInfoBulkResultGet>
{
	private List<FileMobInfo> fileMobs = new ArrayList<FileMobInfo>();
	private PropertyList properties = new PropertyList();

	public static GetFileMobInfoBulkCommand create(Collection<FileMobInfo> fileMobs, Collection<PropertyKey> keys)
	{
		GetFileMobInfoBulkCommand cmd = CommandFactory.getInstance().createParam(GetFileMobInfoBulkCommand.class);
		// The collection is copied, so later changes to the caller's collection do not reach the
		// request.
		cmd.fileMobs = new ArrayList<FileMobInfo>(fileMobs);
		cmd.properties = new PropertyList();
		// Only keys go into this list; it names the properties the server should answer for each
		// file mob.
		cmd.properties.putAllKeys(keys);
		return cmd;
	}

	protected GetFileMobInfoBulkCommand()
	{
	}

	public FileMobInfoBulkResultGet executeGetFileMobInfoBulkCommand(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, node);
	}

	@Override
	protected AbstractVisitorCommand<FileMobInfoBulkResultGet> internalCommand()
	{
		return new AbstractVisitorCommand<FileMobInfoBulkResultGet>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				ParamList inParams = new ParamList();
				ParamList list = new ParamList();
				// Only the mob id of each FileMobInfo is sent, as one more "MobId" entry; an empty
				// collection sends an empty "FileMobList".
				for (FileMobInfo info : fileMobs)
					list.add("MobId", info.getMobId());
				inParams.set("FileMobList", list);
				inParams.set("PropertyList", properties);
				// If the server call throws, no result is set; otherwise the reply is wrapped
				// together with the visited node.
				setResult(new FileMobInfoBulkResultGet(node, node.runCommand(getHandler(), "NxNServer_WgsGetFileMobInfoBulk", inParams)));
			}
		};
	}
}
