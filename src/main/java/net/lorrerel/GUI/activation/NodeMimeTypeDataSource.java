package net.lorrerel.GUI.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A {@link javax.activation.DataSource} that wraps a {@link Node}.
 */
public class NodeMimeTypeDataSource implements DataSource {

    /**
     * Primary type of asset content types, which getContentType builds as this value, a slash and
     * a converted subtype.
     */
    public static final String AVID_ASSET_MIME_TYPE = "x-avid-asset";

    protected Node node = null;

    public NodeMimeTypeDataSource(Node node) {
        this.node = node;
    }


    /**
     * Returns null when the node does not implement FileCommands, so callers must handle a missing
     * stream.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream stream = null;
        if (node instanceof FileCommands) {
            try {
                stream = ((FileCommands) node).getLocalFile().getOutputStream();
            } catch (CommandFailedException ex) {
                Log.write(ex);
                // Only the message is kept; the CommandFailedException is logged above but not
                // attached as the cause.
                throw new IOException(ex.getMessage());
            }
        }
        return stream;
    }

    /**
     * Each call fetches the node as a local file again through a new ResponseHandler.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // Fetch the node as a local file, then delegate to it.
        ResponseHandler responseHandler = new ResponseHandler();
        try {
            // A single node is passed in, so exactly one file is expected back.
            PlatformFile[] files = ActivationUtilities.getFiles(responseHandler, new Node[]{node});
            assert files.length == 1;
            return files[0].getInputStream();
        } catch (CommandFailedException ex) {
            // An IOException cause is rethrown unchanged so callers see the underlying I/O failure
            // and not a wrapper.
            if (ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            } else {
                IOException ioe = new IOException(ex.getMessage());
                ioe.initCause(ex);
                throw ioe;
            }
        } catch (OperationVetoException ex) {
            IOException ioe = new IOException(ex.getMessage());
            ioe.initCause(ex);
            throw ioe;
        }
    }

    /**
     * Null when the node has no local file or when resolving it fails; failures are logged.
     */
    @Override
    public String getName() {
        try {
            return getName(node);
        } catch (CommandFailedException ex) {
            Log.write(ex);
            return null;
        }
    }

    @Override
    public String getContentType() {
        return getContentType(node);
    }

    /**
     * Returns the wrapped node.
     *
     * @return the wrapped node
     */
    public Node getNode() {
        return node;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("node", node)
                .toString();
    }

    /**
     * Returns the content type of the given node. {@link HistoryNode}s are resolved to their
     * parent; {@link FolderNode}s, {@link AbstractAssetFileNode}s, {@link LinkNode}s and nodes
     * implementing {@link FileCommands} get a specific type, all others
     * "application/octet-stream".
     *
     * @param node the node for which to get a content type
     * @return the content type
     */
    static String getContentType(Node node) {
        // Never throws for command failures: interrupted or failed commands fall back to
        // "application/octet-stream".
        try {
            Node theNode = node;
            // History entries take the type of their parent, so a version reports the same type as
            // the item it belongs to.
            if (theNode instanceof HistoryNode) {
                theNode = ((HistoryNode) node).getDbParent();
            }

            if (theNode instanceof FolderNode) {
                //pick 'directory' type for folders
                return "x-directory/normal";
            } else if (theNode instanceof AbstractAssetFileNode || theNode instanceof LinkNode) {
                //use the node's mime type, prefixed with "x-" and with special characters
                //replaced by underscores, as subtype of the asset type

                String convertedMimeType = "x-" + theNode.properties().getString(PropertyKey.MIMETYPE_FORWARD).toLowerCase();
                // Spaces, slashes, asterisks and dots become underscores so the result is one
                // valid subtype token; for example "Image/JPEG" becomes "x-image/jpeg", then
                // "x-image_jpeg", giving "x-avid-asset/x-image_jpeg".
                convertedMimeType = convertedMimeType.replaceAll("[\\ \\/\\*\\.]", "_");

                return AVID_ASSET_MIME_TYPE + "/" + convertedMimeType;
            } else {
                String name = getName(theNode);
                // No local path means there is no file name to match an extension against.
                if (name == null) {
                    return "application/octet-stream";
                }

                // On case-insensitive systems "CLIP.MOV" and "clip.mov" name the same file, so the
                // name is lowercased before the extension lookup in the file type map.
                if (!PlatformManager.isSystemCaseSensitive()) {
                    name = name.toLowerCase(Locale.ENGLISH);
                }

                return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
            }
        } catch (InterruptedCommandException ex) {
            // An interruption is expected during cancellation, so it is only logged at debug
            // level.
            Log.writeDebug("Command was interrupted: " + ex + " caused by: " + ex.getCause());
            return "application/octet-stream";
        } catch (CommandFailedException ex) {
            Log.write(ex);
            return "application/octet-stream";
        }
    }

    /**
     * Returns the absolute local path, which getContentType uses for extension lookup; null for
     * nodes without FileCommands.
     */
    private static String getName(Node node) throws CommandFailedException {
        if (node instanceof FileCommands) {
            return ((FileCommands) node).getLocalFile().getAbsolutePath();
        } else {
            return null;
        }
    }
}
