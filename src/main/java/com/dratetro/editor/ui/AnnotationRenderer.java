/*
 * Supplies the component that draws an annotation for a pane and context.
 */
package com.dratetro.editor.ui;

import java.awt.Component;

public interface AnnotationRenderer {

	Component getAnnotationRenderer(JAnnotationPane annotationPane, AnnotationPaneRendererContext context);
}
