/*
 * Service that creates an annotation at a position from a map of values.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.AnnotationValueMap;

public interface CreateAnnotationService extends ModelService {
    public void createAnnotationAt(long position, AnnotationValueMap valueMap, HeadFrame headFrame);
}
