/*
 * Wraps a player and its video source in a DefaultPlayerAdapter and exposes the result as a
 * ModifiableExtendedPlayer proxy, passing the player itself as a further argument to ProxyAdapter.
 */
package com.dratetro.player.ui.media;

import javax.media.Player;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.common.proxy.ProxyAdapter;

class PlayerProxies {

  // prevent instantiation
  private PlayerProxies() {}

  public static ModifiableExtendedPlayer createModifiablePlayer(Player player, VideoSource source) {
    return ProxyAdapter.clientInterface(ModifiableExtendedPlayer.class,
        new DefaultPlayerAdapter(player, source), new Object[] { player });
  }
}
