package com.dratetro.editor.ui.model;

/** Defines what annotation to return when you search for annotation of type x. */
public enum SearchSelection {
    /**
     * Search for the first match in the model.
     * 
     * @see TimelineModel#findAnnotation(Object)
     */
    First,

    /**
     * Search for the last match in the model.
     * 
     * @see TimelineModel#findAnnotation(Object)
     */
    Last,

    /**
     * Search for all matches in the model.
     * 
     * @see TimelineModel#findAnnotations(long, SearchPolicy)
     */
    All
}
