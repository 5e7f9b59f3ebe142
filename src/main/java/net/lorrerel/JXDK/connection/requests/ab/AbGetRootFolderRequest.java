/*
 * Finds the project's root folder of the requested type by looking up folderType's path inside the
 * cached node. That cached node must be a ProjectNode, or the cast throws ClassCastException. The
 * response holds null when the path is missing or names something other than a folder.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetRootFolderRequest;
import net.lorrerel.JXDK.connection.requests.GetRootFolderResponse;

public class AbGetRootFolderRequest extends GetRootFolderRequest
{
    private final AbRequestFactory requests;

    public AbGetRootFolderRequest(final AbRequestFactory requests)
    {
        this.requests = requests;
    }

    public GetRootFolderResponse execute() throws CommandFailedException
    {
        ProjectNode projectNode = (ProjectNode) AbRequestUtilities.getNodeFromNodeCache(requests);
        Node node = JXDKUtilities.findNodeInProject(projectNode, folderType().getPath());
        // Non-folder matches and missing paths both become null instead of an error.
        return new AbGetRootFolderResponse((node instanceof FolderNode) ? (FolderNode) node : null);
    }
}
