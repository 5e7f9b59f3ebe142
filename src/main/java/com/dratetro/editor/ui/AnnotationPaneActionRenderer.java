/*
 * Contract for renderers with clickable spots: refresh state at a point, test whether an action
 * lies there, and run it.
 */
package com.dratetro.editor.ui;

import java.awt.Point;

public interface AnnotationPaneActionRenderer {

	public void updateState(AnnotationPaneRendererContext context,Point position);
	
	public boolean isAction(AnnotationPaneRendererContext context,Point position);
	
	public boolean excuteAction(AnnotationPaneRendererContext context, Point position);
}
