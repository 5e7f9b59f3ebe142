/*
 * Annotation element anchored in one segment, at a position relative to that segment's start. When
 * built through the public constructor its type is always Locator. It counts as valid only while
 * both it and its segment are valid, and visitors reach it through visitAnnotation.
 */
package com.dratetro.editor.ui.model;

import net.lorrerel.common.ToStringHelper;

@SuppressWarnings("serial")
class AnnotationImpl extends AbstractModelElement<AnnotationImpl, AnnotationValueMap> implements Annotation {

    private final AnnotationType type;

    private final Segment segment;

    private long position;

    private Object id;

    /**
     * @param model
     *            the value of model
     */
    public AnnotationImpl(Object id, Segment segment, AnnotationModel model, AnnotationValueMap valueMap) {
        this(id, segment, model, valueMap, AnnotationType.Locator);
    }

    private AnnotationImpl(Object id, Segment segment, AnnotationModel model, AnnotationValueMap valueMap, AnnotationType type) {
        super(model, valueMap);
        if (id == null) {
            throw new  NullPointerException("id");
        }
        if (segment == null) {
            throw new NullPointerException("segment");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        this.segment = segment;
        this.type = type;
        this.id = id;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        // Invalidating a segment therefore makes all of its annotations invalid without touching
        // them.
        return super.isValid() && segment.isValid();
    }

    @Override
    public <T> T accept(ModelElementVisitor<T> visitor) {
        return visitor.visitAnnotation(this);
    }

    /**
     * @return the value of type
     */
    @Override
    public AnnotationType getType() {
        return type;
    }

    /**
     * @return the value of position
     */
    @Override
    public long getPosition() {
        return position;
    }

    /**
     * Package-private; changing the position fires no update to the observer.
     */
    void setPosition(long position) {
        this.position = position;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public String toString() {
        // Only the position appears in the text.
        return new ToStringHelper(this).append("position", getPosition()).toString();
    }

}
