/*
 * Looks up the private settings folder for the request's user name in the project and returns it
 * wrapped in an AbGetUserSettingsFolderResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.appdata.ProjectUtilities;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderRequest;

/**
 * Implementation of the GetUserSettingsFolder request.
 */
public class AbGetUserSettingsFolderRequest extends GetUserSettingsFolderRequest {

	private final AbRequestFactory requests;

	public AbGetUserSettingsFolderRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override
	public AbGetUserSettingsFolderResponse execute() throws CommandFailedException {
		// The project node comes from the request factory and is the root for the folder lookup.
		ProjectNode project = requests.cached(ProjectNode.class);
		FolderNode folder = ProjectUtilities.getPrivateUserSettingsDirectory(project,userName());  
		return new AbGetUserSettingsFolderResponse(folder);
	}
	
		
}
