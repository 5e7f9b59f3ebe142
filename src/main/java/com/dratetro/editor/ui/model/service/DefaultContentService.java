/*
 * Content service that delegates to a DefaultAnnotationModel, filling in missing mark points
 * before asking the model for content.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.SegmentBuilder;

import java.util.List;

public class DefaultContentService implements ContentService {
    private final DefaultAnnotationModel model;

    public DefaultContentService(DefaultAnnotationModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public List<SegmentBuilder.SegmentContent> createContent(long in, long duration) {
        return model.createContentList(in, duration);
    }

    public List<SegmentBuilder.SegmentContent> createContentMarkInOut() {
        long in = model.getMarkIn();
        long out = model.getMarkOut();
        // A negative mark-in becomes frame 0, and a negative mark-out becomes the last frame, so
        // the range grows to the full length.
        if (in < 0) {
            in = 0;
        }
        if (out < 0) {
            out = model.getTotalLength() - 1;
        }

        // Both ends are inclusive, hence the +1. For example, in 10 and out 19 give duration 10.
        long duration = out - in + 1;
        return createContent(in, duration);
    }
}
