/*
 * Listener told when annotation editing starts and when an annotation changes, with old and new
 * values.
 */
package com.dratetro.editor.ui.event;

import java.util.EventListener;

public interface TimelineModelAnnotationListener extends EventListener {
	void annotationStartEditing(TimelineModelAnnotationEvent evt);
	void annotationHasChanged(TimelineModelAnnotationEvent evt);
}
