/*
 * Creates MacOSXPlatformFile instances and supplies macOS user folders and icons; the constructor
 * loads the native library named by LIBRARY_NAME. Icons arrive from native code as arrays of
 * packed 32-bit pixels, which convertImageDataToBufferedImage wraps into a square BufferedImage.
 * getSpecialIcon and MacOSXPlatformFile.getIconInternal both use these lookups through
 * NativeIconCache, with cache keys of the form name plus "/" plus size.
 */
package net.lorrerel.platform.macosX;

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

public class MacOSXPlatformFileFactory implements PlatformFileFactory
{
    @NonNls private static final String LIBRARY_NAME = "macosxplat";

    public MacOSXPlatformFileFactory()
        {
        	super();
            // Runs on every construction of a factory, not once per class.
            PlatformManager.loadLibraryFromResources("net/lorrerel/platform/lib",
                MacOSXPlatformFileFactory.LIBRARY_NAME);
        }

    /**
     * Returns the specification version that this native library implements.
     */

    public native int getSpecificationVersion();

    public PlatformFile createPlatformFile(@NonNls final String dir,
            @NonNls final String file)
        {
            return new MacOSXPlatformFile(dir, file);
        }

    public PlatformFile createPlatformFile(final File file)
        {
            return new MacOSXPlatformFile(file);
        }

    public boolean supportsAttributes()
        {
            return true;
        }

    public boolean supportsReadOnly()
        {
            return true;
        }

    public boolean supportsEdit()
        {
            return true;
        }

    public boolean supportsSymLinks()
        {
            return true;
        }

    /**
     * Each supported folder is a path under user.home, e.g. USER_LOGS gives user.home plus
     * "Library/Logs". Any other type gives null. The folder is neither checked nor created here.
     */
    public PlatformFile getSpecialFolder(PlatformManager.FolderType type)
        {
            if (type == PlatformManager.FolderType.USER_CACHES)
                {
                    return getUserFolder("Library/Caches");
                }
            if (type == PlatformManager.FolderType.USER_LOGS)
                {
                    return getUserFolder("Library/Logs");
                }
            if (type == PlatformManager.FolderType.USER_PREFERENCES)
                {
                    return getUserFolder("Library/Preferences");
                }
            if (type == PlatformManager.FolderType.APPLICATION_DATA)
                {
                    return getUserFolder("Library");
                }

            return null;
        }

    public RenderedImage getSpecialIcon(final PlatformManager.IconType type,
            final int size)
        {
            // The key string is passed unchanged to the native type-code lookup and also prefixes
            // the cache key; icon types other than the three handled get null.
            String key = null;

            if (type == PlatformManager.IconType.FOLDER_ICON)
                {
                    key = "'fldr'";
                }
            else if (type == PlatformManager.IconType.UNKNOWN_ICON)
                {
                    key = "'docu'";
                }
            else if (type == PlatformManager.IconType.TRASH_FULL_ICON)
                {
                    key = "'ftrh'";
                }

            RenderedImage image = null;

            if (key != null)
                {
                    String cacheKey = key + "/" + size;

                    image = NativeIconCache.getInstance().get(cacheKey);
                    if (image == null)
                        {
                            image = MacOSXPlatformFileFactory
                                .getIconForTypeCode(key, size);
                            if (image != null)
                                {
                                    // Unlike MacOSXPlatformFile.getIconInternal, the image is
                                    // scaled before it is cached, so a later cache hit is returned
                                    // as is, without rescaling.
                                    image = NativeIconCache.getScaledImage(
                                        image, size);
                                    NativeIconCache.getInstance().put(cacheKey,
                                        image);
                                }
                        }
                }

            return image;
        }

    // the public interface to these two methods is in MacOSXPlatformFile,
    // not here
    static BufferedImage getIconForTypeCode(@NonNls final String typeCode,
            final int size)
        {
            // Null pixel data from native code yields a null image.
            return MacOSXPlatformFileFactory
                .convertImageDataToBufferedImage(MacOSXPlatformFileFactory
                    .getIconDataForTypeCode(typeCode, size));
        }

    static BufferedImage getIconForPath(@NonNls final String path,
            final int size)
        {
            return MacOSXPlatformFileFactory
                .convertImageDataToBufferedImage(getIconDataForPath(path, size));
        }

    private static native int[] getIconDataForTypeCode(
            @NonNls String typeCode,
            int size);

    private static native int[] getIconDataForPath(
            @NonNls String path,
            int size);

    private static BufferedImage convertImageDataToBufferedImage(final int[] data)
        {
            if (data == null)
                {
                    return null;
                }

            // The pixel array is treated as a square whose side is the truncated square root of
            // its length, e.g. 1024 ints give 32x32. A length of 1000 gives 31x31, and the last 39
            // ints fall outside the image.
            final int actualSize = (int) Math.sqrt(data.length);
            DataBufferInt buffer = new DataBufferInt(data, data.length);

            // Each int holds red in its low byte, then green and blue, with alpha in the high
            // byte. The same masks define both the raster bands and the colour model, so the two
            // agree.
            final int redMask = 0xFF;
            final int greenMask = 0xFF00;
            final int blueMask = 0xFF0000;
            final int alphaMask = 0xFF000000;
            final int[] bands = { redMask, greenMask, blueMask, alphaMask };
            // The scanline stride equals the width because the rows are packed back to back with
            // no padding.
            WritableRaster raster = Raster.createPackedRaster(buffer,
                actualSize, actualSize, actualSize, bands, new Point(0, 0));
            ColorModel colorModel = new DirectColorModel(32, redMask, greenMask,
                blueMask, alphaMask);

            // The false flag means the alpha channel is not premultiplied.
            return new BufferedImage(colorModel, raster, false,
                new Hashtable<String, Object>());
        }

    private PlatformFile getUserFolder(@NonNls final String relativePath)
        {
            // Builds the folder through this factory's createPlatformFile, with user.home as the
            // directory and relativePath as the child.
            return createPlatformFile(System.getProperty("user.home"),
                relativePath);
        }

}
