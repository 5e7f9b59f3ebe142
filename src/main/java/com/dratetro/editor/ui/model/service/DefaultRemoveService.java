/*
 * Implements both the annotation removal and the segment removal services on one
 * DefaultAnnotationModel, removing the given items one at a time.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.Segment;

import java.util.Set;

public class DefaultRemoveService implements RemoveAnnotationService, RemoveSegmentService {
    private final DefaultAnnotationModel model;

    public DefaultRemoveService(DefaultAnnotationModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public void removeAnnotations(Set<Annotation> annotations) {
        for (Annotation an : annotations) {
            model.removeAnnotation(an);
        }
    }

    public void removeSegments(Set<Segment> segments) {
        for (Segment s : segments) {
            // The index is looked up again for each segment rather than computed up front, so it
            // reflects the model after the earlier removals in this loop.
            final int index = model.getSegmentIndex(s);
            model.removeSegment(index);
        }
    }

    public AnnotationModel getModel() {
        return model;
    }

}
