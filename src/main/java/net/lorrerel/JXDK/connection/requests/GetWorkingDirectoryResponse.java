/*
 * Holds the working directory as a PlatformFile, which may be null; only subclasses or
 * same-package code can construct it.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.platform.PlatformFile;

public class GetWorkingDirectoryResponse implements Response
{
	private final PlatformFile workingPath;
	
	protected GetWorkingDirectoryResponse(PlatformFile workingPath)
	{
		this.workingPath = workingPath;
	}
	
	/**
	 * Returns the working directory, may be null.
	 */
	public PlatformFile getWorkingDirectory()
	{
		return workingPath;
	}
}
