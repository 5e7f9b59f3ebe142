package com.dratetro.editor.model.cache;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.MediaHandle;

import java.util.Date;
import java.util.logging.Logger;

public class Caches {
    private static final Logger LOG = Logger.getLogger(Caches.class.getName());

    public static RefMediaCache newRefMediaCache(long timeOut) {
        return new DefaultRefMediaCache(timeOut);
    }

    public static RefMediaCache newDirectRefMediaCache() {
        return new DirectRefMediaCache();
    }

    /**
     * Subclips resolve to their parent master clip, so all derived clips share the master's handle
     * and cache entries.
     */
    static MediaHandle getMediaHandle(Clip clip) {
        LOG.finest("Get RefMediaSource for clip: " + clip);
        final Clip masterClip = MediaFunctions.getParentMasterClip(clip);
        if (masterClip != clip) {
            LOG.finest("Redirect to parent clip: " + masterClip);
        }
        return masterClip.getMediaHandle();
    }

    /**
     * Creates an key which can be used as unique identifier of the resource.
     * The generated key uniquely identifies the resource only regardless of the
     * associated {@link net.lorrerel.JXDK.cache.OperationCache}.
     *
     * @param resourceId   the ID of the resource
     * @param frameNumber  the frame number
     * @param frameType    the frame type
     *
     * @return the key.
     */
    static String toKey(MediaHandle resourceId, long frameNumber, FrameType frameType) {
        // Example: a FULL frame 120 of media id abc gives "FULL_abc_120"; the type prefix keeps
        // thumbnails and full frames apart.
        return frameType + "_" + resourceId.getId().toString() + "_" + frameNumber;
    }

    /**
     * Used as the cache modification time, so a change on the master clip invalidates cached
     * frames of every subclip.
     */
    static Date modificationTime(Clip clip) {
        return Caches.getMediaHandle(clip).getModificationDate().toDate();
    }

    public static GrabFrameService diskCacheWrapper(Clip clip, GrabFrameService service) {
       // Memory cache stays enabled here because false is passed.
       return new GrabFrameDiskCache(service, clip, false);
    }
}
