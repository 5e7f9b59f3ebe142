/*
 * Wraps a node action so it can be reused under its own selection rules. Invoking the proxy
 * delegates to the wrapped action. Enabling can be narrowed further by a node filter and a
 * single-selection limit.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;

public class NodeActionProxyAction extends AbstractAction {

    private AbstractNodeAction action;
    /**
     * Off by default, so a filtered proxy accepts exactly one selected node.
     */
    private boolean multiSelection = false;
    private NodeFilter filter;

    public NodeActionProxyAction(AbstractNodeAction action) {
        this(action, null);
    }

    public NodeActionProxyAction(AbstractNodeAction action, NodeFilter filter) {
        this.action = action;
        this.filter = filter;
    }

    public void setFilter(NodeFilter filter) {
        this.filter = filter;
    }

    public NodeFilter getFilter() {
        return filter;
    }

    public void setMultiSelectionAllowed(boolean multiSelection) {
        this.multiSelection = multiSelection;
    }

    public boolean isMultiSelectionAllowed() {
        return multiSelection;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        action.actionPerformed(e);
    }

    @Override
    public boolean isEnabled() {
        try {
            // With no filter, or when the wrapped action is disabled, the wrapped action's own
            // state is returned.
            if (filter != null && action.isEnabled()) {
                List nodes = action.getSelectedNodes();
                // A null selection also falls through to the wrapped action's state.
                if (nodes != null) {
                    // An empty selection, or several nodes while multi-selection is off, disables
                    // the proxy; for example, two selected nodes with the default setting give
                    // false.
                    if (nodes.isEmpty() || (!multiSelection && nodes.size() > 1)) {
                        return false;
                    }
                    Iterator i = nodes.iterator();
                    while (i.hasNext()) {
                        // Every selected node must pass the filter; the first rejection disables
                        // the proxy.
                        if (!filter.accept((Node) i.next())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return action.isEnabled();

        } catch (CommandFailedException ex) {
            // If reading the selection or filtering fails, the error is shown and the proxy
            // reports disabled.
            ShowMessageDialogInvoker.handleException(ex);
            return false;
        }
    }

}
