/*
 * Shared drag-and-drop flavors: one whose data is a SegmentFactory, one whose data is a Segment
 * being moved.
 */
package com.dratetro.editor.ui.dnd;

import com.dratetro.editor.ui.model.Segment;

import java.awt.datatransfer.DataFlavor;

public class EditorDataFlavors {
	public static final DataFlavor CREATE_SEGMENT_FLAVOR = new DataFlavor(SegmentFactory.class, "CreateSegmentFlavor");
	public static final DataFlavor MOVE_SEGMENT_DATA_FLAVOR = new DataFlavor(Segment.class, "SegmentMoveFlavor");
	
	private EditorDataFlavors() {
	}
}
