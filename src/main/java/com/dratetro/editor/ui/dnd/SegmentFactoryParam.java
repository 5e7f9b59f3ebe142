/*
 * Immutable bundle of the annotation model, the dropped Transferable and an index, handed to
 * SegmentFactory.createSegment. None of the values is checked for null or range.
 */
package com.dratetro.editor.ui.dnd;

import com.dratetro.editor.ui.model.AnnotationModel;

import java.awt.datatransfer.Transferable;

public class SegmentFactoryParam {
	private final AnnotationModel model;
	private final Transferable transferable;
	private final int index;
	
	public SegmentFactoryParam(AnnotationModel model, Transferable transferable, int index) {
		this.model = model;
		this.transferable = transferable;
		this.index = index;
	}
	public AnnotationModel getModel() {
		return model;
	}
	public Transferable getTransferable() {
		return transferable;
	}
	public int getIndex() {
		return index;
	}
}
