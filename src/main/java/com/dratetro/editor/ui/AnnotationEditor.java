/*
 * Cell editor for annotations: supplies the editing component for a pane and context, and decides
 * for each event whether an annotation may be edited.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.model.Annotation;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;

public interface AnnotationEditor extends CellEditor {

	public Component getAnnotationEditor(JAnnotationPane annotationPane, AnnotationPaneRendererContext context);
	
	public boolean isEditable(JAnnotationPane annotationPane, Annotation annotation, EventObject anEvent);
}
