/*
 * Creates an annotation in the model under a fresh random id, then fires a start-editing event for
 * the annotation that the model returned.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.event.ModelEventSupport;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;

import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;

public class DefaultCreateAnnotationService implements CreateAnnotationService {
    private final DefaultAnnotationModel model;
    private final ModelEventSupport eventSupport;

    public DefaultCreateAnnotationService(DefaultAnnotationModel model, ModelEventSupport eventSupport) {
        this.model = model;
        this.eventSupport = eventSupport;
    }

    public void createAnnotationAt(long position, AnnotationValueMap valueMap, HeadFrame headFrame) {
        // The headFrame argument is not used here. Each call passes a new id from
        // FrameAnnotation.randomUmid together with the position and values.
        final Annotation editAnnotation = model.createAnnotationAt(FrameAnnotation.randomUmid(), position, valueMap);
        // The event fires only after the model call returns, so listeners receive the created
        // annotation.
        eventSupport.fireStartEditing(editAnnotation);
    }
}
