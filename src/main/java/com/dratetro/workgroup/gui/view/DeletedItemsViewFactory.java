/*
 * Creates a NodeView around a DeletedItemsPanel, fed by a selection listener. When a selection
 * from elsewhere in the same window starts with a DbNode, that node goes to setNode, unless it is
 * a disconnected ProjectNode.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.search.DeletedItemsPanel;

import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;

/**
 * A view factory creating a NodeView with a DeletedItemsPanel inside.
 */
public class DeletedItemsViewFactory extends AbstractViewFactory {

    /**
     * Create a view factory named by the localized DeletedItemsViewFactory name.
     */
    public DeletedItemsViewFactory() {
        super(new ViewInfo(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.DeletedItemsViewFactory.Name")));
    }

    public View createView(ViewContext context) {
        final DeletedItemsPanel panel = new DeletedItemsPanel();
        NodeView view = new NodeView();
        view.addViewStateListener(new DefaultViewDestroyListener());
        view.setViewName(getViewInfo().getName());
        view.getContentPane().add(panel);
        NodeSelectionListener selectionHandler = new NodeSelectionListener() {

            // An update to a selected node is handled exactly like a new selection.
            public void nodeUpdated(NodeSelectionEvent e) {
                valueChanged(e);
            }


            public void valueChanged(NodeSelectionEvent e) {
                // react only to selection events from the same window that do not come from inside this view
                if (e.isFromSameWindow(view) && !e.isSourceChildOf(view)) {
                    List nodes = e.getSelection();
                    // Non-matching selections are ignored rather than vetoed, so the panel keeps
                    // its previous node. For example, a first node that is a disconnected
                    // ProjectNode leaves it unchanged.
                    if (nodes.size() > 0 && nodes.get(0) instanceof DbNode) {
                        if (nodes.get(0) instanceof ProjectNode && !((ProjectNode) nodes.get(0)).isConnected()) {
                        } else {
                            panel.setNode((DbNode) nodes.get(0));
                        }
                    }
                }
            }
        };
        // Stores the listener in the view's client properties, keyed by itself, so the view holds
        // a reference to it for its own lifetime.
        view.putClientProperty(selectionHandler, selectionHandler);
        view.addNodeSelectionListener(selectionHandler);
        return view;
    }
}
