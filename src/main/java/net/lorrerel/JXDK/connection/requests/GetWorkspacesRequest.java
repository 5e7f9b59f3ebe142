/*
 * Collects the server name, user name and password for a workspace lookup as fluent properties.
 * Each is null until set, and each setter returns this so calls can chain.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * Returns a request that retrieves workspaces from a given server.
 */
public abstract class GetWorkspacesRequest implements Request<GetWorkspacesResponse>
{
	private String serverName;
	private String userName;
	/**
	 * Held as a plain String and returned as is by password().
	 */
	private String password;
	
	public String serverName()
	{
		return this.serverName;
	}
	
	public GetWorkspacesRequest serverName(String serverName)
	{
		this.serverName = serverName;
		return this;
	}
	
	public String userName()
	{
		return this.userName;
	}
	
	public GetWorkspacesRequest userName(String userName)
	{
		this.userName = userName;
		return this;
	}
	
	public String password()
	{
		return this.password;
	}
	
	public GetWorkspacesRequest password(String password)
	{
		this.password = password;
		return this;
	}
	
}
