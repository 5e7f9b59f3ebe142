package net.lorrerel.GUI.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;

/**
 * This class encapsulates a <code>Transferable</code> and specifies a list of 
 * transfer(s) actions supported.
 *
 */

public class TransferActionTransferableProxy implements Transferable {

	private Transferable transferable;
	
	private Integer transferAction;

	/**
	 * Creates a <code>TransferableProxy</code> that wraps a <code>Transferable</code> and specifies a 
	 * transfer(s) action supported by the <code>Transferable</code>. This class adds a <code>transferActionFlavor</code> to 
	 * the supplied <code>Transferable</code> to indicate the supported transfer actions.
	 */
	public TransferActionTransferableProxy(Transferable transferable, int transferAction) {

		if (transferable == null) {
			throw new NullPointerException("transferable");
		}

		// At least one of COPY, MOVE or LINK must be set, so NONE (0) is rejected while
		// COPY_OR_MOVE (3) passes.
		if ((transferAction & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE | DnDConstants.ACTION_LINK)) == 0) {
			throw new IllegalArgumentException("Invalid transfer action " + transferAction);
		}

		this.transferable = transferable;
		this.transferAction = new Integer(transferAction);

	}
	
	/**
	 * Returns an object which represents the data to be transferred.  The class of the object 
	 * returned is defined by the representation class of the flavor.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Matched by identity, so only the NodeSelection.transferActionFlavor constant gets this
		// action; an equal but separate flavor goes to the wrapped transferable.
		if (flavor == NodeSelection.transferActionFlavor) {
			return transferAction;
		}
		return transferable.getTransferData(flavor);
	}

	/**
	 * Returns an array of <code>DataFlavor</code> objects indicating the flavors the data  can be provided in. 
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// If the wrapped transferable already lists the flavor, its array is returned unchanged,
		// yet reads of that constant here still return this proxy's action.
		if (transferable.isDataFlavorSupported(NodeSelection.transferActionFlavor)) {
			return transferable.getTransferDataFlavors();
		}
		else {
			DataFlavor[] orginalFlavors = transferable.getTransferDataFlavors();
			DataFlavor[] flavors = new DataFlavor[orginalFlavors.length + 1];
			System.arraycopy(orginalFlavors,0,flavors,1,orginalFlavors.length);
			// Placed at index 0 ahead of the wrapped flavors, so the array is one longer.
			flavors[0] = NodeSelection.transferActionFlavor;
			return flavors;
		}
	}

	/**
	 * Returns whether or not the specified data flavor is supported for this object.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor == NodeSelection.transferActionFlavor) {
			return true;
		}
		return transferable.isDataFlavorSupported(flavor);
	}
}
