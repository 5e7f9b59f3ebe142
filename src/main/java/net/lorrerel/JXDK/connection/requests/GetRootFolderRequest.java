package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.Request;

/**
 * Returns a request which retrieves the root folder of the desired FolderType.
 */
public abstract class GetRootFolderRequest implements Request<GetRootFolderResponse>
{
	
	/**
	 * Stays null until folderType(...) is called; nothing here enforces that it is set.
	 */
	private ProjectNode.FolderType folderType;
	
	/**
	 * Sets the folderType property
	 * 
	 * @return a reference to this builder
	 */
	public GetRootFolderRequest folderType(ProjectNode.FolderType folderType)
	{
		this.folderType = folderType;
		return this;
	}
	
	/**
	 * Returns the value of the folderType property
	 */
	public ProjectNode.FolderType folderType()
	{
		return folderType;
	}
	
}
