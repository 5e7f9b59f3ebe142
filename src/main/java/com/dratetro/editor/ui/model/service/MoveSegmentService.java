/*
 * Service that moves a segment from one index to another.
 */
package com.dratetro.editor.ui.model.service;

public interface MoveSegmentService extends ModelService {
    void moveSegmentTo(int from, int to);
}
