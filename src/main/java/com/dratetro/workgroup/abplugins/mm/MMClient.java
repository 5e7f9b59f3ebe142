package com.dratetro.workgroup.abplugins.mm;

import net.lorrerel.JXDK.AuthentificationFailedException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.ConnectionManager;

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
		// A workgroup server answers a guest login, if only with a refusal; a host without one fails to connect.
		try
		{
			ServerNode node = ConnectionManager.createServerNode(Project.ServerType.ALIENBRAIN, server, server, UserAuthentification.GUEST);
			node.login(ResponseHandler.NULL_RESPONSE_HANDLER);
			// The session is only a probe, so it ends as soon as the login returns.
			node.logout();
		}
		catch (AuthentificationFailedException e)
		{
			// a workgroup server refused the guest
		}
		catch (OperationVetoException e)
		{
			// A vetoed login is the one failure passed on to the caller, wrapped as
			// CommandFailedException.
			throw new CommandFailedException(e);
		}
		// Reached after a successful login and after a refused guest alike.
		return "5.0";
	}

	/**
	 * Always throws, whatever the server; the server name only goes into the message.
	 */
	public String getTMServerName(String server) throws CommandFailedException
	{
		throw new CommandFailedException("Media manager workgroups are not supported: " + server);
	}

	/**
	 * Always throws, whatever the server or user; only the server name goes into the message.
	 */
	public String[] getWorkspaces(String server, String user) throws CommandFailedException
	{
		throw new CommandFailedException("Media manager workgroups are not supported: " + server);
	}
}
