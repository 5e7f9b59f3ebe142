/*
 * Creates a folder-type item under the cached node. Name, comment, flags, MIME type and optional
 * properties are packed into a ParamList, and the connection's NewItem command runs on the
 * factory's handle. The returned handle becomes a child node of the cached parent, which is
 * returned as a FolderNode.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.AddSyncedProjectRequest;
import net.lorrerel.JXDK.connection.requests.AddSyncedProjectResponse;

public class AbAddSyncedProjectRequest extends AddSyncedProjectRequest
{
    private final AbRequestFactory requests;

    public static final String MIME_TYPE_FOLDER = "folder";

    public AbAddSyncedProjectRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    @Override
    public AddSyncedProjectResponse execute() throws CommandFailedException
    {
        ParamList paramList = new ParamList();
        paramList.set("Name", name());
        paramList.set("Comment", comment());
        // Flags always carry the folder value. Only MimeType can be overridden, and it falls back
        // to folder when none was given.
        paramList.set("Flags", MIME_TYPE_FOLDER);
        if(mimeType() != null) {
            paramList.set("MimeType", mimeType());
        }
        else {
            paramList.set("MimeType", MIME_TYPE_FOLDER);
        }
        // The property list parameter is left out entirely when there are no properties.
        if(!properties().isEmpty()) {
            paramList.set("PropertyList", PropertyList.wrap(properties()));

        }
        return new AbAddSyncedProjectResponse((FolderNode) createItem(AbRequestUtilities.getNodeFromNodeCache(requests), paramList));
    }

    protected DbNode createItem(DbNode parent, ParamList paramList) throws CommandFailedException
    {
        ParamList outParams = this.requests.connection().runCommand(this.requests.handle(), "NewItem", paramList);
        Handle newItem = outParams.getHandle("ObjectHandle");

        try {
            // A veto here becomes an AssertionError, so it escapes execute as an Error rather than
            // as a CommandFailedException.
            return RequestNodeAccessor.instance.getNewDbChild(ResponseHandler.NULL_RESPONSE_HANDLER, parent, newItem);
        }
        catch (OperationVetoException e) {
            throw new AssertionError(e);
        }
    }
}
