package com.dratetro.editor.ui.model;

/**
 * A Segment in the {@link AnnotationModel}.  Note that the Segment
 * is a leaf node in the model - no children or containers.
 * Its annotations are positioned in local segment coordinates.
 */
public interface Segment extends ModelElement<SegmentValueMap> {
    
    /**
     * Returns the length of the segment.
     * 
     * @return the length of the segment in the model.
     */
    long getLength();

    /**
     * Returns the start-position of this segment.
     * 
     * @return the start position of this segment.
     */
    long getStart();
    
    /**
     * Returns the position of an annotation in local segment coordinates.
     * 
     * @param index the index of the annotation
     * @return the position
     */
    long getPosition(int index);
    
    /**
     * Returns the position of an {@link Annotation} in local segment coordinates.
     * 
     * @param annotation the annotation
     * @return the position
     */
    long getPosition(Annotation annotation);
}
