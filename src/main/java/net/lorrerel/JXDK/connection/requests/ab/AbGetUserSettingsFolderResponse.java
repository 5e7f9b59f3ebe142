package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderResponse;

/**
 * Implementation of the GetUserSettingsFolder response.
 */
public class AbGetUserSettingsFolderResponse extends GetUserSettingsFolderResponse {

	/**
	 * @param node The node which contains this user's private settings
	 */
	public AbGetUserSettingsFolderResponse(FolderNode node) {
		// The folder is passed through as given.
		super(node);
	}
	
}
