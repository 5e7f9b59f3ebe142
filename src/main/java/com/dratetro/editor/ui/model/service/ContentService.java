/*
 * Service that builds lists of segment content, either for a given start and duration or for the
 * current mark-in to mark-out range.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.SegmentBuilder;

import java.util.List;

public interface ContentService extends ModelService {
    public java.util.List<SegmentBuilder.SegmentContent> createContentMarkInOut();

    public java.util.List<SegmentBuilder.SegmentContent> createContent(long in, long duration);
}
