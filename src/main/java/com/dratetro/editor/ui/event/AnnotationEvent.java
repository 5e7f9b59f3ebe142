/*
 * Immutable event carrying the index, segment, annotation and update type of one change.
 * ModelEventSupport sets the annotation to null for segment events, and the type to null for add
 * and remove events.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.Segment;

import java.util.EventObject;

/**
 * An AnnotationEvent wraps a single {@link Annotation} and its {@link Segment}.
 */
public class AnnotationEvent extends EventObject {
	/**
	 * Position reported by the firing code; ModelEventSupport rejects negative values before it
	 * builds the event.
	 */
	private final int index;
	private final Annotation annotation;
	private final Segment segment;
	private final UpdateType type;

	public AnnotationEvent(Object source, int index, Segment segment, Annotation a) {
		this(source, index, segment, a, null);
	}
	
	public AnnotationEvent(Object source, int index, Segment segment, Annotation a, UpdateType type) {
		// EventObject throws IllegalArgumentException on a null source.
		super(source);
		this.index = index;
		this.annotation = a;
		this.segment = segment;
		this.type = type;
	}

	public int getIndex() {
		return index;
	}
	
	public Annotation getAnnotation() {
		return annotation;
	}
	
	public Segment getSegment() {
		return segment;
	}
	
	public UpdateType getUpdateType() {
		return type;
	}
}
