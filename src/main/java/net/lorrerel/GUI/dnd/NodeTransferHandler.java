/*
 * Transfer handler for components that implement NodeSelectionSupport. For drags and clipboard
 * copies, it exports the selected nodes through the shared transferable factory, carrying the
 * action the export was started with. On import, it passes the transferable to the
 * DefaultNodeDropAction with the component's first selected node as the drop target.
 */
package net.lorrerel.GUI.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.DefaultNodeDropAction;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;

/**
 * Transfers the selected nodes of a node component; with drops enabled, nodes dropped on it are
 * handed to the default node drop action with the component's first selected node as target.
 */
public class NodeTransferHandler extends AbstractTransferHandler {

    private boolean dropEnabled = true;

    public void setDropEnabled(boolean dropEnabled) {
        this.dropEnabled = dropEnabled;
    }

    protected Transferable createTransferable(JComponent c, int action) {
        // The component must implement NodeSelectionSupport; any other component makes this cast
        // throw ClassCastException.
        List<Node> nodes = ((NodeSelectionSupport) c).getNodeSelectionModel().getSelectedNodes();
        // Returning null means no transfer starts.
        if (nodes.isEmpty())
            return null;
        try {
            return DefaultNodeTransferableFactory.getInstance().createTransferable(nodes, action);
        }
        catch (CommandFailedException ex) {
            // A factory failure is logged and handled like an empty selection.
            Log.write(ex);
            return null;
        }
    }

    public int getSourceActions(JComponent c) {
        // Offers copy, move and link to the drag source.
        return COPY_OR_MOVE | LINK;
    }

    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // Needs drops enabled, a selection-aware target and the node list flavor; a transfer
        // carrying only files is refused.
        return dropEnabled && comp instanceof NodeSelectionSupport
                && Arrays.asList(transferFlavors).contains(NodeSelection.nodeListFlavor);
    }

    public boolean importData(JComponent comp, Transferable t) {
        if (!canImport(comp, t.getTransferDataFlavors()))
            return false;
        List<Node> targets = ((NodeSelectionSupport) comp).getNodeSelectionModel().getSelectedNodes();
        // With nothing selected there is no target node, so the drop is refused.
        if (targets.isEmpty())
            return false;
        // Always passes ACTION_COPY, whatever action the source offered.
        ActionManager.getActionFactory().getAction(DefaultNodeDropAction.class).actionPerformed(
                new NodeDropEvent(comp, targets.get(0), t, DnDConstants.ACTION_COPY));
        // Reports success once the action has been invoked, not based on what the action did.
        return true;
    }
}
