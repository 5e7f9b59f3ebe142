package net.lorrerel.GUI.dnd;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler whose transferable is built knowing the action (copy, move, link) of the drag
 * or clipboard transfer it is for.
 */
public abstract class AbstractTransferHandler extends TransferHandler {

    /**
     * The action of the last export; it must be set before the super call, which asks for the
     * transferable.
     */
    private int action = NONE;

    /**
     * The data to transfer for the given action; null for nothing.
     */
    protected abstract Transferable createTransferable(JComponent c, int action);

    /**
     * Final, so subclasses implement only the variant that receives the action.
     */
    protected final Transferable createTransferable(JComponent c) {
        return createTransferable(c, action);
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        this.action = action;
        super.exportAsDrag(comp, e, action);
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        this.action = action;
        super.exportToClipboard(comp, clip, action);
    }
}
