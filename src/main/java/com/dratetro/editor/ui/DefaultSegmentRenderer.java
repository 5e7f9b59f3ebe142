/*
 * Provides the three pieces the pane paints for a segment: the full header component, a middle
 * strip and an end strip. The header is delegated to one shared DefaultSegmentComponent. The
 * middle and end strips share one JPanel whose border is swapped on each call, so a returned panel
 * shows only the latest request. Border style alternates by child index, as in
 * DefaultSegmentComponent, and the selection flag is pushed into all four borders before either
 * strip is returned.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.EditorBorderFactory.SegmentType;
import com.dratetro.editor.ui.EditorBorderFactory.Type;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class DefaultSegmentRenderer implements SegmentRenderer {

	private final AnnotationRendererBorder middleBorder1 = EditorBorderFactory
			.createSegmentBorder(Type.MIDDLE, SegmentType.FIRST);
	private final AnnotationRendererBorder middleBorder2 = EditorBorderFactory
			.createSegmentBorder(Type.MIDDLE, SegmentType.SECOND);
	private final AnnotationRendererBorder endBorder1 = EditorBorderFactory
			.createSegmentBorder(Type.END, SegmentType.FIRST);
	private final AnnotationRendererBorder endBorder2 = EditorBorderFactory
			.createSegmentBorder(Type.END, SegmentType.SECOND);
	private final Border compoundMiddleBorder1;
	private final Border compoundMiddleBorder2;
	private final Border compoundEndBorder1;
	private final Border compoundEndBorder2;
	private final JPanel content;
	private final DefaultSegmentComponent segmentRenderer;

	public DefaultSegmentRenderer() {
		this.segmentRenderer = new DefaultSegmentComponent();

		// Same 5 px right spacing as the segment component's middle border, so the strips line up
		// with the header.
		Border spaceBorder = BorderFactory.createEmptyBorder(0,0,0,5);
		compoundMiddleBorder1 = BorderFactory.createCompoundBorder(spaceBorder, middleBorder1);
		compoundMiddleBorder2 = BorderFactory.createCompoundBorder(spaceBorder, middleBorder2);
		compoundEndBorder1 = BorderFactory.createCompoundBorder(spaceBorder, endBorder1);
		compoundEndBorder2 = BorderFactory.createCompoundBorder(spaceBorder, endBorder2);

		content = new JPanel(new BorderLayout());
		// Opaque so the pane background set in setContext is actually filled.
		content.setOpaque(true);
	}

	private void setContext(AnnotationPaneRendererContext context) {
		middleBorder1.setSelected(context.isSelected());
		endBorder1.setSelected(context.isSelected());
		middleBorder2.setSelected(context.isSelected());
		endBorder2.setSelected(context.isSelected());

		content.setBackground(context.getAnnotationPane()
				.getBackground());
	}

	public Component getSegmentRenderer(JAnnotationPane pane,
			AnnotationPaneRendererContext context) {
		segmentRenderer.setContext(context);
		return segmentRenderer;
	}

	public Component getSegmentMiddleRenderer(JAnnotationPane pane,
			AnnotationPaneRendererContext context) {
		setContext(context);

		// An even index takes the FIRST style and an odd index the SECOND.
		if(context.getChildIndex() % 2 == 0){
			content.setBorder(compoundMiddleBorder1);
		} else {
			content.setBorder(compoundMiddleBorder2);
		}
		return content;
	}

	public Component getSegmentEndRenderer(JAnnotationPane pane,
			AnnotationPaneRendererContext context) {
		setContext(context);
		// Same alternation as the middle strip, but with the end borders.
		if(context.getChildIndex() % 2 == 0){
			content.setBorder(compoundEndBorder1);
		} else {
			content.setBorder(compoundEndBorder2);
		}
		return content;
	}

}
