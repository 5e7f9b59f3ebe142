package com.dratetro.player.ui.media;

/**
 * The interface of a player which is based upon a video source, i.e. a source
 * stream abstraction.
 */
public interface VideoSourcePlayer extends ExtendedPlayer, VideoSourcePlayerExtension {
}
