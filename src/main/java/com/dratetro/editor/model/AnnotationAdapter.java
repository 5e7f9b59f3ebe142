package com.dratetro.editor.model;

/**
 * Adapter class for {@link AnnotationListener}. 
 * @see AnnotationListener
 *
 */
public abstract class AnnotationAdapter implements AnnotationListener {

    public void annotationAdded(AnnotationEvent event) { }

    public void annotationRemoved(AnnotationEvent event) { }

    public void annotationUpdated(AnnotationEvent event) { }

}
