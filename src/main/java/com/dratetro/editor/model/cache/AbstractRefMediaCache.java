/*
 * Resolves a clip to a video source. The clip is first mapped to its parent master clip's media
 * handle. An offline source is returned at once when that media isn't stored, or when its project
 * can't be found or isn't connected. Otherwise the subclass produces a source for the whole master
 * clip, which is then narrowed to the clip's own offset and duration. Subclasses supply only
 * resolveVideoSource and clear, so the caching policy lives in them while the online check and the
 * trimming stay here.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.MediaHandle;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

abstract class AbstractRefMediaCache implements RefMediaCache {
    private static final Logger LOG = Logger.getLogger(AbstractRefMediaCache.class.getName());

    protected AbstractRefMediaCache() {
    }

    /**
     * Returns a source covering the whole master clip; resolve trims it afterwards, so
     * implementations must not apply the clip's span themselves.
     */
    protected abstract VideoSource resolveVideoSource(MasterClip masterClip, MediaHandle handle) throws InterruptedException, CommandFailedException;

    /**
     * Resolves a video source for the specified clip. Returns the video
     * source for the specified clip (not master).
     * <p>
     * Returns an offline source if the clip is offline.
     *
     * @param clip an clip
     * @return a video source for the specified clip or an offline source
     * if the specified clip is offline.
     * @throws InterruptedException
     * @throws CommandFailedException
     */
    @Override
    public VideoSource resolve(Clip clip) throws CommandFailedException, InterruptedException {
        final MediaHandle handle = Caches.getMediaHandle(clip);
        if (!checkIsOnline(handle)) {
            LOG.finest("Clip isn't online return offline source");
            return createOffline(clip);
        }
        final MasterClip masterClip = MediaFunctions.getParentMasterClip(clip);

        VideoSource videoSource = resolveVideoSource(masterClip, handle);
        // An offline result, such as the one built for unpublished media, is returned as it is,
        // without the clip's span.
        if (!videoSource.isOffline()) {
            videoSource = trimToClip(clip, videoSource);
        }

        return videoSource;
    }

    private VideoSource trimToClip(Clip clip, VideoSource videoSource) {
        final long offset = clip.getOffset();
        final long duration = clip.getDuration();
        videoSource = videoSource.fromSpan((int) offset, (int) duration);
        return videoSource;
    }

    private VideoSource createOffline(Clip clip) {
        final Span span = new Span((int) clip.getOffset(), (int) clip.getDuration());
        return VideoSource.createOffline(span, clip.getVideoInfo());
    }

    /**
     * A CommandFailedException while finding the project is logged and counted as offline rather
     * than propagated, so resolve then falls back to an offline source.
     */
    static boolean checkIsOnline(MediaHandle handle) {
        if (!handle.isStored()) {
            LOG.finest("Clip isn't stored.");
            return false;
        }

        try {
            final Node node = handle.getNode();
            final ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project == null || !project.isConnected()) {
                LOG.finest("Project cannot found or isn't connected.");
                return false;
            }
        } catch (CommandFailedException e) {
            LOG.log(Level.SEVERE, "", e);
            return false;
        }
        return true;
    }
}
