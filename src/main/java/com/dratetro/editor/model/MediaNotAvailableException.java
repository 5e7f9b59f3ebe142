package com.dratetro.editor.model;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Indicates that all required resources are not available.
 */
public class MediaNotAvailableException extends CommandFailedException {

  /**
   * Tells callers why the media could not be used; the message text is the same for both kinds.
   */
  public enum Type {
    /**
     * Indicates that there is a broken dependency
     */
    BROKEN_DEPENDENCY,
    /**
     * Indicates that the media is offline
     */
    MEDIA_OFFLINE
  }

  private final Type type;

  public MediaNotAvailableException(Type type) {
    // The message is looked up by key from the GUI localization, so it does not name the type.
    super(GuiLocalization.getInstance(), "MediaNotAvailableException.errorMessage", null);
    this.type = type;
  }

  public Type getType() {
    return type;
  }
}
