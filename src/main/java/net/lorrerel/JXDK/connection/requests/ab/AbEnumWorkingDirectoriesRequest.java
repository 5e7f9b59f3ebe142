/*
 * Lists the server's working paths for the cached project node and keeps only those tied to no
 * branch or to the project's branches folder. execute sends "EnumWorkingPaths" with a count cap
 * taken from configuration, reads the required "ObjectList" from the reply, and passes it to
 * parseList. parseList turns each kept entry into a WorkingDirectoryInfo of handle, local file and
 * database path. parseList reads the node cache through the same request factory, so a ProjectNode
 * must be cached there before execute runs.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesRequest;
import net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesResponse;
import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Implementation of {@link net.lorrerel.JXDK.connection.requests.EnumWorkingDirectoriesRequest} for AB Server
 */
public class AbEnumWorkingDirectoriesRequest extends EnumWorkingDirectoriesRequest {

	/**
	 * Keys read from each returned working-path object's property list in parseList.
	 */
	private static final PropertyKey WORKINGPATH_DIRECT = PropertyKey.get("WorkingPath", 0);
	private static final PropertyKey BRANCHHANDLE_DIRECT = PropertyKey.get("BranchHandle", 0);

	/**
	 * Sent as "NumObjects" to cap how many working paths the server returns; read once when the
	 * class loads, with 1000 passed to getInt as the fallback.
	 */
	private static final int MAX_WORKING_PATHS = Configuration.getInstance().getInt("net.lorrerel.JXDK.commands.GetWorkingPathsCommand.maxPaths", 1000);

	private final AbRequestFactory requests;

	public AbEnumWorkingDirectoriesRequest(final AbRequestFactory requests) {
		// Rejects a null factory here, so the failure surfaces at construction rather than later
		// inside execute.
		if (null == requests) {
			throw new NullPointerException("requests");
		}

		this.requests = requests;
	}

	@Override
	public EnumWorkingDirectoriesResponse execute() throws CommandFailedException {
		ParamList inParams = new ParamList();
		inParams.add("NumObjects", MAX_WORKING_PATHS);

		ParamList outParams = requests.connection().runCommand(requests.handle(), "EnumWorkingPaths", inParams);
		
		// The cast assumes the list comes back as a ParamObjectList; any other type throws
		// ClassCastException.
		ParamObjectList workingPathsList = (ParamObjectList) outParams.getRequired("ObjectList");
		return new AbEnumWorkingDirectoriesResponse(parseList(workingPathsList));
	}

	private List<EnumWorkingDirectoriesResponse.WorkingDirectoryInfo> parseList(final ParamObjectList workingPaths) throws CommandFailedException {
		// The cached node must be a ProjectNode, otherwise this cast throws ClassCastException.
		ProjectNode projectNode = (ProjectNode) AbRequestUtilities.getNodeFromNodeCache(requests);
		DbNode branchRoot = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_BRANCHES);

		List<EnumWorkingDirectoriesResponse.WorkingDirectoryInfo> result = new ArrayList<EnumWorkingDirectoriesResponse.WorkingDirectoryInfo>(workingPaths.length());
		for (int i = 0; i < workingPaths.length(); i++) {
			ParamObject workingPath = workingPaths.get(i);
			PropertyList properties = workingPath.getPropertyList();
			Handle branchHandle = properties.getHandle(BRANCHHANDLE_DIRECT);
			// An entry passes only with an invalid branch handle or the branches folder's own
			// handle; for example, of three paths where one names some other branch, two are
			// returned.
			if (branchHandle.equals(Handle.INVALID_HANDLE) || branchHandle.equals(branchRoot.getHandle())) {
				PlatformFile localPath = PlatformManager.fileFromServerPath(properties.getString(WORKINGPATH_DIRECT));

				// Passing null as the default means dbPath is null when the property is absent,
				// rather than the lookup failing.
				String dbPath = properties.getString(PropertyKey.DBPATH_DIRECT, null);
				result.add(new EnumWorkingDirectoriesResponse.WorkingDirectoryInfo(workingPath.getHandle(), localPath, dbPath));
			}
		}

		return result;
	}
}
