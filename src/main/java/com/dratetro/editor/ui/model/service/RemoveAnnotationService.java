/*
 * Service that removes a given set of annotations.
 */
package com.dratetro.editor.ui.model.service;

import com.dratetro.editor.ui.model.Annotation;

import java.util.Set;

public interface RemoveAnnotationService extends ModelService {
    void removeAnnotations(Set<Annotation> annotations);
}
