/*
 * Passes shotlist callbacks through only when the event's source is this exact shotlist instance.
 * Both arguments are rejected when null.
 */
package com.dratetro.editor.model;

final class ProxyShotlistListener implements ShotlistListener {
  private Shotlist shotlist;
  private final ShotlistListener listener;

  ProxyShotlistListener(Shotlist shotlist, ShotlistListener listener) {
    if (shotlist == null) {
      throw new NullPointerException("shotlist");
    }
    if (listener == null) {
      throw new NullPointerException("listener");
    }
    this.shotlist = shotlist;
    this.listener = listener;
  }

  @Override public void clipAdded(ShotlistEvent event) {
    // ShotlistEvent.isAffected compares by identity, so events from a newInstance copy of the same
    // shotlist are filtered out.
    if (event.isAffected(shotlist)) {
      listener.clipAdded(event);
    }
  }

  @Override public void clipRemoved(ShotlistEvent event) {
    if (event.isAffected(shotlist)) {
      listener.clipRemoved(event);
    }
  }
}
