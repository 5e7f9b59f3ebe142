/*
 * Unix implementation of a platform file that extends the pure-Java base class and sends deletion,
 * renaming, symlink, metadata and volume queries to native methods. Regular files are copied by
 * running the external cp -p command, and directories go through the shared default delegate.
 * Icons come from UnixPlatformFileFactory: the file name is matched to a MIME type, the MIME type
 * to an icon name, and the icon name to an image. The native methods need the library that the
 * factory's constructor loads.
 */
package net.lorrerel.platform.unix;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.platform.pure.PurePlatformFile;

public class UnixPlatformFile extends PurePlatformFile {

    private static final long serialVersionUID = 1013265089893051097L;

    private static final Logger LOG = Logger.getLogger(UnixPlatformFile.class.getName());

    @SuppressWarnings({"FieldCanBeLocal"})
    private static final Object LOCK = new Object();

    protected UnixPlatformFile(String path, String name) {
        super(path, name);
    }

    protected UnixPlatformFile(String path) {
        super(path);
    }

    protected UnixPlatformFile(File file) {
        super(file);
    }

    /**
     * Each native-backed public method below only forwards to its private native counterpart and
     * passes its result or exception through unchanged.
     */
    public void deleteFile() throws IOException {
        // clear the read-only flag of a regular file before deleting it
        if (isFile()) {
            setReadOnly(false);
        }
        native_delete();
    }

    public boolean lexists() throws IOException {
        return native_lexists();
    }

    /**
     * Hands the change to the inherited POSIX permission helper and returns its boolean result as
     * is.
     */
    public boolean setReadOnly(boolean readOnly) throws IOException {
        return posixSetReadOnly(readOnly);
    }

    /**
     * Only directories go to the default delegate. Everything else goes to cp, including a path
     * that does not exist, and unixCopyFile rejects that with FileNotFoundException.
     */
    public void copyFile(PlatformFile dest) throws IOException {
        if (isDirectory()) {
            DefaultFileDelegate.getInstance().copyFile(this, dest);
        } else {
            unixCopyFile(dest);
        }
    }

    // Copy the file using 'cp -p' to keep its permission and time attributes
    private void unixCopyFile(PlatformFile dest) throws IOException {

        //check soruce/target files
        if (!exists()) {
            // The checks run in a fixed order before any process starts: the source must exist,
            // the target must not exist, and the target's parent must exist if it has one.
            throw new FileNotFoundException(getPath());
        }

        // The target is refused up front because cp would otherwise overwrite it silently. The
        // message comes from the localized resource bundle.
        if (dest.exists()) {
            String message = CommonsLocalization.getInstance().getString("net.lorrerel.platform.TargetAlreadyExistsException.message");
            throw new IOException(message);
        }

        PlatformFile destParent = dest.getParentPlatformFile();
        // A null parent, as for a bare relative name, skips the parent check and leaves any
        // failure to cp.
        if (destParent != null && !destParent.exists()) {
            throw new FileNotFoundException(dest.getPath());
        }

        String copyCommand = "cp";
        String permissionSwitch = "-p";
        String fromPath = getAbsolutePath();
        String toPath = dest.getAbsolutePath();
        // Passing an argument array instead of one command string stops exec from splitting paths
        // on spaces, so each path stays a single argument.
        String[] command = new String[]{copyCommand, permissionSwitch, fromPath, toPath};

        try {
            //perform the copy command
            Process copyProcess = Runtime.getRuntime().exec(command);
            // The error stream is read to its end before waitFor, so the child cannot block
            // writing to a full pipe while this thread waits on it.
            InputStream in = copyProcess.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtilities.transfer(in, out);
            copyProcess.waitFor();

            LOG.log(Level.FINEST, "Copy process exit code {0}", copyProcess.exitValue());
            String processOutput = out.toString();

            // Any text on stderr counts as failure even when the exit code is 0. For example, exit
            // 0 with a warning throws with that warning as the message, and exit 1 with no output
            // throws with an empty message.
            if (copyProcess.exitValue() != 0 || processOutput.length() != 0) {
                throw new IOException(processOutput.trim());
            }
        } catch (InterruptedException ex) {
            // Interruption is rethrown as an InterruptedIOException, which callers catching
            // IOException still handle, with the original exception kept as its cause.
            InterruptedIOException iioe = new InterruptedIOException("Interrupted while coping files");
            iioe.initCause(ex);
            throw iioe;
        }
    }

    public void renameFile(PlatformFile target) throws IOException {
        native_renameTo(target);
    }

    public boolean isSymLink() throws IOException {
        return native_isSymLink();
    }

    public boolean createNewSymLink(PlatformFile target) throws IOException {
        return native_createNewSymLink(target);
    }

    public Object[] getMetaData(MetaDataKey<?>[] keys) throws IOException {
        return native_getMetaData(keys);
    }

    public <T> boolean setMetaData(MetaDataKey<T> key, T data) throws IOException {
        return native_setMetaData(key, data);
    }

    public <T> T getVolumeInformation(VolumeInformationKey<T> key) throws IOException {
        return native_getVolumeInformation(key);
    }

    /**
     * Directories use the platform folder icon. For other files the name's MIME type leads to an
     * icon name and then to an image, and the method returns null when no glob matches or no icon
     * name is known.
     */
    protected RenderedImage getIconInternal(int size) {
        if (isDirectory()) {
            return PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, size);
        }
        
        String mimeType = UnixPlatformFileFactory.getMimeType(super.getName());
        if (mimeType != null) {
            String iconName = UnixPlatformFileFactory.getIconName(mimeType);
            if (iconName != null) {
                return UnixPlatformFileFactory.getIcon(iconName, size);
            }
        }
        
        return null;
    }

    private native Object[] native_getMetaData(MetaDataKey<?>[] keys) throws IOException;

    private native <T> boolean native_setMetaData(MetaDataKey<T> key, T data) throws IOException;

    private native <T> T native_getVolumeInformation(VolumeInformationKey<T> key) throws IOException;

    private native boolean native_isSymLink() throws IOException;

    private native boolean native_createNewSymLink(PlatformFile target) throws IOException;

    private native boolean native_lexists() throws IOException;

    private native void native_renameTo(PlatformFile target) throws IOException;

    private native void native_delete() throws IOException;
}
