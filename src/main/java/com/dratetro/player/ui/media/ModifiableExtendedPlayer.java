package com.dratetro.player.ui.media;

/**
 * A video source player that combines the modifiable and the offline
 * extensions.
 */
public interface ModifiableExtendedPlayer extends VideoSourcePlayer,
    ModifiablePlayerExtension, OfflinablePlayerExtension {

}
