package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collection;

import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.ToStringHelper;

/**
 * Carries clips to a shotlist (drag and drop, clipboard). The transfer data of {@link #CLIP_FLAVOR}
 * is the {@link TransferParam}; the receiver resolves it to the clips when it inserts them.
 */
public class ClipTransferable implements ClipboardTransferable {

	/**
	 * The representation class is TransferParam, so a receiver gets the unresolved parameter and
	 * not the clips.
	 */
	public static final DataFlavor CLIP_FLAVOR = new DataFlavor(TransferParam.class, "ClipFlavor");

	/**
	 * Resolves to the transferred clips; may run a server command, so it is called off the GUI thread.
	 */
	public interface TransferParam {
		Collection<Clip> resolve() throws CommandFailedException;
	}

	public static ClipTransferable create(TransferParam param) {
		return new ClipTransferable(param);
	}

	private final TransferParam param;

	private ClipTransferable(TransferParam param) {
		// A transferable always carries a parameter.
		if (param == null) {
			throw new NullPointerException("param");
		}
		this.param = param;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { CLIP_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return CLIP_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The parameter is handed out unresolved; the receiver calls resolve() itself.
		return param;
	}

	/**
	 * Holding no resources, losing the clipboard needs no action.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	public String toString() {
		return new ToStringHelper(this).append("param", param).toString();
	}
}
