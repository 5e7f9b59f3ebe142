package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;

/**
 * Dispatches actionPerformed() invocations to a collection of delegate
 * actions.<p>
 *
 * The first delegate whose filter accepts all selected nodes is performed.
 * 
 */

public class FilterDispatchNodeAction extends AbstractNodeSelectionAction {
    private List actions;
    
    
    public FilterDispatchNodeAction() {
        super();
        actions = new ArrayList();
    }
    
    /**
     * Adds an action that should be performed when nodes are selected that are
     * all accepted by the specified filter.
     * @param filter node filter
     * @param action action to delegate to
     */
    public void addFilterAction(NodeFilter filter, AbstractGUIAction action) {
        actions.add(new Pair(filter, action));
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates are tried in the order they were added; the first one whose filter accepts
        // every selected node runs, and the rest are skipped.
        try {
            List nodes = super.getSelectedNodes();
            for (int i = 0; i < actions.size(); i++ ) {
                Pair pair = (Pair) actions.get(i);
                NodeFilter nodeFilter = (NodeFilter) pair.getFirst();
                boolean accepted = true;
                for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                    Node node = (Node) it.next();
                    // &= keeps checking the remaining nodes after a rejection, so the filter sees
                    // every node.
                    accepted &= nodeFilter.accept(node);
                }
                // If no filter accepts the selection, nothing happens.
                if (accepted) {
                    AbstractGUIAction action = (AbstractGUIAction) pair.getSecond();
                    action.actionPerformed(e);
                    break;
                }
            }
        } catch (CommandFailedException ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(getParentFrame(e), ex);
        }
    }

    public String toString() {
        return getClass().getName() + "[" + actions + "]";
    }

}
