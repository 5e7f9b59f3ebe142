package com.dratetro.workgroup.abplugins.mm;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;

/**
 * Asks a remote server what kind of workgroup it runs: a workgroup server answers version "5.0".
 * Media manager workgroups (version "4.0") are not reachable from this client, so their transfer
 * manager and workspaces cannot be read.
 */
public class MMClient
{
	/**
	 * @throws CommandFailedException if the server runs no workgroup this client knows
	 */
	public String getWGVersion(String server) throws CommandFailedException
	{
		if (ServerNode.detectServerType(server, UserAuthentification.createDefault()) == Project.ServerType.ALIENBRAIN)
			return "5.0";
		throw new CommandFailedException("No workgroup server at " + server);
	}

	public String getTMServerName(String server) throws CommandFailedException
	{
		throw new CommandFailedException("Media manager workgroups are not supported: " + server);
	}

	public String[] getWorkspaces(String server, String user) throws CommandFailedException
	{
		throw new CommandFailedException("Media manager workgroups are not supported: " + server);
	}
}
