package com.dratetro.workgroup.abplugins.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;

/**
 * A connection to a project of another workgroup server, e.g. the archive manager or the source
 * of a drag and drop.
 */
public class AvConnection
{
	private String serverName;
	private String projectName;
	private ProjectNode projectNode;

	/** Names the server and the project to connect to. */
	public void init(String serverName, String projectName)
	{
		this.serverName = serverName;
		this.projectName = projectName;
	}

	public void login(String userName, String encryptedPassword, String method) throws CommandFailedException
	{
		try
		{
			// init must have run first; the server name serves both for the address lookup and as
			// the project's server name.
			Project project = new Project(InetAddress.getByName(serverName), serverName, projectName);
			ProjectNode node = new ProjectNode(project, UserAuthentification.fromEncryptedPassword(userName, encryptedPassword, method), null);
			node.login();
			// Assigned only once login returns, so a failed login leaves getProjectNode as it was.
			projectNode = node;
		}
		catch (UnknownHostException e)
		{
			// A server name that does not resolve is reported as CommandFailedException.
			throw new CommandFailedException(e);
		}
	}

	/** The project logged in to, or null. */
	public ProjectNode getProjectNode()
	{
		return projectNode;
	}

	public void logout()
	{
		// Does nothing before a login or after an earlier logout.
		if (projectNode != null)
			projectNode.logout();
		projectNode = null;
	}
}
