/*
 * Puts the shared disk cache in front of another frame service for one clip, so the inner service
 * only produces frames not already stored. grabFrame validates its arguments, builds a
 * FrameCacheableOperation and hands it to the cache, mapping failures to null or to a
 * FrameServiceException. Closing and the closed state belong to the inner service, which direct
 * returns to bypass the cache.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;

import java.awt.image.RenderedImage;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.cache.OperationCache;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;

final class GrabFrameDiskCache implements GrabFrameService {

    private final Clip clip;
    private final GrabFrameService service;
    private final OperationCache cache;

    /**
     *
     * @param service  the frame service
     * @param clip     the clip represents of the media.
     * @param disableMemoryCache <code>true</code>
     *        to disable any memory cache;
     *        otherwise <code>false</code>.
     *
     * @throws NullPointerException if <code>service == null || clip == null</code>.
     */
    GrabFrameDiskCache(GrabFrameService service, Clip clip, boolean disableMemoryCache) {
        if (service == null) {
            throw new NullPointerException("service");
        }
        if (clip == null) {
            throw new NullPointerException("clip");
        }
        assert !(service instanceof GrabFrameDiskCache) : "A disk cache service is not allowed as inner service.";
        this.service = service;
        this.clip = clip;
        // The flag only adds one more direct() step on the disk cache taken from
        // AnnotationUtilities; Caches.diskCacheWrapper always passes false.
        cache = disableMemoryCache
                ? AnnotationUtilities.getDiskCache().direct().direct()
                : AnnotationUtilities.getDiskCache().direct();

    }

    protected final OperationCache getCache() {
        return cache;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public GrabFrameService direct() {
        return service;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public FrameInfo grabFrame(long frameNumber, FrameType type) throws FrameServiceException, InterruptedException {
        if (frameNumber < 0) {
            throw new IllegalArgumentException("frameNumber <0: " + frameNumber);
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        if (isClosed()) {
            throw new FrameRequestRejectedException("service closed.");
        }

        try {
            final FrameCacheableOperation operation = createOperation(frameNumber, type);
            return cache.get(operation);
        } catch (FrameCacheableOperation.CannotResolveImageException ex) {
            // If the inner service closed while the image was being produced, the failure is
            // reported as a rejection; otherwise it counts as a missing frame and null is
            // returned.
            if (isClosed()) {
                throw new FrameRequestRejectedException("service closed.");
            }
            return null;
        } catch (FileNotFoundException e) {
            // A FileNotFoundException also yields null. This catch and the
            // CannotResolveImageException one must stay above the IOException catch, since both
            // types are IOException subclasses.
            return null;
        } catch (IOException e) {
            throw new FrameServiceException(e.getMessage(), e);
        } catch (InterruptedCommandException e) {
            // An interrupted command gives null instead of an InterruptedException.
            return null;
        } catch (CommandFailedException e) {
            throw new FrameServiceException(e.getMessage(), e);

        }
    }

    /**
     * A thumbnail that isn't cached yet, but whose full frame is, gets that full image so generate
     * can scale it. For example, after frame 10 was grabbed as FULL, a first THUMBNAIL request for
     * frame 10 skips the inner service. A null FrameInfo leaves image null, and the service is
     * used as usual.
     */
    private FrameCacheableOperation createOperation(long frameNumber, FrameType type) throws IOException, CommandFailedException {
        FrameCacheableOperation operation = new FrameCacheableOperation(service, clip, null, frameNumber, type);
        if (type == FrameType.THUMBNAIL) {
            if (!cache.isCached(operation)) {
                FrameCacheableOperation full = new FrameCacheableOperation(service, clip, null, frameNumber, FrameType.FULL);
                if (cache.isCached(full)) {
                    final FrameInfo fullFrameInfo = cache.get(full);
                    RenderedImage image = null;
                    if (fullFrameInfo != null) {
                        image = fullFrameInfo.getImage();
                    }
                    operation = new FrameCacheableOperation(service, clip, image, frameNumber, type);
                }
            }
        }
        return operation;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        service.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() {
        return service.isClosed();
    }
}
