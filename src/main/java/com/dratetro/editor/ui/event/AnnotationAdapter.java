/*
 * Empty implementations of every AnnotationListener callback, so a subclass overrides only the
 * events it needs. The class is abstract although it declares no abstract method, so it must be
 * subclassed.
 */
package com.dratetro.editor.ui.event;

public abstract class AnnotationAdapter implements AnnotationListener {

	@Override
	public void annotationAdded(AnnotationEvent evt) {
	}

	@Override
	public void annotationChanged(AnnotationEvent evt) {}

	@Override
	public void annotationRemoved(AnnotationEvent evt) {}

	@Override
	public void segmentAdded(AnnotationEvent event) {}
	@Override
	public void segmentRemoved(AnnotationEvent event) {}

	@Override
	public void segmentChanged(AnnotationEvent evt) {}
}
