/*
 * Holds workspace lookup results as a list of Result value objects, each pairing a server name and
 * integer type with a workspace name and integer permission. The constructor rejects null and
 * copies the list, and workspaces() hands out a read-only view, so the held list can't change
 * after construction. The Result objects themselves expose only getters.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.common.ToStringHelper;

public class GetWorkspacesResponse implements Response
{
	private final List<Result> workspaces;
	
	public static class Result
	{
		private String serverName;
		private int serverType;
		private String workspaceName;
		private int permission;
		
		public Result(String serverName, int serverType, String workspaceName, int permission)
		{
			this.serverName = serverName;
			this.serverType = serverType;
			this.workspaceName = workspaceName;
			this.permission = permission;
		}
		
		public String getServerName()
		{
			return serverName;
		}
		
		public int getServerType()
		{
			return serverType;
		}
		
		public String getWorkspaceName()
		{
			return workspaceName;
		}
		
		public int getPermission()
		{
			return permission;
		}
		
		@Override
		public String toString()
		{
			// Lists all four fields with their names, including the raw integer type and
			// permission.
			return new ToStringHelper(this)
				.append("serverName", serverName)
				.append("serverType", serverType)
				.append("workspaceName", workspaceName)
				.append("permission", permission)
				.toString();
		}
		
	}
	
	public GetWorkspacesResponse(List<Result> workspaces)
	{
		if (workspaces == null)
		{
			throw new IllegalArgumentException("workspaces");
		}
		// Copying means later changes to the caller's list don't reach this response; an empty
		// list is accepted.
		this.workspaces = new ArrayList<Result>(workspaces);
	}
	
	/**
	 * Returns an unmodifiable list.
	 */
	public List<Result> workspaces()
	{
		return Collections.unmodifiableList(workspaces);
	}
	
}
