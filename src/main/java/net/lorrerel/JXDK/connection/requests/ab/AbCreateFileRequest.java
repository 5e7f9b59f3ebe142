/*
 * Creates a file item on the server and returns it as a FileNode inside an AbCreateFileResponse.
 * execute builds the parameter list from the request's name, comment and optional MIME type, and
 * sets fixed file flags. createItem runs the "NewItem" command against the factory's handle and
 * reads back the new item's handle. It then turns that handle into a child node of a parent built
 * from the same connection and handle.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CreateFileRequest;
import net.lorrerel.JXDK.connection.requests.CreateFileResponse;

public class AbCreateFileRequest extends CreateFileRequest 
{
    private final AbRequestFactory requests;

    public AbCreateFileRequest(AbRequestFactory requests)
    {
        this.requests = requests;
    }
        
    @Override
    public CreateFileResponse execute() throws CommandFailedException 
    {
        ParamList paramList = new ParamList();
        paramList.set("Name", name());
        paramList.set("Comment", comment());
        // The flags are always exactly "file"; there is no abstract variant as in the folder
        // request.
        paramList.set("Flags", "file");
        // MimeType is sent only when set, and no default is filled in here.
        if (mimeType() != null) {
            paramList.set("MimeType", mimeType());
        }
        // The cast throws ClassCastException if the node built from the returned handle is not a
        // FileNode.
        return new AbCreateFileResponse((FileNode)createItem(DbNode.createFromHandle(requests.connection(), requests.handle()), paramList));
    }

    protected DbNode createItem(DbNode parent, ParamList paramList) 
            throws CommandFailedException 
    {
        ParamList outParams = requests.connection().runCommand(requests.handle(),
                "NewItem", paramList);
        // "ObjectHandle" in the command's output names the item just created.
        Handle newItem = outParams.getHandle("ObjectHandle");
        try {
            return RequestNodeAccessor.instance.getNewDbChild(ResponseHandler.NULL_RESPONSE_HANDLER, parent, newItem);
        } catch (OperationVetoException ex) {
            // not expected, as the NULL_RESPONSE_HANDLER does not veto
            throw new AssertionError(ex);
        }
    }
}
