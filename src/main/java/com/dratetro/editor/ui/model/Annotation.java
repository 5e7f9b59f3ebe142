package com.dratetro.editor.ui.model;

/**
 * Timeline position = segment start + getPosition().
 */
public interface Annotation extends ModelElement<AnnotationValueMap> {

    AnnotationType getType();

    /**
     * The segment, this annotation is part of.
     * @return the value of segment
     */
    Segment getSegment();

    /**
     * The id of this annotation.
     */
    Object getId();

    /**
     * The position relative to the start of the segment, this annotation belongs to.
     * @return the value of position
     */
    long getPosition();

}
