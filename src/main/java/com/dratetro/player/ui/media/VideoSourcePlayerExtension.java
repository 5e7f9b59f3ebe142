package com.dratetro.player.ui.media;

import net.lorrerel.GUI.media.VideoSource;

/**
 * Player extension that gives access to the video source, i.e. a source
 * stream abstraction, the player is based upon.
 */
public interface VideoSourcePlayerExtension extends PlayerExtension {
    /**
     * May be null; callers check before reading video info.
     */
    VideoSource getVideoSource();
}
