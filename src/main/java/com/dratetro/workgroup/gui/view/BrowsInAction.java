/*
 * Action labelled "Browse Into" that fires a ShowNodeEvent of type View for a single selected node
 * that the leaf filter rejects. The event source is the selection support itself when it is a
 * Component, otherwise the ActionEvent's source. Failures from the filter or from firing the event
 * are logged and shown in a dialog.
 */
package com.dratetro.workgroup.gui.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.NodeSelectionSupport;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.ViewEventModel;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Action which changes to the selected node.
 */
class BrowsInAction extends AbstractAction {

    private NodeSelectionSupport selectionSupport;
    private NodeFilter leafFilter;

    public BrowsInAction(final NodeSelectionSupport selectionSupport, final NodeFilter leafFilter) {
        super("Browse Into");
        this.selectionSupport = selectionSupport;
        this.leafFilter = leafFilter;
    }

    public void actionPerformed(final ActionEvent e) {
        final Component source;
        if (selectionSupport instanceof Component) {
            source = (Component) selectionSupport;
        }
        else if (e.getSource() instanceof Component) {
            source = (Component) e.getSource();
        }
        else {
            // Neither candidate is a Component, so there is no source for the event or for an
            // error dialog.
            throw new NullPointerException("Source");
        }
        final List sel = selectionSupport.getNodeSelectionModel().getSelectedNodes();
        try {
            // Acts only when exactly one node is selected; zero or several nodes, or a node the
            // filter accepts as a leaf, do nothing.
            if (sel.size() == 1 && !leafFilter.accept(((Node) sel.get(0)))) {
                ViewEventModel.fireShowNodeEvent(new ShowNodeEvent(source,
                        (Node) sel.get(0), ShowNodeEvent.Type.View));
            }
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(source, ex);
        }
    }

}
