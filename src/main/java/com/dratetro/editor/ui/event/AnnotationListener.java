package com.dratetro.editor.ui.event;

import java.util.EventListener;

/**
 * {@link AnnotationEvent} listener. Notifies whenever an annotation is
 * added or removed to/from the model.
 */
public interface AnnotationListener extends EventListener {
	/**
	 * Segment events arrive here with a null annotation; only annotation events carry one.
	 */
	public void annotationAdded(AnnotationEvent evt);
	public void annotationRemoved(AnnotationEvent evt);
	public void annotationChanged(AnnotationEvent evt);
	public void segmentAdded(AnnotationEvent event);
	public void segmentRemoved(AnnotationEvent event);
	public void segmentChanged(AnnotationEvent evt);
}
