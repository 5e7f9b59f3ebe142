/*
 * Returns, for a JAnnotationPane and a renderer context, one component each for a segment, its
 * middle and its end.
 */
package com.dratetro.editor.ui;

import java.awt.Component;

public interface SegmentRenderer {
    public Component getSegmentRenderer(JAnnotationPane annotationPane, AnnotationPaneRendererContext context);

    public Component getSegmentMiddleRenderer(JAnnotationPane annotationPane, AnnotationPaneRendererContext context);

    public Component getSegmentEndRenderer(JAnnotationPane annotationPane, AnnotationPaneRendererContext context);
}
