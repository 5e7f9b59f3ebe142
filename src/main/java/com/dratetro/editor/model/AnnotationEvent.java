package com.dratetro.editor.model;

import java.util.Collection;
import java.util.EventObject;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

/**
 * Event that is fired, when annotations are changed
 * 
 * @see AnnotationListener
 * 
 */
public class AnnotationEvent extends EventObject {

    /**
     * An enum with the annotation change types 
     */
    public static enum Type {
        /**
         * ADD, REMOVE and UPDATE correspond to annotationAdded, annotationRemoved and
         * annotationUpdated on the listener.
         */
        ADD,
        REMOVE,
        UPDATE;
    }
    
    private final Collection<AnnotationInfo> annotations;
    private final Type type;
    
    /**
     * Creates a new instance of this event
     * 
     * @param type
     *            the type of this event
     * @param source
     *            the clip whose annotations have changed
     * @param annotations
     *            the annotations that have changed
     * 
     * @see Type
     */
    public AnnotationEvent(Type type, Clip source, Collection<AnnotationInfo> annotations) {
        super(source);
        if(type == null) {
            throw new NullPointerException("type");
        }
        // The collection is kept by reference, not copied.
        if(annotations == null) {
            throw new NullPointerException("annotation");
        }
        this.type = type;
        this.annotations = annotations;
        
    }
 
    /**
     * returns true, when the given clip is affected by this event
     * @param media
     * @return true when the given clip is the source of this event
     */
    public boolean isAffected(Media media) {
        // This uses identity, not equals, so only the very clip that fired the event counts as
        // affected.
        return media == getSource();
    }
    
    /**
     * Returns the type of this AnnotationEvent
     * @return Type {@link AnnotationEvent.Type}
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the annotations contained in this event
     * 
     * @return a collection containing the affected {@link AnnotationInfo}s
     */
    public Collection<AnnotationInfo> getAnnotationInfos() {
        return annotations;
    }

    /**
     * Returns the clip whose annotations have changed
     */
    @Override
    public Clip getSource() {
        // The cast holds because the constructor accepts only a Clip as source.
        return (Clip) super.getSource();
    }

}
