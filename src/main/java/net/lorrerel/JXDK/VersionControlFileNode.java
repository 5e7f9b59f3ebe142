package net.lorrerel.JXDK;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.CurrentLastUserAttribute;
import net.lorrerel.JXDK.attributes.FileSizeAttribute;
import net.lorrerel.JXDK.attributes.ModificationTimeAttribute;
import net.lorrerel.JXDK.cache.CacheStatistics;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.JXDK.cache.PropertyCache;
import net.lorrerel.JXDK.cache.SingletonStructureCache;
import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.visitors.SmartGetInfo;
import net.lorrerel.JXDK.visitors.TouchTimeManager;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A DbNode representing a version controlled file.
 * <p/>
 * These types of files must always be in the <i>History</i> database.
 *
 *
 */
public class VersionControlFileNode extends FileNode
                                    implements VersionControlCommands
{
    ///////////////////////////  Constructor ///////////////////////////////

    protected VersionControlFileNode(final RequestFactory requests, Node parent)
        {
            super(requests, parent);
        }


    public void accept(NodeVisitor visitor)
            throws CommandFailedException, OperationVetoException
    {
        visitor.visitVersionControlFile(this);
    }

    @Override
	DbNodeProperties createProperties() {
		// File nodes use the FileNodeProperties subclass so that flushAll also drops the local
		// property cache.
		return new FileNodeProperties(this);
	}

	@Override
	StructureCache createStructureCache()
    {
        // The structure is always the history container's, matching the rule that these files live
        // only in the History database.
        return new SingletonStructureCache(HistoryContainerNode.getInstance(this));
    }


    public PlatformFile getLocalFile() throws CommandFailedException
    {
        // A checked-out file resolves to its checkout path. Otherwise the regular local path is
        // used.
        if (isCheckedOut()) {
            return PlatformManager.fileFromServerPath(properties().getString(PropertyKey.CHECKOUTPATH_DIRECT));
        }
        else {
            return PlatformManager.fileFromServerPath(properties().getString(PropertyKey.LOCALPATH_DIRECT));
        }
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
     * Returns the time of the file / folder on the client machine, or <i>null</i> if no local file
     * or folder exists.
     *
     * @return the modification time as reported by the local file
     */
    public Instant getLocalModificationTime() throws CommandFailedException {
        final LocalPropertyCache localPropertyCache = LocalPropertyCache.get(this);
        // Locking the per-node cache makes the lookup and the fill one step, so concurrent callers
        // see a single cached value.
        synchronized (localPropertyCache) {
            Instant retVal = null;
            final Object cachedValue = localPropertyCache.get(PropertyKey.CMOT_DIRECT);
            if (cachedValue == null) {
                final PlatformFile localFile = getLocalFile();
                Date modTime = getLocalFileModificationTime(localFile);

                if (modTime != null) {
                    // The raw file time is passed through TouchTimeManager before caching, so
                    // callers see its adjusted time rather than the file system value.
                    modTime = TouchTimeManager.getInstance().getModificationTime(this, modTime);
                    retVal = Instant.valueOf(modTime);
                }

                // Only non-null times are cached. A missing file is therefore checked again on
                // every call.
                if (retVal != null) {
                    localPropertyCache.put(PropertyKey.CMOT_DIRECT, retVal);
                }
            }
            else {
                // The cast assumes CMOT_DIRECT only ever holds an Instant.
                retVal = (Instant)cachedValue;
            }
            return retVal;
        }
    }

    private Date getLocalFileModificationTime(final PlatformFile localFile)
            throws CommandFailedException
    {
        try {
            // A missing file yields null rather than an error. A FileNotFoundException is handled
            // the same way below.
            if (!localFile.exists()) {
                return null;
            }
            return localFile.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
        }
        catch (FileNotFoundException ex) {
            // may be deleted just in this moment
            return null;
        }
        catch (IOException ex) {
            // Other I/O errors become a localized CommandFailedException that names the file and
            // keeps the original cause.
            Object[] objects = { localFile };
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.GetFileTimeFailed",
                    objects);
            cfe.initCause(ex);
            throw cfe;
        }
    }


    /**
     * Returns the modification time of the file in the database (i.e., not the local copy of the
     * file).
     *
     * @return the modification time of the server version of the file
     */
    public Instant getServerModificationTime() throws CommandFailedException {
        final NodeProperties p = properties();
        return p.getInstant(PropertyKey.SMOT_DIRECT);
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
     * Returns the size of the file represented by this node.
     *
     * @return the size in bytes
     */
    public long getFileSize() throws CommandFailedException {
        final FileSizeAttribute fileSizeAttr = FileSizeAttribute.getInstance();
        return fileSizeAttr.get(this);
    }

	public void setCloaked(ResponseHandler responseHandler, boolean state) throws CommandFailedException, OperationVetoException {
		VersionControlDelegate.setCloaked(this, responseHandler, state);
		if (!state) {
            // Uncloaking invalidates the parent folder's smart-get data. The cast assumes the
            // parent is a version-controlled folder, otherwise ClassCastException is thrown.
            SmartGetInfo.invalidateSmartGetInfo((VersionControlFolderNode) getParent(), true);
        }
	}

	public boolean isCloaked() throws CommandFailedException {
		return VersionControlDelegate.isCloaked(this);
	}

    /** A local property cache for files. */
    static class FileNodeProperties extends DbNodeProperties
    {
        public FileNodeProperties(VersionControlFileNode node)
        {
            super(node);
        }


        protected FileNodeProperties(DbNode project,
                                     PropertyCache cache, CacheStatistics cacheStats)
        {
            super(project, cache, cacheStats);
        }

        public void flushAll() throws CommandFailedException
        {
            super.flushAll();
            LocalPropertyCache.remove(getNode());    // During flush, the local cache must be flushed as well
        }

    }

}
