/*
 * Renders annotations by loading each context into one shared DefaultAnnotationComponent and
 * returning that same instance on every call.
 */
package com.dratetro.editor.ui;

import java.awt.Component;

public class DefaultAnnotationRenderer implements AnnotationRenderer {

	private final DefaultAnnotationComponent component;

	public DefaultAnnotationRenderer() {
		this.component = new DefaultAnnotationComponent();
	}

	public Component getAnnotationRenderer(JAnnotationPane pane,
			AnnotationPaneRendererContext context) {
		component.setContext(context);
		return component;
	}

}
