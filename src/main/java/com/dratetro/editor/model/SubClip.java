package com.dratetro.editor.model;

/**
 * Represents a special reference to a {@code MasterClip}.
 */
public interface SubClip extends Clip {

  /**
   * Media visitors fall back to this parent when the subclip has no stored node of its own.
   */
  MasterClip getParent();

  /**
   * Gets the offset relative to the beginning of the master clip.
   */
  long getOffset();

  /**
   * Gets the copy of the current object.
   * NOTE: The copy won't be stored.
   */
  SubClip newInstance();

  /**
   * The parameter decides whether the copy inherits permissions.
   */
  SubClip newInstance(NewInstanceParam parameter);
}
