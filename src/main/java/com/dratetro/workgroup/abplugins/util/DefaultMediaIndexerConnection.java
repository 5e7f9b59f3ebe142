package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

/**
 * The connection to the media indexer that a workgroup is configured with (the connection URL set
 * in the media indexer settings of its project). The indexer is reached through its messaging
 * service; this client has no messaging transport, so its queries fail with the URL they would use.
 */
public final class DefaultMediaIndexerConnection implements MediaIndexerConnection
{
	private final String url;

	private DefaultMediaIndexerConnection(String url)
	{
		this.url = url;
	}

	/** The connection configured in the project of the node. */
	public static MediaIndexerConnection getConnection(Node node) throws CommandFailedException
	{
		ProjectNode project = JXDKUtilities.getProjectNode(node);
		// An empty URL counts as no media indexer being configured.
		String url = project.properties().getString(AvPropertyKeys.SERVER_MI_CONNECTION_URL, "");
		if (url.length() == 0)
			throw new CommandFailedException("No media indexer is configured for " + project.getName());
		return new DefaultMediaIndexerConnection(url);
	}

	/** The connection of the workgroup with the given name. */
	public static MediaIndexerConnection getConnection(String workgroup) throws CommandFailedException
	{
		if (workgroup == null || workgroup.length() == 0)
			throw new CommandFailedException("No workgroup given for the media indexer");
		// The workgroup name becomes the host of the URL. It is not checked against any workgroup.
		return new DefaultMediaIndexerConnection(new MIUrlBuilder().addHost(workgroup).getUrl());
	}

	/** The name of the workgroup of the node's project. */
	public static String getWorkgroup(DbNode node) throws CommandFailedException
	{
		// Null when the project has no workgroup name.
		return JXDKUtilities.getProjectNode(node).properties().getString(AvPropertyKeys.WORKGROUPNAMEDIRECT, null);
	}

	private CommandFailedException unreachable()
	{
		// Every query throws with this message, so callers' errors name the URL.
		return new CommandFailedException("The media indexer at " + url + " cannot be reached: no messaging transport is available");
	}

	public List<String> getWorkspaces() throws CommandFailedException
	{
		throw unreachable();
	}

	public List<String> getPathById(List<String> fileMobIds) throws CommandFailedException
	{
		throw unreachable();
	}

	public List<FileMobStatusEx> getFileMobStatus(List<String> fileMobIds) throws CommandFailedException
	{
		throw unreachable();
	}

	public DataSourceIterator dataSourceIterator(String path, int chunkSize) throws CommandFailedException
	{
		throw unreachable();
	}
}
