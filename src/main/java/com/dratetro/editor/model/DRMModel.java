package com.dratetro.editor.model;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.commands.drm.DRM;

public interface DRMModel {

    /**
     * Lists the DRM entries that are currently set.
     */
    List<DRM> getAll();

    /**
     * Initially set {@code DRM}s of that media object and returns those informations as
     * a collection of unhandled {@code DRM}s.
     *
     * @param drms the {@code DRM}s to initial set
     * @return unhandled {@code DRM}s
     */
    Collection<DRM> initValues(Collection<DRM> drms);

}
