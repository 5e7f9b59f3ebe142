package net.lorrerel.GUI.media;

import java.util.EventListener;

/**
 * Listens to the level and mute changes of the tracks of a multi-track gain control.
 */
public interface TrackGainChangeListener extends EventListener {

    /**
     * Called on level or mute changes. Pan changes go to PanChangeListener.
     */
    void trackGainChange(TrackGainChangeEvent event);
}
