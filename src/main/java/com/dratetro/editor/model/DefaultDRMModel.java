package com.dratetro.editor.model;

import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.commands.drm.DRM;

/**
 * The default implementation of the {@link DRMModel}
 * <p/>
 * The DRM get managed generic. The model keeps each DRM by its UMID.
 *
 * @see DRMAccessor
 */

final class DefaultDRMModel implements DRMModel {

    private final Map<UMID, DRM> map = new HashMap<UMID, DRM>();
    private final Clip clip;

    /**
     * Create a new DRM model for a clip
     * @param clip the clip for which model has to get created
     */
    protected DefaultDRMModel(Clip clip) {
        if (clip == null) throw new NullPointerException("clip");

        this.clip = clip;
    }

    /**
     * {@inheritDoc}
     */
    public List<DRM> getAll(Collection<UMID> ids) {
        List<DRM> list = new ArrayList<DRM>();
        for (UMID id : ids) {
            DRM drm = map.get(id);
            if (drm != null) {
                list.add(drm);
            }
        }
        // The returned list is a new one on each call, so changing it does not affect the model.
        return new ArrayList<DRM>(list);
    }


    /**
     * {@inheritDoc}
     */
    public List<DRM> getAll() {
        return new ArrayList<DRM>(map.values());
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DRM> initValues(Collection<DRM> drms) {
        Map<UMID, DRM> copy = new HashMap<UMID, DRM>(this.map);
        map.clear();
        Collection<DRM> notInBounds = new ArrayList<DRM>();
        for (DRM drm : drms) {
            if (isInBounds(drm)) {
                UMID umid = drm.getUid();
                // If two DRMs share a uid, the later one replaces the earlier one.
                map.put(umid, drm);
            } else {
                notInBounds.add(drm);
            }
        }
        return notInBounds;
    }

    /**
     * Check if the DRM objects is in bounds of the clip
     * @param drm the DRM object which have to checked
     * @return true if the DRM is in bounds of the clip, otherwise false.
     */
    private boolean isInBounds(DRM drm) {
        return OutOfBoundsException.isInBounds(clip.getOffset(), clip.getDuration(), drm.getFrameNumber(),
                drm.getDuration());
    }

    private static UMID toKey(DRM info) {
        return info.getUid();
    }
}
