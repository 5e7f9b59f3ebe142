package com.dratetro.player.ui.media;

import javax.media.Control;

/**
 * Simple mechanism to add and remove {@link Control} instances of a player.
 */
public interface ModifiablePlayerExtension extends VideoSourcePlayerExtension {

  /**
   * Adds the {@link Control} to the list of available {@link Control}
   * instances.
   * 
   * @param control
   *          the additional control
   */
  void addControl(Control control);

  /**
   * Removes the {@link Control} from the list of available {@link Control}
   * instances.
   * 
   * @param control
   *          the control to remove
   */
  void removeControl(Control control);

}
