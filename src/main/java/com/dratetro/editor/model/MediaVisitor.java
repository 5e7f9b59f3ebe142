package com.dratetro.editor.model;

/**
 * Applies the visitor pattern for boxed media instances.
 */
public interface MediaVisitor<V> {

  /**
   * Fallback for media types without a more specific visit method.
   */
  V visitMedia(Media media);

  V visitClip(Clip clip);

  V visitSubClip(SubClip clip);

  V visitMasterClip(MasterClip media);

  V visitSholist(Shotlist media);

  V visitPreviewNodeMedia(PreviewNodeMedia media);
}
