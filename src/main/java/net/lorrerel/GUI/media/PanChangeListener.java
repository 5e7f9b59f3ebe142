package net.lorrerel.GUI.media;

import java.util.EventListener;

/**
 * Listens to the pan changes of the tracks of a multi-track gain control.
 */
public interface PanChangeListener extends EventListener {

    /**
     * Receives the track and its new pan.
     */
    void panChange(PanChangeEvent event);
}
