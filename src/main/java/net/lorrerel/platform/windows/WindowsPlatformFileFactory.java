/*
 * Factory for Windows platform files that loads the native library, reports which features are
 * supported, maps application-data folders to a fixed vendor subfolder, and builds icons. Native
 * calls return icon pixels as packed int arrays, and convertIconDataToBitmap turns them into
 * square ARGB images. Special icons are cached after scaling, keyed by icon type and size.
 */
package net.lorrerel.platform.windows;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Hashtable;

import net.lorrerel.platform.NativeIconCache;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileFactory;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

public class WindowsPlatformFileFactory implements PlatformFileFactory {

    /**
     * Name of the subfolder created under each application-data folder returned by
     * getSpecialFolder.
     */
    @NonNls
    private static final String COMPANY = "ExampleVendor";
    
    /**
     * Loads the native library that this factory's and WindowsPlatformFile's native methods depend
     * on.
     */
    public WindowsPlatformFileFactory() {
        PlatformManager.loadLibraryFromResources("net/lorrerel/platform/lib", "windowsplat");
    }
    
    public PlatformFile createPlatformFile(String dir, String file) {
        return new WindowsPlatformFile(dir, file);
    }

    public PlatformFile createPlatformFile(File file) {
        return new WindowsPlatformFile(file);
    }

    public native int getSpecificationVersion();

    public boolean supportsAttributes() {
        return false;
    }

    public boolean supportsReadOnly() {
        return true;
    }

    public boolean supportsEdit() {
        return true;
    }

    public boolean supportsSymLinks() {
        return false;
    }

    /**
     * Only the roaming and local application-data types resolve. Any other type, or a null native
     * path, returns null.
     */
    public PlatformFile getSpecialFolder(PlatformManager.FolderType type) {
        String path = null;
        if (type == PlatformManager.FolderType.APPLICATION_DATA) {
            path = getApplicationDataFolder();
        } else if (type == PlatformManager.FolderType.LOCAL_APPLICATION_DATA) {
            path = getLocalApplicationDataFolder();
        }
        
        if (path != null) {
            return createPlatformFile(path, COMPANY);
        }
        return null;
    }

    /**
     * The cache stores the already scaled image under the type name, a backslash and the size.
     * Types without a branch, and failed lookups, return null and cache nothing.
     */
    public RenderedImage getSpecialIcon(PlatformManager.IconType type, int size) {
        String key = type.toString() + "\\" + size;
        RenderedImage image = NativeIconCache.getInstance().get(key);
        if (image == null) {
            if (type == PlatformManager.IconType.FOLDER_ICON) {
                image = convertIconDataToBitmap(getIconDataForFolder(size));
            } else if (type == PlatformManager.IconType.UNKNOWN_ICON) {
                image = convertIconDataToBitmap(getIconDataForUnknownType(size));
            } else if (type == PlatformManager.IconType.TRASH_FULL_ICON) {
                image = convertIconDataToBitmap(getIconDataForTrash(size));
            }
            
            if (image != null) {
                image = NativeIconCache.getScaledImage(image, size);
                NativeIconCache.getInstance().put(key, image);
            }
        }    
        
        return image;    
    }

    static RenderedImage getIconForFileType(String extension, int size) {
        return convertIconDataToBitmap(getIconDataForFileType(extension, size));
    }

    static RenderedImage getIconForPath(String path, int size) {
        return convertIconDataToBitmap(getIconDataForPath(path, size));
    }


    /**
     * A null array from native code gives a null image. Otherwise the array becomes the backing
     * pixel buffer of the image.
     */
    private static BufferedImage convertIconDataToBitmap(int[] bitmapData) {
        if (bitmapData != null) {
            // For example, 1024 ints give a 32 by 32 image.
            int actualSize = (int) Math.sqrt(bitmapData.length);  // width = height = square root of the data length
            DataBufferInt buffer = new DataBufferInt(bitmapData, bitmapData.length);
            int redMask = 0x00FF0000;
            int greenMask = 0x0000FF00;
            int blueMask = 0x000000FF;
            int alphaMask = 0xFF000000;
            int[] bands = new int[]{redMask, greenMask, blueMask, alphaMask};
            // The scanline stride equals the width, so each row is exactly actualSize ints with no
            // padding.
            WritableRaster raster = Raster.createPackedRaster(buffer, actualSize, actualSize, actualSize, bands, new Point(0, 0));
            ColorModel colorModel = new DirectColorModel(32, redMask, greenMask, blueMask, alphaMask);
            // The image is marked as not alpha-premultiplied, with the packed pixels read as 8-bit
            // alpha, red, green and blue.
            return new BufferedImage(colorModel, raster, false, new Hashtable());
        }
        return null;            
    }


    private static native int[] getIconDataForFileType(String extension, int size);

    private static native int[] getIconDataForPath(String path, int size);

    private static native int[] getIconDataForFolder(int size);

    private static native int[] getIconDataForUnknownType(int size);
    
    private static native int[] getIconDataForTrash(int size);

    private static native String getApplicationDataFolder();

    private static native String getLocalApplicationDataFolder();
}
