package net.lorrerel.JXDK.visitors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

/**
 * This class contains information about when a specific folder was last 
 * modified and
 * the object id of the object.
 */
public class SmartGetInfo implements Serializable {
    private static final Logger LOG = Logger.getLogger(SmartGetInfo.class
                                                             .getName());

    /**
     * The property in which to find the timestamp of the root of the change.
     */
    private static final PropertyKey RECURSIVECHANGETIME 
                        = PropertyKey.get("RecursiveChangeTime", 0);

    /**
     * We only use this class as a Serializable, so serial version ID is
     * only used to verify that we read the version that we can handle.
     */
    private static final long serialVersionUID = 5809880227594903102L;

    
    /** External identification for the folder. */
    private transient String objectHandle;
    /**
     * A time that is <= the timestamp in ctime for a file inside the 
     * folder that we know about.
     */
    private Date time;
    /** External identification for the project. */
    private transient ProjectGUID projectID;

    /**
     * Constructs a SmartGetInfo instance for a folder.
     * @param node The folder.
     * @exception CommandFailedException If we fail for any reason.
     */
    protected SmartGetInfo(final VersionControlFolderNode node) 
    throws CommandFailedException {
        // Get the time as a server tick time (number of seconds since
        // January 1, 1970)
        node.properties().flush(RECURSIVECHANGETIME);
        // The value is in server ticks of seconds since 1970; for example 1000 becomes new
        // Date(1000000L) in milliseconds.
        final long changeTimeServerTick = node.properties().
            getLong(RECURSIVECHANGETIME);
        
        // Set the time in java time based on server tick time.
        this.time = new Date(changeTimeServerTick * 1000L);
        
        this.objectHandle = node.
            getHandle().
            toString();
        final ProjectNode projectNode = 
            JXDKUtilities.getProjectNode(node);
        
        // Every version-controlled folder is expected to belong to a project, so a missing project
        // is treated as an internal error.
        if (projectNode == null) {
            throw new AssertionError("Can't find project node");
        }
        this.projectID = projectNode.getGUID();
    }
    
    /**
     * This method is called by Java serialization when writing to the
     * ObjectOutputStream. We use it to get nicer handling of non-Serializable
     * classes.
     * @exception java.io.IOException If we fail.
     */
    private void writeObject(ObjectOutputStream out) throws java.io.IOException {
        // Write out the default stuff.
        out.defaultWriteObject();
        // Write out the handle as a string.
        out.writeObject(objectHandle.toString());
        // Write an empty string in place of the ProjectNode handle.
        out.writeObject("");
        // Stream order is default fields, handle, empty placeholder, project ID; readObject must
        // read in exactly this order.
        out.writeObject(projectID.toString());
    }
    
    /**
     * This method is called by Java serialization when reading from the
     * ObjectInputStream. We use it to get nicer handling of non-Serializable
     * classes.
     * @exception java.io.IOException If we fail.
     */
    private void readObject(ObjectInputStream in) 
        throws java.io.IOException, ClassNotFoundException {
        // Read in the default stuff.
        in.defaultReadObject();
        // Handle as string.
        this.objectHandle = (String) in.readObject();
        // Skip the ProjectNode handle string.
        in.readObject();
        // The placeholder string is read and dropped to keep the stream order that writeObject
        // produces.
        this.projectID = new ProjectGUID((String) in.readObject());
    }
    
    /**
     * Returns the time of the root of the change. This is a time that is
     * guaranteed to be <= some ctime/stc_time inside the
     * folder.
     * @return The time of the root of the change.
     */
     Date getTime() {
        return this.time;
    }
    
    /**
     * Returns the ID of the project of the folder.
     * @return The ID of the project of the folder.
     */
     ProjectGUID getProjectID() {
        return this.projectID;
    }
    
    /**
     * Returns the external handle of the folder.
     * @return the handle for the folder.
     */
     String getObjectHandle() {
        return this.objectHandle;
    }

    /**
     * Returns a full description of the SmartGetInfo in a string.
     * @return A full description in a string.
     */
    @Override
    public String toString() {
        return new ToStringHelper(this)
            .append("time", this.time)
            .append("objectHandle", this.objectHandle)
            .append("projectID", this.projectID)
            .toString();
    }
    
    /** 
     * Removes the date stamp corresponding to this folder.
     * @param node The folder to invalidate.
     * @param updateParents Whether to invalidate the parents as well.
     */
    public static void invalidateSmartGetInfo(VersionControlFolderNode node,
                                              boolean updateParents) 
    throws CommandFailedException {
        // With updateParents set, the ancestors are cleared first, walking up while the parent is
        // still a version-controlled folder.
        if (updateParents 
             && node.getParent() instanceof VersionControlFolderNode) {
            invalidateSmartGetInfo(
                (VersionControlFolderNode) node.getParent(), updateParents);
        }
        PlatformFileLock lock = null;
        final PlatformFile dateInfoFile = getGetLatestDateFile(node);
        try {
            // A missing date file needs no work, and in that case no lock is taken.
            if (dateInfoFile.exists()) {
                lock = PlatformManager.lockFile(dateInfoFile);
                try {
                    dateInfoFile.deleteFile();
                } catch (final IOException ex) {
                    final Object[] objects = {dateInfoFile};
                    
                    final CommandFailedException cfe 
                        = CommandFailedException.format(
                                                     JXDKLocalization
                                                     .getInstance(),
                                                     "net.lorrerel.JXDK.ExceptionMessage."
                                                     + "DeleteFailed", objects);
                    cfe.initCause(ex);
                    throw cfe;
                }
            }
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(
                JXDKLocalization
                .getInstance()
                .formatMessage("net.lorrerel.JXDK.visitors.SmartGetInfo."
                               + "errorMessage", 
                               new Object[] { dateInfoFile }), ex);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        } finally {
            // Release failures are ignored so they do not hide the exception from the delete.
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (final IOException ex) {
                // ignore
            }
        }
    }
    
    /**
     * Load the SmartGetInfo for a folder.
     * @param node The node to get SmartGetInfo for.
     * @exception CommandFailedException If we fail for any other reason.
     * @return Null if there is no stored info or it cannot be read.
     */
    static SmartGetInfo readSmartGetInfo(VersionControlFolderNode node)
    throws CommandFailedException {
        SmartGetInfo smartGetInfo;
        final PlatformFile dateInfoFile = getGetLatestDateFile(node);
        // No stored info is a normal case, and null tells the caller that there is no cached date.
        if (!dateInfoFile.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        PlatformFileLock lock = null;
        try {
            lock = PlatformManager.lockFile(dateInfoFile);
            in = new ObjectInputStream(new BufferedInputStream(
                                                            dateInfoFile.
                                                            getInputStream()));
            smartGetInfo = (SmartGetInfo) in.readObject();
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(
               JXDKLocalization
               .getInstance()
               .formatMessage("net.lorrerel.JXDK.visitors.SmartGetInfo.errorMessage",
                              new Object[] { dateInfoFile }), ex);
        } catch (final ObjectStreamException ex) {
            LOG.log(Level.FINE, "Incompatible stream: " + ex
                                + " (" + dateInfoFile + ")");
            smartGetInfo = null;
        } catch (final IOException ex) {
            throw new CommandFailedException(ex);
        } catch (final ClassNotFoundException ex) {
            throw new CommandFailedException(ex);
        } finally {
            // The stream is closed before the lock is released so no reader holds the file after
            // unlocking.
            try {
                if (in != null) {
                    in.close();
                }
                if (lock != null) {
                    lock.release();
                }
            } catch (final IOException ex) {
                LOG.log(Level.SEVERE, "", ex);
            }
        }
        return smartGetInfo;
    }

    /**
     * Saves the given info to the date file of the folder. If saving fails,
     * the stored info is invalidated.
     * @param node   The folder to save the values to.
     * @param serverInfo serverInfo
     */
    public static void updateSmartGetInfo(VersionControlFolderNode node,
                                          SmartGetInfo serverInfo)
    throws CommandFailedException {
        try {
            // The folder may not exist locally yet, and the date file lives inside it.
            node.createLocalDir();
            final PlatformFile dateInfoFile = getGetLatestDateFile(node);
   
            PlatformFileLock lock = null;
            ObjectOutputStream out = null;
            try {
                lock = PlatformManager.lockFile(dateInfoFile);
                out = new ObjectOutputStream(
                        new BufferedOutputStream(dateInfoFile.
                                                 getOutputStream()));                
                out.writeObject(serverInfo);
            } catch (InterruptedException ex) {
                throw new InterruptedCommandException(JXDKLocalization.
                    getInstance().
                    formatMessage("net.lorrerel.JXDK.visitors.SmartGetInfo.errorMessage",
                                  new Object[] { dateInfoFile }), ex);           
            } finally {
                // If close throws, the lock is not released by this block; that IOException is
                // handled below.
                if (out != null) {
                    out.close();
                }
                if (lock != null) {
                    lock.release();
                }
            }
        } catch (final IOException ex) {
            // A failed write is logged and the file deleted, so a partly written or old date is
            // never read back.
            LOG.log(Level.SEVERE, "", ex);
            invalidateSmartGetInfo(node, false);
        } catch (CommandFailedException ex) {
            invalidateSmartGetInfo(node, false);
        }
    }

    /**
     * Retrieves the file where the information about the last get date for
     * the path is stored.
     * 
     * @param node The folder we want to get last get date for.
     * @return The file with the last get date information. This file 
     * does not necessarily exist, so check that. 
     * @exception CommandFailedException If the filename could not be created.
     */
    public static PlatformFile getGetLatestDateFile(
                            VersionControlFolderNode node) 
    throws CommandFailedException {
        // The date file sits inside the folder's own local directory under a fixed name.
        return PlatformManager.fileFromLocalPath(node.getLocalFile(),
                                                 ".get_date.dat");
    }


}
