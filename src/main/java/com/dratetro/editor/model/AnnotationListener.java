package com.dratetro.editor.model;

import java.util.EventListener;

/**
 * Listener for annotation changes
 *
 * @see AnnotationEvent
 * @see AnnotationAdapter
 *
 */
public interface AnnotationListener extends EventListener {
    
    /**
     * Callback method when annotations are added
     * @param event {@link AnnotationEvent}
     */
    void annotationAdded(AnnotationEvent event);
    /**
     * Callback method when annotations are deleted
     * @param event {@link AnnotationEvent}
     */
    void annotationRemoved(AnnotationEvent event);
    /**
     * Callback method when annotations are updated
     * @param event {@link AnnotationEvent}
     */
    void annotationUpdated(AnnotationEvent event);

}
