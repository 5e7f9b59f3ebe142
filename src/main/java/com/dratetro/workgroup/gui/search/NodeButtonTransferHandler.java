package com.dratetro.workgroup.gui.search;

import com.dratetro.workgroup.gui.search.inner.SearchRootSelectable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.dnd.AbstractTransferHandler;
import net.lorrerel.JXDK.FolderNode;

/**
 * A {@link TransferHandler} which lets a dropped folder node become the search root.
 */
public final class NodeButtonTransferHandler extends AbstractTransferHandler {
    private static final Logger LOG = Logger.getLogger(NodeButtonTransferHandler.class
        .getName());
    
    private final SearchRootSelectable view;

    public NodeButtonTransferHandler(SearchRootSelectable view) {
        if (view == null) {
            throw new NullPointerException("view");
        }
        this.view = view;
    }

    /**
     * Nothing is exported from this component.
     */
    @Override
    protected Transferable createTransferable(JComponent comp, int action) {
        return null;
    }

    /**
     * @see net.lorrerel.GUI.dnd.AbstractTransferHandler#getSourceActions(javax.swing.JComponent)
     */
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    /**
     * If only one folder node is provided in the list of transferable nodes, then
     * the view is notified to change the search root.
     *
     * @return {@code true} if the data could be successfully imported or {@code false} otherwise.
     */
    @Override
    public boolean importData(JComponent comp, Transferable transferable) {
        try {
            // Checking the count first rejects multi-node drops before the nodes themselves are
            // fetched.
            if (NodeSelection.getNodeCount(transferable) != 1) {
                return false;
            }
            final List nodes = NodeSelection.getNodes(transferable);
            if (nodes.size() != 1) {
                return false;
            }
            if (!(nodes.get(0) instanceof FolderNode)) {
                return false;
            }
            view.setSearchRoot((FolderNode)nodes.get(0));
            return true;
        } catch (Exception ex) {
            // Any failure during the drop is logged and reported to Swing as a rejected drop
            // rather than thrown.
            LOG.log(Level.SEVERE, "", ex);
            return false;
        }
    }

    /**
     * Accepts node lists when the component is enabled.
     */
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // Only node list drops onto an enabled component are accepted; a disabled button rejects
        // them.
        return comp.isEnabled()
            && Arrays.asList(transferFlavors).contains(
                NodeSelection.nodeListFlavor);
    }
}
