/*
 * Holds the root FolderNode found for a request; the protected constructor leaves creation to
 * subclasses or same-package code.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.Response;

public class GetRootFolderResponse implements Response
{
	
	private FolderNode node;
	
	protected GetRootFolderResponse(FolderNode node)
	{
		this.node = node;
	}
	
	/**
	 * Returns the folder
	 */
	public FolderNode node()
	{
		return node;
	}
}
