/*
 * Central notifier for one model object. It keeps editing, annotation, timeline and
 * timeline-annotation listeners in one Swing EventListenerList, keyed by listener interface. Each
 * fire method builds one event lazily when it reaches the first listener and passes that same
 * instance to every listener of the matching type. The model given at construction is the source
 * of every event. The annotation and segment fire methods reject null segments or annotations and
 * negative indexes before looking at listeners, so bad arguments throw even when no one is
 * listening.
 */
package com.dratetro.editor.ui.event;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.Segment;

import javax.swing.event.EventListenerList;

/**
 * Delegate support for various details.
 */
public class ModelEventSupport {

	private final Object source;
	/**
	 * Protected so that subclasses can register and fire further listener types on the same list.
	 */
	protected final EventListenerList listenerList = new EventListenerList();

	public ModelEventSupport(Object model) {
		// Rejected here because every event would fail anyway: EventObject refuses a null source.
		if (model == null) {
			throw new NullPointerException("model");
		}
		this.source = model;
	}
	
	public Object getSource() {
		return source;
	}
	
	public void addEditingListener(EditingListener l) {
		// A listener added twice is notified twice, and remove drops only one of its
		// registrations; add ignores a null listener.
		listenerList.add(EditingListener.class, l);
	}
	
	public void removeEditingListener(EditingListener l) {
		listenerList.remove(EditingListener.class, l);
	}
	
	public void addAnnotationListener(AnnotationListener l) {
		// Registration is per interface key: an object implementing both AnnotationListener and
		// TimelineModelListener must be added through both methods to receive both kinds of event.
		listenerList.add(AnnotationListener.class, l);
	}

	public void removeAnnotationListener(AnnotationListener l) {
		listenerList.remove(AnnotationListener.class, l);
	}
	
	public void addTimelineModelListener(TimelineModelListener l) {
		listenerList.add(TimelineModelListener.class, l);
	}
	
	public void removeTimelineModelListener(TimelineModelListener l) {
		listenerList.remove(TimelineModelListener.class, l);
	}
	
	public void addTimelineModelAnnotationListener(TimelineModelAnnotationListener l) {
		listenerList.add(TimelineModelAnnotationListener.class, l);
	}
	
	public void removeTimelineModelAnnotationListener(TimelineModelAnnotationListener l) {
		listenerList.remove(TimelineModelAnnotationListener.class, l);
	}
	
	public void fireStopEditing() {
		// getListeners returns a fresh array, so listeners added or removed inside a callback take
		// effect only on the next fire.
		EditingListener[] listeners = listenerList.getListeners(EditingListener.class);
		// Left null until the first listener is reached, so firing with nobody registered
		// allocates nothing.
		EditingEvent evt = null;
		for (EditingListener l : listeners) {
			if (evt == null) {
				evt = new EditingEvent(source);
			}
			l.stopEditing(evt);
		}
	}

	public void fireSegmentAdded(Segment segment, int index) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				// Segment events carry no annotation and a null update type.
				evt = new AnnotationEvent(source, index, segment, null);
			}
			l.segmentAdded(evt);
		}
	}

	public void fireSegmentRemoved(Segment segment, int index) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				evt = new AnnotationEvent(source, index, segment, null);
			}
			l.segmentRemoved(evt);
		}
	}
	
	public void fireSegmentChanged(Segment segment, int index) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				// Unlike segment additions and removals, segment changes are always reported with
				// UpdateType.All.
				evt = new AnnotationEvent(source, index, segment, null, UpdateType.All);
			}
			l.segmentChanged(evt);
		}
	}

	/**
	 * Notify that an annotation has changed.
	 */
	public void fireAnnotationChanged(Segment segment, Annotation annotation, int index, UpdateType type) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (annotation == null) {
			throw new NullPointerException("annotation");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				// The caller's update type passes through unchecked and may be null.
				evt = new AnnotationEvent(source, index, segment, annotation,type);
			}
			l.annotationChanged(evt);
		}
	}
	
	public void fireAnnotationAdded(Segment segment, Annotation annotation, int index) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (annotation == null) {
			throw new NullPointerException("annotation");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				// The four-argument constructor leaves the update type null for additions.
				evt = new AnnotationEvent(source, index, segment, annotation);
			}
			l.annotationAdded(evt);
		}
	}
	
	public void fireAnnotationRemoved(Segment segment, Annotation annotation, int index) {
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		if (annotation == null) {
			throw new NullPointerException("annotation");
		}
		if (index < 0) {
			throw new IllegalArgumentException("index < 0: "+index);
		}
		
		AnnotationListener[] listeners = listenerList.getListeners(AnnotationListener.class);
		AnnotationEvent evt = null;
		for (AnnotationListener l : listeners) {
			if (evt == null) {
				// Removal events likewise carry a null update type.
				evt = new AnnotationEvent(source, index, segment, annotation);
			}
			l.annotationRemoved(evt);
		}
	}

	/**
	 * Calls one callback per listener, chosen by type. For example, MarkIn with old 100 and pos
	 * 250 reaches markInHasChanged with getOldValue 100 and getNewValue 250; adjusting is passed
	 * through unchanged. Positions are not validated.
	 */
	public void firePositionHasChanged(PositionType type, long old, long pos, boolean adjusting) {
		TimelineModelListener[] listeners = listenerList.getListeners(TimelineModelListener.class);
		TimelineModelEvent evt = null;
		for (TimelineModelListener l : listeners) {
			if (evt == null) {
				evt = new TimelineModelEvent(source, type, old, pos, adjusting);
			}
			// Switching on a null type throws NullPointerException, so type must be non-null
			// whenever a listener is registered; with no listeners, a null type passes silently.
			switch (type) {
			case MarkIn:
				l.markInHasChanged(evt);
				break;
			case MarkOut:
				l.markOutHasChanged(evt);
				break;
			case Current:
				l.positionHasChanged(evt);
				break;
			case ProxyLength:
				l.lengthHasChanged(evt);
				break;
			default:
				break;
			}
		}
	}
	
	public AnnotationListener[] getAnnotationListeners() {
		// Returns a copy, so changing the array does not change the registrations.
		return listenerList.getListeners(AnnotationListener.class);
	}
	
	public TimelineModelListener[] getTimelineModelListeners() {
		return listenerList.getListeners(TimelineModelListener.class);
	}
	
	public void fireStartEditing(Annotation annotation) {
		TimelineModelAnnotationListener[] listeners = listenerList.getListeners(TimelineModelAnnotationListener.class);
		TimelineModelAnnotationEvent evt = null;
		for (TimelineModelAnnotationListener l : listeners) {
			if (evt == null) {
				// A start-editing event leaves the old annotation null and sets only the new one.
				evt = new TimelineModelAnnotationEvent(source, null, annotation);
			}
			l.annotationStartEditing(evt);
		}
	}
	
	public void fireAnnotationHasChanged(Annotation old, Annotation annotation) {
		TimelineModelAnnotationListener[] listeners = listenerList.getListeners(TimelineModelAnnotationListener.class);
		TimelineModelAnnotationEvent evt = null;
		for (TimelineModelAnnotationListener l : listeners) {
			if (evt == null) {
				// Neither annotation is checked for null here, unlike in the AnnotationListener
				// fire methods.
				evt = new TimelineModelAnnotationEvent(source, old, annotation);
			}
			l.annotationHasChanged(evt);
		}
	}
}
