/*
 * Creates a folder item on the server and returns it as a FolderNode inside an
 * AbCreateFolderResponse. execute builds the "NewItem" parameters: name, comment, flags marking
 * the folder as abstract or not, a MIME type that falls back to "folder", and any properties.
 * createItem runs the command against the factory's handle and reads back the new item's handle.
 * It then builds the child node under the parent taken from the node cache. Because the null
 * response handler is used, a veto is treated as impossible and raised as an AssertionError.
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
import net.lorrerel.JXDK.connection.requests.CreateFolderRequest;
import net.lorrerel.JXDK.connection.requests.CreateFolderResponse;

public class AbCreateFolderRequest extends CreateFolderRequest
{
    private final AbRequestFactory requests;
    
    public AbCreateFolderRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }

    /**
     * The MIME type sent whenever the caller gives none, so every folder request carries a
     * MimeType.
     */
    public static final String MIME_TYPE_FOLDER = "folder";
    
    @Override
    public CreateFolderResponse execute() 
        throws CommandFailedException
    {
        ParamList paramList = new ParamList();
        paramList.set("Name", name());
        paramList.set("Comment", comment());
        
        // Example: an abstract folder is sent with flags "folder|abstract", and any other folder
        // with just "folder".
        String flags = this.abstractFolder() ? "folder|abstract" : "folder";
        paramList.set("Flags", flags);
        if (mimeType() != null) {
            paramList.set("MimeType", mimeType());
        } else {
            paramList.set("MimeType", MIME_TYPE_FOLDER);
        }
        // only send a PropertyList when there are properties
        if (!properties().isEmpty())
        {
            // The request's properties are wrapped into a PropertyList value for the server
            // parameter list.
            paramList.set("PropertyList", 
                    net.lorrerel.JXDK.connection.PropertyList.wrap(properties()));
        }
        // The parent comes from the node cache, not from a freshly built node as in the file
        // request. The cast fails if the created node is not a FolderNode.
        return new AbCreateFolderResponse((FolderNode)createItem(
                AbRequestUtilities.getNodeFromNodeCache(requests), paramList));
    }

    protected DbNode createItem(DbNode parent, ParamList paramList) 
            throws CommandFailedException 
    {
        ParamList outParams =requests.connection().runCommand(requests.handle(), 
                "NewItem", paramList);
        Handle newItem = outParams.getHandle("ObjectHandle");
        try {
            return RequestNodeAccessor.instance.getNewDbChild(
                    ResponseHandler.NULL_RESPONSE_HANDLER, parent, newItem);
        } catch (OperationVetoException ex) {
            // not expected, as the NULL_RESPONSE_HANDLER does not veto
            throw new AssertionError(ex);
        }
    }
}
