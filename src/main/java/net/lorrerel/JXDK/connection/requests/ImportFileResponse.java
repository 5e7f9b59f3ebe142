package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileImportParam;

public abstract class ImportFileResponse implements FileWorkflowResponse
{
	/**
	 * Keeps the import parameters the response was built from, without copying them.
	 */
	protected final FileImportParam param;
	
	public ImportFileResponse(FileImportParam param)
	{
		this.param = param;
	}
	
	/**
	 * Returns the import parameters this response was created with.
	 */
	public FileImportParam param()
	{
		return param;
	}
}
