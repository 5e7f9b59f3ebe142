package com.dratetro.editor.ui.model;

/**
 * This is a visitor-interface for model elements.
 * To visit a model element you simply call
 * the {@link ModelElement#accept(ModelElementVisitor)} of 
 * the {@link ModelElement}. The type of the return value
 * (optionally the return value) is defined by the type
 * parameter.
 * 
 * @param <T> The return-type for this model element visitor
 */
public interface ModelElementVisitor<T> {
    
    /**
     * Method called to visit an {@link Annotation}.
     * 
     * @param annotation the annotation
     * @return an object of type T, 
     * or null if nothing is returned by the visitor
     */
    T visitAnnotation(Annotation annotation);
    
    /**
     * Method called to visit a {@link Segment}.
     * 
     * @param segment the segment
     * @return an object of type T, 
     * or null if nothing is returned by the visitor
     */
    T visitSegment(Segment segment);
}
