/*
 * Move-segment service that forwards each move, given as source and target indices, straight to a
 * DefaultAnnotationModel and exposes that model.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;

public class DefaultMoveSegmentService implements MoveSegmentService {
    private final DefaultAnnotationModel model;

    public DefaultMoveSegmentService(DefaultAnnotationModel model) {
        this.model = model;
    }

    public void moveSegmentTo(int from, int to) {
        model.moveSegmentTo(from, to);
    }

    public AnnotationModel getModel() {
        return model;
    }
}
