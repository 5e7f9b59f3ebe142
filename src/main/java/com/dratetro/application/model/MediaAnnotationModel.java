package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.TimelineModel;

/**
 * Timeline model that shows the annotations of one media; start() fills it from the media and keeps
 * it in step, dispose() detaches it again.
 */
public interface MediaAnnotationModel extends TimelineModel
{
  public Media getMedia();

  /**
   * Returns the clip shown by the segment, or null when the segment shows no clip.
   */
  public Clip getClip( Segment segment );

  /**
   * Filling happens here, not at construction; before start() the model shows nothing.
   */
  public void start();

  public void dispose();
}
