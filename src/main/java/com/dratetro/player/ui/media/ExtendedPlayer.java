/*
 * A JMF Player that also offers the PlayerExtension methods, including addControlHandler.
 */
package com.dratetro.player.ui.media;

import javax.media.Player;

public interface ExtendedPlayer extends Player, PlayerExtension {

}
