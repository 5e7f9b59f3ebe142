/*
 * Supplies a clip's head-frame image. resolve first asks an inner command visitor for a proxy
 * image stored in the database. Only when the caller agrees to wait and nothing was found does it
 * grab the frame at the clip's offset through the clip's frame service and scale it. The visitor
 * reads a master clip's node directly. For a subclip it reads the subclip's own node, defers to
 * the parent, or gives up. Command and frame-service failures surface as ExecutionException.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;

import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;

final class ClipHeadFrameAccessor implements HeadFrameAccessor {

    private final Clip clip;

    static HeadFrameAccessor create(final Clip clip) {
        return new ClipHeadFrameAccessor(clip);
    }

    private ClipHeadFrameAccessor(final Clip clip) {

        if (clip == null) throw new NullPointerException("clip");

        this.clip = clip;
    }

    /**
     * With doWait false the result is only the database image, which may be null. With doWait
     * true, a null from the database triggers a frame grab, and the result can still be null if
     * the service returns no frame info.
     */
    public RenderedImage resolve(final boolean doWait) throws ExecutionException,
            InterruptedException { // NOPMD

        RenderedImage ret = null;
        // Declared outside the try so the finally block closes the service only when one was
        // obtained; it stays null when the database already supplied an image or doWait is false.
        GrabFrameService frameService = null;

        try {
            ret = fromDb();
            if (doWait && ret == null) {
                frameService = clip.frameService();
                final FrameInfo info = frameService.grabFrame(clip.getOffset(), FrameType.FULL);
                if (info != null) {
                    ret = MediaFunctions.scaleToDefaultSize(info.getImage());
                }
            }

        } catch (GrabFrameService.FrameServiceException e) {
            throw new ExecutionException(e);
        } finally {
            if (frameService != null) {
                frameService.close();
            }
        }

        return ret;

    }

    private RenderedImage fromDb() throws ExecutionException {

        try {
            // The visitor dispatches on the clip's concrete type and returns the stored image or
            // null.
            return new LoadDbHeadFrameVisitor(ResponseHandler.NULL_RESPONSE_HANDLER).execute(clip);
        } catch (CommandFailedException e) {
            throw new ExecutionException(e);
        } catch (OperationVetoException e) {
            // A veto is treated as impossible here, so it escapes as an AssertionError carrying
            // only the message instead of as a checked exception.
            throw new AssertionError(e.getMessage());
        }

    }

    /**
     * Makes two calls against the same node: first the image info properties to learn the size,
     * then the proxy image itself requested at that size. A missing Dimension property falls back
     * to the default size.
     */
    private RenderedImage loadHeadFrameFromDb(final DbNode node)
            throws CommandFailedException, OperationVetoException {

        final GetProxyImageInfoCommand infoCmd = GetProxyImageInfoCommand.create();
        final Map<String, Object> props = infoCmd.executeGetInfo(new ResponseHandler(), node);

        final Dimension size = getImageSize(props);

        final GetProxyImageCommand cmd = GetProxyImageCommand.create();
        cmd.setDimension(size);
        final RenderedImage image = cmd.executeGetImage(ResponseHandler.NULL_RESPONSE_HANDLER, node);
        if (image == null) {
            return null;
        } else {
            return image;
        }

    }

    /**
     * Returns the image size provided by the command, or 384x288 if none is given.
     */
    private Dimension getImageSize(final Map<String, Object> props) { // NOPMD

        final Dimension mapValue = (Dimension) props.get("Dimension");
        if (mapValue != null) {
            // Copies the value so the returned Dimension can change without altering the object
            // held in the map.
            return new Dimension(mapValue);
        } else {
            return new Dimension(384, 288);
        }

    }

    /**
     * Set the optimal size to achieve the best possible scale while loading from DB.
     */
    private void toOptimalSize(final Dimension dimension, final int width, final int height) {

        while (dimension.width / 2 > width && dimension.height / 2 > height && dimension.width > 0 && dimension.height > 0) {
            dimension.width /= 2;
            dimension.height /= 2;
        }

    }

    /**
     * A non-static inner class, so it can call the enclosing accessor's loadHeadFrameFromDb.
     */
    class LoadDbHeadFrameVisitor extends AbstractCommandVisitor<RenderedImage> {

        protected LoadDbHeadFrameVisitor(final ResponseHandler handler) {
            super(handler);
        }

        @Override
        public RenderedImage visitMasterClip(final MasterClip media)
                throws CommandFailedException, OperationVetoException {

            return loadHeadFrameFromDb(media.getMediaHandle().getNode());

        }

        @Override
        public RenderedImage visitSubClip(final SubClip subClip)
                throws OperationVetoException, CommandFailedException {

            final MediaHandle handle = subClip.getMediaHandle();
            // A stored subclip whose offset still equals the handle's original offset uses its own
            // stored image. Otherwise a subclip at offset 0 falls back to its parent's image, for
            // example an unstored subclip at offset 0. Any other subclip yields null, which lets
            // resolve grab a frame when doWait is true.
            if (handle.isStored() && subClip.getOffset() == handle.getOrginalOffset()) {
                return loadHeadFrameFromDb(handle.getNode());
            } else if (subClip.getOffset() == 0) {
                return execute( subClip.getParent());
            } else {
                return null;
            }
        }


    }

}
