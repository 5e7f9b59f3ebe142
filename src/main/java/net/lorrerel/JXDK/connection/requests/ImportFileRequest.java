package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.FileImportParam;
import net.lorrerel.JXDK.connection.RequestFactory;

/**
 * Creates an import request with the given import parameters (see {@link #param()}).
 */
public abstract class ImportFileRequest implements FileWorkflowRequest<ImportFileResponse>
{
	/**
	 * Stays null until param(...) is set.
	 */
	private FileImportParam param;
	protected final RequestFactory requests;
	
	public ImportFileRequest(RequestFactory requests)
	{
		this.requests = requests;
	}
	
	/**
	 * Returns the param property
	 */
	public FileImportParam param()
	{
		return param;
	}
	
	/**
	 * Sets the param property
	 * 
	 * @return a reference to this <code>ImportFileRequest</code>
	 */
	public ImportFileRequest param(FileImportParam param)
	{
		this.param = param;
		return this;
	}
	
	/**
	 * Resolves the target folder from the factory cache on each call.
	 */
	public VersionControlFolderNode node() throws CommandFailedException
	{
		return requests.cached(VersionControlFolderNode.class);
	}
	
}
