/*
 * Lists the workspaces of a shared storage server. A caller gets an instance from create() and may
 * set the server name before running it. When the command visits a database node, it sends one
 * get-workspaces request with that name and wraps each returned entry in this class's own Result
 * type. The list of Results becomes the command's result.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesResponse;

/**
 * Reads the workspaces of a shared storage server ("" for the one the workgroup is configured
 * with) and the current user's permission on each.
 */
public class AvGetWorkspaceListCmd extends AbstractCommand<List<AvGetWorkspaceListCmd.Result>>
{
	/**
	 * Read only while the command visits its node, so setServerName must be called before
	 * execution to take effect.
	 */
	private String serverName = "";

	public static AvGetWorkspaceListCmd create()
	{
		return CommandFactory.getInstance().createParam(AvGetWorkspaceListCmd.class);
	}

	protected AvGetWorkspaceListCmd()
	{
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	@Override
	protected AbstractVisitorCommand<List<Result>> internalCommand()
	{
		return new AbstractVisitorCommand<List<Result>>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				GetWorkspacesResponse response = getNodeAccessor().requests(node).getWorkspaces().serverName(serverName).execute();
				// The list keeps the response's workspace order; a response with no workspaces
				// gives an empty list, not null.
				List<Result> results = new ArrayList<Result>();
				for (GetWorkspacesResponse.Result workspace : response.workspaces())
					results.add(new Result(workspace));
				setResult(results);
			}
		};
	}

	/** A workspace: server, name and permission (2 for read and write). */
	public static class Result extends GetWorkspacesResponse.Result
	{
		Result(GetWorkspacesResponse.Result workspace)
		{
			// Builds a new object from the server name, server type, workspace name and permission
			// of the response entry.
			super(workspace.getServerName(), workspace.getServerType(), workspace.getWorkspaceName(), workspace.getPermission());
		}
	}
}
