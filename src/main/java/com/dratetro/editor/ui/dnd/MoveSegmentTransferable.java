/*
 * Wraps one non-null Segment so drag-and-drop can carry it under a single flavor, the move flavor
 * from EditorDataFlavors. Any other flavor is refused with UnsupportedFlavorException.
 */
package com.dratetro.editor.ui.dnd;

import com.dratetro.editor.ui.model.Segment;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.common.ToStringHelper;

public class MoveSegmentTransferable implements ClipboardTransferable {
	private Segment segment;

	public MoveSegmentTransferable(Segment segment) {
		// Checked here so that getTransferData never returns null.
		if (segment == null) {
			throw new NullPointerException("segment");
		}
		this.segment = segment;
	}
	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {
				EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR
		};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Compares by identity, so only the shared constant matches, not a separately built but
		// equal flavor.
		return flavor == EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return segment;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// do nothing
	}

	@Override
	public String toString() {
		// The text lists the segment and the supported flavors.
		return new ToStringHelper(this)
				.append("Segment", segment)
				.append("Supported DataFlavor", getTransferDataFlavors())
				.toString();
	}
}
