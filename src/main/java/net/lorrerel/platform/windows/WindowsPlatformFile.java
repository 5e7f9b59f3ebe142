/*
 * Windows implementation of a platform file that extends the pure-Java base class and sends copy,
 * rename, delete, edit, metadata and volume queries to native methods. The read-only flag and
 * writability are read from and written to the DOS attributes metadata. Icons are looked up first
 * for the file's own path and then for its extension, and each is cached under a key built from
 * the path or extension plus the size.
 */
package net.lorrerel.platform.windows;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.NativeIconCache;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.metadata.DosAttributes;
import net.lorrerel.platform.pure.PurePlatformFile;

public class WindowsPlatformFile extends PurePlatformFile {

    private static final long serialVersionUID = 5001118252559945639L;

    private static final Logger LOG = Logger.getLogger(WindowsPlatformFile.class.getName());

    protected WindowsPlatformFile(String path, String name) {
        super(path, name);
    }

    protected WindowsPlatformFile(String path) {
        super(path);
    }

    protected WindowsPlatformFile(File file) {
        super(file);
    }


    /**
     * Directories are left unchanged and return false. For files the attributes are read, the
     * read-only bit is set, and they are written back.
     */
    public boolean setReadOnly(boolean readOnly) throws IOException {
        DosAttributes attrib = getMetaData(MetaDataKey.DOS_ATTRIBUTES);
        if (!attrib.isDirectory()) {
            attrib.setReadOnly(readOnly);
            setMetaData(MetaDataKey.DOS_ATTRIBUTES, attrib);
            return true;
        }
        return false;
    }


    /**
     * Directories always count as writable here. A missing file gives false, and any other I/O
     * error falls back to the base class check.
     */
    public boolean canWrite() {
        try {
            DosAttributes attrib = getMetaData(MetaDataKey.DOS_ATTRIBUTES);
            return attrib.isDirectory() || !attrib.isReadOnly();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            LOG.log(Level.FINE, "Failed to get DOS attributes for '"+getPath()+"'. Using default canWrite() impl.", e);
            return super.canWrite();
        }
    }

    /**
     * Unlike the Unix version, this does not clear the read-only flag before deleting.
     */
    public void deleteFile() throws IOException {
        native_delete();
    }


    public void copyFile(PlatformFile dest) throws IOException {
        if (isFile()) {
            // The true flag makes the native copy fail instead of overwriting an existing target.
            native_copyTo(dest, true);
        } else {
            DefaultFileDelegate.getInstance().copyFile(this, dest);
        }
    }


    public void renameFile(PlatformFile dest) throws IOException {
        native_renameTo(dest);
    }

    public void edit() throws IOException {
        native_edit();
    }

    /**
     * Starts the given application with the absolute path as its only argument and returns without
     * waiting or checking the exit code.
     */
    public void edit(String applicationPath) throws IOException {
        if (!exists()) {
            throw new FileNotFoundException(getAbsolutePath());
        }
        String[] args = new String[]{applicationPath, getAbsolutePath()};
        Runtime.getRuntime().exec(args);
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

    protected RenderedImage getIconInternal(int size) {
        RenderedImage image = null;

        if (exists()) {
            // The cache key is the absolute path, a backslash and the size, so each size of the
            // same file is cached separately.
            String key = getAbsolutePath() + "\\" + size;
            image = NativeIconCache.getInstance().get(key);
            if (image == null) {
                image = WindowsPlatformFileFactory.getIconForPath(getPath(), size);
                if (image != null) {
                    NativeIconCache.getInstance().put(key, image);
                }
            }
        }

        if (image == null) {
            // The extension keeps its leading dot. For example, report.txt at size 32 uses the key
            // .txt\32 and asks for the icon of .txt.
            int i = getName().lastIndexOf('.');
            if (i >= 0) {
                String extension = getName().substring(i);
                String key = extension + "\\" + size;
                image = NativeIconCache.getInstance().get(key);
                if (image == null) {
                    image = WindowsPlatformFileFactory.getIconForFileType(extension, size);
                    if (image != null) {
                        NativeIconCache.getInstance().put(key, image);
                    }
                }
            }
        }

        // Images from either lookup are cached unscaled, then scaled to the requested size on
        // every call.
        if (image != null) {
            image = NativeIconCache.getScaledImage(image, size);
            return image;
        }

        return null;
    }


    private native void native_edit() throws IOException;

    private native void native_copyTo(PlatformFile dest, boolean failIfExists) throws IOException;

    private native void native_renameTo(PlatformFile target) throws IOException;

    private native void native_delete() throws IOException;

    private native Object[] native_getMetaData(MetaDataKey<?>[] keys) throws IOException;

    private native <T> boolean native_setMetaData(MetaDataKey<T> key, T data) throws IOException;

    private native <T> T native_getVolumeInformation(VolumeInformationKey<T> key) throws IOException;
}
