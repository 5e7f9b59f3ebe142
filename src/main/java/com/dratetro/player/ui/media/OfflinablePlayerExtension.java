package com.dratetro.player.ui.media;

/**
 * Lets a player show an offline message instead of media.
 */
public interface OfflinablePlayerExtension {

  /**
   * @return true if this player displays an offline message
   */
  boolean isOfflinePlayer();

  /**
   * @return the offline message
   */
  String getOfflineMessage();

  /**
   * Sets the offline message.
   * 
   * @param message
   *          the offline message
   */
  void setOfflineMessage(String message);
}
