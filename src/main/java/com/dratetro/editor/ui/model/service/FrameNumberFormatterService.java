/*
 * Service that turns a frame number of a model element into display text, optionally as a
 * timecode.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.ModelElement;

public interface FrameNumberFormatterService extends ModelService {
    String formatFrameNumber(ModelElement<?> element, long frameNumber, boolean useTimecode);
}
