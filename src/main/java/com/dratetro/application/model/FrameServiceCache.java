package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.MediaFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one frame service per master clip, so the clips and subclips of one media share the service
 * (and its player) instead of opening one each. Thread safe.
 */
class FrameServiceCache
{
    private final Map<Object, GrabFrameService> services = new HashMap<Object, GrabFrameService>();

    /**
     * The key of the service that grabs the frames of the clip: the handle of its master clip, or
     * null for no clip or a clip without a master clip.
     */
    Object clipToKey(Clip clip)
    {
        if (clip == null) return null;
        MasterClip master = MediaFunctions.getParentMasterClip(clip);
        return master == null ? null : master.getMediaHandle();
    }

    /**
     * Returns the cached service of the clip's master clip, creating it on first use. A closed
     * service stays cached (and reports isClosed) until it is removed or the cache is cleared.
     */
    synchronized GrabFrameService getFrameService(Clip clip)
    {
        Object key = clipToKey(clip);
        // A clip without a master clip gets its own service, which is not cached. removeAndClose,
        // closeAll and clearCloseAll never reach that service.
        if (key == null) return clip.frameService();
        GrabFrameService service = services.get(key);
        if (service == null) {
            service = clip.frameService();
            // The first clip of a master clip creates the service. Every later clip of the same
            // master clip gets that same instance.
            services.put(key, service);
        }
        return service;
    }

    synchronized void removeAndClose(Clip clip)
    {
        Object key = clipToKey(clip);
        // A clip without a key removes and closes nothing.
        GrabFrameService service = key == null ? null : services.remove(key);
        if (service != null) service.close();
    }

    /** Closes every service but keeps them cached, so they report isClosed. */
    synchronized void closeAll()
    {
        // The lock is held while closing, so getFrameService waits until every service is closed.
        for (GrabFrameService service : services.values()) {
            service.close();
        }
    }

    /** Closes every service and empties the cache, so later requests open new services. */
    void clearCloseAll()
    {
        List<GrabFrameService> list;
        // The cache is copied and emptied under the lock, but the services are closed outside it,
        // so a slow close does not block getFrameService. A request made meanwhile opens a new
        // service.
        synchronized (this) {
            list = new ArrayList<GrabFrameService>(services.values());
            services.clear();
        }
        for (GrabFrameService service : list) {
            service.close();
        }
    }
}
