/*
 * Forwards each annotation callback only when the event reports that it affects the given clip.
 * Both clip and listener are required at construction.
 */
package com.dratetro.editor.model;

final class ProxyAnnotationListener implements AnnotationListener {
  private final Clip clip;
  private final AnnotationListener listener;

  ProxyAnnotationListener(Clip clip, AnnotationListener listener) {
    if (clip == null) {
      throw new NullPointerException("clip");
    }
    if (listener == null) {
      throw new NullPointerException("listener");
    }
    this.clip = clip;
    this.listener = listener;
  }

  @Override public void annotationAdded(AnnotationEvent event) {
    // Events for other clips are silently dropped; what counts as affected is decided by
    // AnnotationEvent.isAffected.
    if (event.isAffected(clip)) {
      listener.annotationAdded(event);
    }
  }

  @Override public void annotationRemoved(AnnotationEvent event) {
    if (event.isAffected(clip)) {
      listener.annotationRemoved(event);
    }
  }

  @Override public void annotationUpdated(AnnotationEvent event) {
    if (event.isAffected(clip)) {
      listener.annotationUpdated(event);
    }
  }
}
