/*
 * Immutable event holding an old and a new annotation. fireStartEditing leaves the old one null,
 * while fireAnnotationHasChanged passes both as given, without null checks.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.Annotation;

import java.util.EventObject;

public class TimelineModelAnnotationEvent extends EventObject {
	private final Annotation oldAnnotation;
	private final Annotation newAnnotation;

	public TimelineModelAnnotationEvent(Object source, Annotation old, Annotation a) {
		super(source);
		oldAnnotation = old;
		newAnnotation = a;
	}
	
	public Annotation getOldAnnotation() {
		return oldAnnotation;
	}

	public Annotation getNewAnnotation() {
		return newAnnotation;
	}
}
