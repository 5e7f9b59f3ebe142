package com.dratetro.editor.model;

import net.lorrerel.GUI.media.VideoInfo;

/**
 * The shotlist represents a play sequence.
 */
public interface Shotlist extends Media {

  /**
   * Provides access to the internal clips of this shotlist.
   */
  ClipAccessor clips();

  /**
   * Gets the copy of the current object.
   *
   * NOTE: The copy won't be stored.
   */
  Shotlist newInstance();

  /**
   * Frame-based values of this shotlist are converted to time code with this information.
   */
  VideoInfo getVideoInfo();

  /**
   * returns the total duration of all clips played in this shotlist.
   */
  long getDuration();
}
