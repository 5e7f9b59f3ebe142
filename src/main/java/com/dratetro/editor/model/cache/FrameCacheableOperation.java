/*
 * Describes one frame image for the shared operation cache. getKey and getModificationTime
 * identify the entry, generate produces the image and writes it as a PNG into the cache file, and
 * read loads a stored one back. When a full-size image is supplied, the frame is made by scaling
 * it instead of asking the frame service again.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.model.MediaHandle;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.PlatformFile;

final class FrameCacheableOperation implements CacheableOperation<FrameInfo> {
    private static final Logger LOG = Logger.getLogger(FrameCacheableOperation.class.getName());

    private final Clip clip;
    private final long frameNumber;
    private final GrabFrameService service;
    private final FrameType type;
    private final RenderedImage fullImage;

    private URI location;

    FrameCacheableOperation(GrabFrameService service, Clip clip, RenderedImage fullImage, long frameNumber, FrameType type) {
        if (clip == null) {
            throw new NullPointerException("clip");
        }
        if (service == null) {
            throw new NullPointerException("service");
        }
        this.clip = clip;
        this.frameNumber = frameNumber;
        this.service = service;
        this.type = type;
        this.fullImage = fullImage;
    }


    /**
     * {@inheritDoc}
     *
     * @throws CommandFailedException
     * @throws IOException
     */
    @Override
    public FrameInfo generate(PlatformFile cacheFile) throws IOException, CommandFailedException {
        try {
            RenderedImage img = null;
            if (fullImage != null) {
                img = AnnotationUtilities.scaleToPreferredSize(fullImage);
            } else {
                FrameInfo result = service.grabFrame(frameNumber, type);
                if (result != null) {
                    img = result.getImage();
                }
            }
            if (img != null) {
                ImageIONoLeak.write(img, "png", cacheFile.toFile());
                // The result keeps the image in memory and points at the written file. Its type is
                // the requested one, so a thumbnail scaled from a full frame is still reported as
                // a thumbnail.
                return new FrameInfo(img, type, cacheFile.toFile().toURL());
            }
        } catch (GrabFrameService.FrameServiceException e) {
            throw new CannotResolveImageException(e);
        } catch (InterruptedException e) {
            // Interruption is rethrown as an InterruptedCommandException, which GrabFrameDiskCache
            // maps to a null result.
            throw new InterruptedCommandException(e);
        }
        // Reached when the service returned null or a frame without an image; the exception has no
        // cause, and GrabFrameDiskCache turns it into a null result.
        throw new CannotResolveImageException();
    }

    /**
     * {@inheritDoc}
     *
     * @throws CommandFailedException
     * @throws IOException
     */
    @Override
    public FrameInfo read(final PlatformFile cacheFile) throws IOException, CommandFailedException {
        final RenderedImage image = ImageIONoLeak.read(cacheFile.toFile());
        return new FrameInfo(image, type, cacheFile.toFile().toURL());
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException
     */
    @Override
    public String getKey() throws IOException {
        // The key uses the parent master clip's media handle, so subclips of the same master share
        // cached frames for an equal frame number and type. The supplied full image does not
        // affect the key.
        final MediaHandle resourceId = Caches.getMediaHandle(clip);
        return Caches.toKey(resourceId, frameNumber, type);
    }


    /**
     * {@inheritDoc}
     *
     * @throws IOException
     */
    @Override
    public Date getModificationTime() throws IOException {
        return Caches.modificationTime(clip);
    }

    /**
     * Extends IOException so that generate can throw it and GrabFrameDiskCache can tell it apart
     * from other I/O failures.
     */
    static class CannotResolveImageException extends IOException {
        private static final long serialVersionUID = 5764845033473852084L;

        CannotResolveImageException() {
        }

        CannotResolveImageException(Throwable cause) {
            initCause(cause);
        }
    }

}
