package com.dratetro.editor.ui.model;

/**
 * This enum describes a search policy
 * to be used when searching for an
 * {@link Annotation} in an {@link AnnotationModel}
 * 
 */
public enum SearchPolicy {

    /** Search for the first match in the model. */
    First,

    /** Search for the last match in the model. */
    Last,

    /** Search for the next from a specified position. */
    Next,

    /** Search for the previous from a specified position. */
    Previous,

    /** Search for the closest match to a specified position. */
    Closest,

    /** Search for an exact match to a specified position. */
    Exact
}
