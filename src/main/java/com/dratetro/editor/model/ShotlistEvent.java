/*
 * Event fired by a shotlist, carrying the added or removed clip and whether it was an Add or
 * Remove.
 */
package com.dratetro.editor.model;

import java.util.EventObject;

public class ShotlistEvent extends EventObject {
  public enum Type {
    Add,
    Remove
  }

  private final Clip clip;
  private final Type type;

  public ShotlistEvent(Shotlist source, Clip clip, Type type) {
    // EventObject rejects a null source with IllegalArgumentException, so source, clip and type
    // are all non-null.
    super(source);
    if (clip == null) {
      throw new NullPointerException("clip");
    }
    if (type == null) {
      throw new NullPointerException("type");
    }
    this.clip = clip;
    this.type = type;
  }

  public Clip getClip() {
    return clip;
  }

  public boolean isAffected(Media media) {
    // Identity comparison, not equals.
    return media == getSource();
  }

  @Override public Shotlist getSource() {
    // The constructor only accepts a Shotlist, so this cast cannot fail.
    return (Shotlist) super.getSource();
  }

  public Type getType() {
    return type;
  }

}
