/*
 * Read-only view of what a renderer or editor draws: the model, annotation and segment, the
 * selection, focus and expansion state, the owning pane and a child index.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.Segment;

public interface AnnotationPaneRendererContext {

	public AnnotationModel getModel();
	public Annotation getAnnotation();
	public Segment getSegment();
	public boolean isSelected();
	public boolean isHasFocus();
	public boolean isExpanded();
	public JAnnotationPane getAnnotationPane();
	public int getChildIndex();
}
