/*
 * Presents a list of clipboard transferables as a single one and hands each request to the members
 * in list order. Data requests go to the first member that supports the flavor. The flavor list is
 * every member's flavors joined together, and ownership loss is passed on to each member. The list
 * cannot change once the object is created.
 */
package net.lorrerel.GUI.datatransfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.common.ToStringHelper;

/**
 * A transferable that contains an aggregation of potentially
 * compatible transferables.
 */
public class CompositeTransferable implements ClipboardTransferable {

	public static ClipboardTransferable create(ClipboardTransferable... transferableList) {
		// The varargs array is wrapped but not copied, so later writes to the caller's array show
		// through.
		return new CompositeTransferable(Arrays.asList(transferableList));
	}
	
	public static ClipboardTransferable create(List<ClipboardTransferable> transferableList) {
		// Copied and then wrapped read-only, so later changes to the caller's list do not reach
		// this object.
		ArrayList<ClipboardTransferable> copy = new ArrayList<ClipboardTransferable>(transferableList);
		return new CompositeTransferable(Collections.unmodifiableList(copy));
	}
	
	private final List<ClipboardTransferable> transferableList;
	
	
	private CompositeTransferable(List<ClipboardTransferable> transferableList) {
		if (transferableList == null) {
			throw new NullPointerException("transferableList");
		}
		assert !transferableList.contains(null);
		this.transferableList = transferableList;
	}
	
	
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		for(Transferable t : transferableList) {
			// The first match wins: if two members support the flavor, the earlier one supplies
			// the data.
			if (t.isDataFlavorSupported(flavor)) {
				return t.getTransferData(flavor);
			}
		}
		throw new UnsupportedFlavorException(flavor);
	}
	
	
	public DataFlavor[] getTransferDataFlavors() {
		List<DataFlavor> flavors = new ArrayList<DataFlavor>();
		for(Transferable t : transferableList) {
			DataFlavor[] subFlavors = t.getTransferDataFlavors();
			// Duplicates are kept when members share a flavor.
			flavors.addAll(Arrays.asList(subFlavors));
		}
		return flavors.toArray(new DataFlavor[flavors.size()]);
	}
	
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for(Transferable t : transferableList) {
			if (t.isDataFlavorSupported(flavor)) {
				return true;
			}
		}
		return false;
	}
	
	
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		for(ClipboardTransferable t : transferableList) {
			// Each member is given itself as the lost contents.
			t.lostOwnership(clipboard,t);
		}
	}
	
	
	public String toString() {
		return new ToStringHelper(this)
			.append("transferableList", transferableList)
			.toString();
	}
}
