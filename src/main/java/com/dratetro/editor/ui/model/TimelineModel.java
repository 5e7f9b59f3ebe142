/*
 * Extends AnnotationModel with timeline state: a selected annotation, a current position set from
 * a number or from an annotation, an adjusting state, mark-in and mark-out points, and two
 * listener kinds. Implementations decide how these interact; the interface only names the
 * operations.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.TimelineModelAnnotationListener;
import com.dratetro.editor.ui.event.TimelineModelListener;

/**
 * Timeline Model
 */
public interface TimelineModel extends AnnotationModel {

    public void setAnnotation(Annotation annotation);
    public Annotation getAnnotation();
    public void setAdjusting(AdjustingType adjusting);
    public AdjustingType getAdjusting();
    public void setPosition(long position);
    public void setPosition(Annotation annotation);
    public long getPosition();
    public void setMarkIn(long markIn);
    public void setMarkOut(long markOut);
    public long getMarkIn();
    public long getMarkOut();
    public void addTimelineModelListener(TimelineModelListener listener);
    public void removeTimelineModelListener(TimelineModelListener listener);
    public void addTimelineModelAnnotationListener(TimelineModelAnnotationListener listener);
    public void removeTimelineModelAnnotationListener(TimelineModelAnnotationListener listener);
}
