package net.lorrerel.JXDK;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.ModificationTimeAttribute;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.cache.VersionableFolderStructureCache;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.JXDK.visitors.SmartGetInfo;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * A DbNode which represents a version folder within a project.
 * <p/>
 * These node may contain other nodes which are version controlled.
 *
 *
 */
public class VersionControlFolderNode extends FolderNode
                                      implements VersionControlCommands
{
    ///////////////////////////  Public Constants //////////////////////////////

    /**
     * The name of the cache file stored in each checked out folder.
     */
    @NonNls
    public static final String SMART_GET_CACHE_FILENAME = ".get_date.dat";

    /**
     * The MIME type used to identify bundle folders and the corresponding bundle
     * file.
     */
    @NonNls
    public static final String BUNDLE_FOLDER_MIME_TYPE = "bundle";



     ///////////////////////////  Constructor ///////////////////////////////

    protected VersionControlFolderNode(final RequestFactory requests, Node parent)
        {
            super(requests, parent);
        }


	public void accept(NodeVisitor visitor)
		throws CommandFailedException, OperationVetoException
	{
		visitor.visitVersionControlFolder(this);
	}

	@Override
	StructureCache createStructureCache()
    {
        // Unlike files, folders keep their own structure cache rather than sharing the history
        // container's.
        return new VersionableFolderStructureCache(this);
    }


    /**
     * Returns the modification time of this node as it was set by the last modifying command.
     *
     * @return the modification time of this node
     */
    public Instant getModificationTime() throws CommandFailedException {
        final ModificationTimeAttribute modificationTimeAttr = ModificationTimeAttribute.getInstance();
        return modificationTimeAttr.get(this);
    }

    /**
     * Returns the user who last modified this node.
     *
     * @return the user who last modified this node
     */
    public String getUser() throws CommandFailedException {
        final CurrentLastUserAttribute attr = CurrentLastUserAttribute.getInstance();
        return attr.getUser(this);
    }

    /**
     * Returns the comment of this object.
     *
     * @return the comment of this object
     */
    public String getComment() throws CommandFailedException {
        final CommentAttribute commentAttr = CommentAttribute.getInstance();
        return commentAttr.get(this, "");
    }

    /**
     * Returns the full path to the local location of the folder.
     * Note that the folder does not necessarily exist on the file system.
     *
     * @return the local location of the folder
     */
    public PlatformFile getLocalFile() throws CommandFailedException {
        // The path is resolved even if nothing exists there, which createLocalDir relies on.
        String localPath = properties().getString(PropertyKey.LOCALPATH_DIRECT);
        return PlatformManager.fileFromServerPath(localPath);
    }

    /**
     * Creates the folder for this object on the file system, including missing
     * parent folders. If the local folder already exists this does nothing.
     */
    public void createLocalDir() throws CommandFailedException {
        // An existing folder makes this a no-op. Otherwise version-controlled ancestors are
        // created first, by recursion, and each one fires its own update event. The recursion
        // stops at the first ancestor that exists or that is not a version-controlled folder.
        PlatformFile dir = getLocalFile();

        // Perhaps the local file has been deleted ? - in this case we must create the folder !
        if (!dir.exists()) {
            // Create the folders there if necessary
            if (getParent() instanceof VersionControlFolderNode) {
                // Take care: create also parent if necessary
                ((VersionControlFolderNode)getParent()).createLocalDir();
            }

            FileTransferUtilities.safeMkdirs(dir);
            // The update event is only fired when the folder was actually missing.
            NodeEventModel.getInstance().fireNodeUpdatedEvent(this, NodeEvent.LOCAL_CONTENT_UPDATED);
        }
    }

    public void setCloaked(ResponseHandler responseHandler, boolean state) throws CommandFailedException, OperationVetoException {
		    VersionControlDelegate.setCloaked(this, responseHandler, state);
			if (!state) {
    			// Only uncloaking invalidates the smart-get data of this folder. Cloaking leaves
    			// it as it is.
    			SmartGetInfo.invalidateSmartGetInfo(this, true);
            }
		}

	public boolean isCloaked() throws CommandFailedException {
		return VersionControlDelegate.isCloaked(this);
	}

}
