/*
 * Service that removes a given set of segments.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.Segment;

import java.util.Set;

public interface RemoveSegmentService extends ModelService {
    void removeSegments(Set<Segment> segments);
}
