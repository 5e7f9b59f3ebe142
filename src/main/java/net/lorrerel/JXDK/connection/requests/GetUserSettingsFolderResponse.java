/*
 * Immutable holder for the FolderNode returned for a user-settings folder request, stored as
 * given.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.Response;

public class GetUserSettingsFolderResponse implements Response
{
	private final FolderNode node;
	
	public GetUserSettingsFolderResponse(FolderNode node)
	{
		this.node = node;
	}
	
	public FolderNode node()
	{
		return node;
	}
	
}
