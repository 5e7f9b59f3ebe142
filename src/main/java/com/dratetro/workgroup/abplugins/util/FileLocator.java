package com.dratetro.workgroup.abplugins.util;

/**
 * The location of a media file on the shared storage, <code>\\server\workspace\folders\file</code>.
 */
public final class FileLocator
{
	private final String fileLocator;
	private final String server;
	private final String workspace;

	private FileLocator(String fileLocator, String server, String workspace)
	{
		this.fileLocator = fileLocator;
		this.server = server;
		this.workspace = workspace;
	}

	/**
	 * @throws IllegalArgumentException if the path names no server and workspace
	 */
	public static FileLocator valueOf(String path)
	{
		// "//srv/ws/a.mxf" becomes [srv, ws, a.mxf], with leading slashes of either kind removed.
		// The original text is kept as the locator.
		String[] parts = path.replace('/', '\\').replaceFirst("^\\\\+", "").split("\\\\");
		// A path naming only a server, or with an empty workspace such as "\\srv\\x", is rejected.
		// A null path throws NullPointerException.
		if (parts.length < 2 || parts[0].length() == 0 || parts[1].length() == 0)
			throw new IllegalArgumentException("Not a shared storage path: " + path);
		return new FileLocator(path, parts[0], parts[1]);
	}

	public String getFileLocator()
	{
		return fileLocator;
	}

	public String getServer()
	{
		return server;
	}

	public String getWorkspace()
	{
		return workspace;
	}

	@Override
	public String toString()
	{
		return fileLocator;
	}
}
