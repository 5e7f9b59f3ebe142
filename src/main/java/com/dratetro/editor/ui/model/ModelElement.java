package com.dratetro.editor.ui.model;

/**
 * This interface defines the structure for an element in the timeline model.
 * Each element has an value-map (containing the different values for 
 * this element) and it supports the visitor pattern to determine the exact
 * type of the model element.
 * 
 * @see ModelElementVisitor
 */
public interface ModelElement<T extends ValueMap> {
    
    /**
     * Returns a map containing the values for this model element.
     * @return the value-map
     */
    T getValueMap();

    /**
     * Uses the visitor pattern to visit this element using the passed in visitor.
     * 
     * @param <T> The type this visitor operates on
     * @param visitor The visitor 
     * @return an instance of type <T>. This may be null if the implementing class can't
     * return anything.
     */
    <T> T accept(ModelElementVisitor<T> visitor);

    /**
     * Returns the model in which this element is contained.
     * 
     * @return the model this element is contained in, or null if the element is not in
     * a model.
     */
    AnnotationModel getModel();

    /**
     * Returns true if this model element is valid, false otherwise.
     * A model element may become invalid if it's removed from the model for example.
     * 
     * @return true if this model element is valid, false otherwise 
     */
    boolean isValid();
}
