package net.lorrerel.JXDK.commands.annotations;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.cache.OperationCache;
import net.lorrerel.platform.PlatformFile;

/**
 * Keeps the thumbnails of annotations as files in the client's cache (a memory cache over a disk
 * cache), so they can be shown by URL. Storing a thumbnail replaces the one stored before under
 * the same annotation uid.
 */
public class AnnotationDiskCache
{
    private final OperationCache cache;

    /**
     * Package-private; callers get the shared instance from AnnotationUtilities.getDiskCache.
     */
    AnnotationDiskCache(OperationCache cache)
    {
        this.cache = cache;
    }

    /**
     * @return the cache below this one: the memory cache, whose direct() is the disk cache
     */
    public OperationCache direct()
    {
        return cache;
    }

    /**
     * Stores the image as the thumbnail (PNG) of the annotation.
     *
     * @return the URL of the stored thumbnail
     */
    public URL put(UMID id, final RenderedImage image) throws IOException, CommandFailedException
    {
        return store(id, new Content() {
            public void write(OutputStream out) throws IOException
            {
                ImageIO.write(image, "png", out);
            }
        });
    }

    /**
     * Stores the bytes the stream delivers (up to its end) as the thumbnail of the annotation.
     *
     * @return the URL of the stored thumbnail
     */
    public URL put(UMID id, final InputStream in) throws IOException, CommandFailedException
    {
        return store(id, new Content() {
            public void write(OutputStream out) throws IOException
            {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1. The stream is not closed here; the caller keeps
                // ownership of it.
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
                {
                    out.write(buffer, 0, n);
                }
            }
        });
    }

    private interface Content
    {
        void write(OutputStream out) throws IOException;
    }

    private URL store(final UMID id, final Content content) throws IOException, CommandFailedException
    {
        // The time of storing makes the entry newer than any stored before, so it is written anew.
        final Date now = new Date();
        // Goes through direct(), the disk cache, because the entry has to exist as a file to have
        // a URL.
        return cache.direct().get(new CacheableOperation<URL>() {
            public String getKey()
            {
                // One key per annotation uid, so storing again replaces the earlier thumbnail.
                return "annotation-thumbnail-" + id;
            }

            public Date getModificationTime()
            {
                return now;
            }

            public URL generate(PlatformFile file) throws IOException
            {
                // Closed in finally, even when writing the content fails.
                OutputStream out = file.getOutputStream();
                try
                {
                    content.write(out);
                }
                finally
                {
                    out.close();
                }
                return read(file);
            }

            public URL read(PlatformFile file) throws IOException
            {
                // A file: URL pointing into the cache directory.
                return file.toFile().toURI().toURL();
            }
        });
    }
}
