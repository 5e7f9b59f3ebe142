package com.dratetro.player.ui.media;

import javax.media.Control;
import javax.media.ControllerListener;

import net.lorrerel.GUI.media.components.ProgressIndicator;

/**
 * Kind of a simple mechanism to attach additional Control objects to the underlying
 * player.
 */
public interface PlayerExtension {

  /**
   * Checks if the specified Control is available from the player.
   * 
   * @param type
   *          the type to check
   * @return true if the controller has the control, or at least one of its 'siblings'
   */
  <T extends Control> boolean isControlAvailable(Class<T> type);

  /**
   * Looks for a {@link Control} for the specified type and returns it when found. If the
   * controller doesn't have the, or at least one of its 'siblings', specified Control
   * <code>null</code> will be returned.
   * 
   * @param type
   *          the requested type
   * @return the Control or <code>null</code> if not present
   */
  <T extends Control> T getControl(Class<T> type);

  /**
   * @return the component capable of showing progress of some operation
   */
  ProgressIndicator getProgressIndicator();
  
  /**
   * Adds the specified control listener and sets its controller reference, so events can
   * be send and received.
   * @param handler the control handler
   */
  void addControlHandler(ControllerListener handler);

}
