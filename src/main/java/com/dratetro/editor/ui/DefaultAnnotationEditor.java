/*
 * Supplies the in-place editor for annotations in a JAnnotationPane, reusing one
 * DefaultAnnotationComponent in editing mode. getAnnotationEditor takes the annotation's value map
 * and makes a working copy of it. Each change to the component's text writes the comment into that
 * copy and repaints the component's area. getCellEditorValue merges the copy back into the
 * annotation's own map and clears both references, which ends the session. The inner handler
 * listens for head-frame results only while an edit is open, and detaches when editing stops or is
 * cancelled.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationModel;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

public class DefaultAnnotationEditor extends AbstractCellEditor implements
		AnnotationEditor {

	private final DefaultAnnotationComponent component;

	private final JAnnotationPane pane;

	/**
	 * The annotation's own value map for the current session, and null between sessions.
	 */
	AnnotationValueMap orginal;

	/**
	 * Working copy that is edited while a session is open; it reaches orginal only when the value
	 * is taken.
	 */
	private AnnotationValueMap data;

	private HeadFrameUpdateHandler updateHeadFrameListener = new HeadFrameUpdateHandler();

	public DefaultAnnotationEditor(final JAnnotationPane pane){
		this.pane = pane;
		this.component = new DefaultAnnotationComponent();
		component.setEditingMode(true);
		// Every text change, removals included, goes straight into the working copy so the pane
		// can repaint from it before editing ends.
		component.getTextComponent().getDocument().addDocumentListener(
				new DocumentListener() {

					public void insertUpdate(DocumentEvent e) {
						updateContent(pane);
					}

					public void removeUpdate(DocumentEvent e) {
						updateContent(pane);
					}

					public void changedUpdate(DocumentEvent e) {
						updateContent(pane);
					}

					private void updateContent(JAnnotationPane pane) {
						// Outside a session the copy is null, so document changes made then are
						// ignored.
						if (getEditValue(false) != null) {
							getEditValue(false).setComment(component
									.getComment());
							pane.repaint(component.getBounds());
						}
					}

				});
		// The handler is also a CellEditorListener, so the stop and cancel notifications fired
		// through AbstractCellEditor detach it from the head-frame service.
		addCellEditorListener(updateHeadFrameListener);
	}

	/**
	 * For mouse events the answer depends on where the click lands. The component is briefly added
	 * to the pane, sized to the clicked row, asked about the converted event and removed again.
	 * Other events, and a non-editable value map, skip this, and a click outside any row returns
	 * false.
	 */
	public boolean isEditable(JAnnotationPane pane, Annotation annotation,
			EventObject event) {
		boolean editable = annotation.getValueMap().isEditable();
		if (editable && event instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) event;
			Point p = me.getPoint();
			TreePath path = pane.getPathForLocation(p.x, p.y);
			if (path != null) {
				pane.add(component);
				Rectangle rect = pane.getPathBounds(path);
				component.setBounds(rect);
				component.validate();
				// The conversion needs the component inside the pane's hierarchy with its final
				// bounds, which is why add and setBounds come first.
				me = SwingUtilities.convertMouseEvent(pane, me, component);
				boolean result = component.isEditable(me);
				pane.remove(component);
				return result;
			} else {
				return false;
			}
		}
		return editable;
	}

	public boolean isCellEditable(EventObject e) {
		// Editability is decided by isEditable with a pane and annotation instead, so reaching
		// this method throws.
		throw new AssertionError("Should not be called.");
	}

	public Object getCellEditorValue() {
		// Passing true merges the edits into the annotation and ends the session, so this belongs
		// once per session, after getAnnotationEditor.
		return getEditValue(true);
	}

	public Component getAnnotationEditor(JAnnotationPane pane,
			AnnotationPaneRendererContext context) {
		// The editor is bound to the pane given to its constructor, and the context must come from
		// that same pane.
		if (this.pane != pane) {
			throw new IllegalArgumentException("wrong JAnnotationPane");
		}
		AnnotationValueMap orginal = context.getAnnotation().getValueMap();
		setEditValue(orginal);
		component.setContext(context);
		// The listener stays attached until editingStopped or editingCanceled removes it.
		updateHeadFrameListener.installHeadFrameListener(context.getAnnotation());
		return component;
	}

	private void setEditValue(AnnotationValueMap data) {
		orginal = data;
		// Edits go to the copy, so nothing reaches the annotation until getEditValue(true) merges
		// it.
		this.data = data.copy();
	}

	/**
	 * With clear false this returns the working copy, which is null outside a session. With clear
	 * true it merges the copy into the original, drops both references and still returns the copy
	 * as the editor value.
	 */
	private AnnotationValueMap getEditValue(boolean clear) {
		AnnotationValueMap data = this.data;
		if (clear) {
			orginal.merge(data);
			this.data = null;
			orginal = null;
		}
		return data;
	}

	private class HeadFrameUpdateHandler implements HeadFrameServiceListener, CellEditorListener {

		private Annotation currentAnnotation;

		public void headFrameResolved(HeadFrameServiceEvent event) {
			assert currentAnnotation != null : "When listener is installed than annotation must be not null. Bug? Maybe not uninstalled after editing session";
			// Only a head frame resolved for the annotation being edited, compared by identity,
			// updates the icon.
			if (event.getElement() == currentAnnotation) {
				component.setIcon(event.getHeadFrame().getIcon());
			}
		}


		public void editingStopped(ChangeEvent e) {
			removeHeadFrameListener();
		}

		public void editingCanceled(ChangeEvent e) {
			removeHeadFrameListener();
		}

		private void removeHeadFrameListener() {
			AnnotationModel annotationModel = pane.getAnnotationTreeModel().getModel();
			// A model without the head-frame capability never had the listener added, so nothing
			// is removed, but currentAnnotation is cleared either way.
			if(annotationModel.isServiceSupported(Capability.HEAD_FRAME)){
				annotationModel.getService(Capability.HEAD_FRAME).removeHeadFrameListener(this);
			}
			currentAnnotation = null;
		}

		void installHeadFrameListener(Annotation currentAnnotation){
			this.currentAnnotation = currentAnnotation;
			AnnotationModel annotationModel = pane.getAnnotationTreeModel().getModel();
			if(annotationModel.isServiceSupported(Capability.HEAD_FRAME)){
				annotationModel.getService(Capability.HEAD_FRAME).addHeadFrameListener(this);
			}

		}

	}

}
