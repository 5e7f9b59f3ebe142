/*
 * Hosts a node switch pane whose parent node and selection follow show-node events and selection
 * changes made elsewhere in the same window. Both paths start a ResolveParentJob, which keeps the
 * node or, when the pane's leaf filter accepts it, takes its parent. Through SwingTask.invokeLater
 * the job then makes that node the pane's parent node. It selects the original node when it
 * differs from the parent, or clears the selection otherwise, and finally selects the view.
 */
package net.lorrerel.GUI.vcf.view;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;

/**
 * Default DefaultSwitchPaneView view
 */
public class DefaultSwitchPaneView extends NodeView implements ShowNodeListener, NodeSelectionListener {
    private NodeSwitchPane switchPane;

    public DefaultSwitchPaneView() {
        addViewStateListener(new DefaultViewDestroyListener());
        addNodeSelectionListener(this);
        addShowNodeListener(this);

        switchPane = new NodeSwitchPane(AttributeInfoFactory.createDefaultModel(), "DefaultListPane");
        JComponent comp = getContentPane();
        comp.add(switchPane);
    }

    public void setSelectedNodes(List<Node> nodes) {
        switchPane.getNodeSelectionModel().setSelectedNodes(nodes);
    }

    public void setRootNode(Node rootNode) {
        switchPane.setParentNode(rootNode);
    }

    public Node getRootNode() {
        return switchPane.getParentNode();
    }

    public NodeSwitchPane getSwitchPane() {
        return switchPane;
    }

    public void showNode(ShowNodeEvent event) {
        Node node = event.getNode();
        ResolveParentJob resolveParent = new ResolveParentJob(node, this, switchPane.getLeafFilter());
        resolveParent.start();
    }

    /**
     * Node updates are ignored; only selection changes move the pane.
     */
    public void nodeUpdated(NodeSelectionEvent e) {}

    public void valueChanged(NodeSelectionEvent event) {
        // Events from another window, or from a component inside the pane itself, are dropped, so
        // the pane does not re-root in response to its own selection.
        if (!event.isFromSameWindow(switchPane) || event.isSourceChildOf(switchPane))
            return;
        // Only the first selected node is followed; an empty selection leaves the pane unchanged.
        if (event.getSelection().size() > 0) {
            Node node = event.getSelection().get(0);
            ResolveParentJob resolveParent = new ResolveParentJob(node, this, switchPane.getLeafFilter());
            resolveParent.start();
        }
    }

    class ResolveParentJob extends Job {
        private Node node;
        private DefaultSwitchPaneView view;
        private NodeFilter leafFilter;

        private ResolveParentJob(Node node, DefaultSwitchPaneView view, NodeFilter leafFilter) {
            this.node = node;
            this.view = view;
            this.leafFilter = leafFilter;
        }

        public void run() {
            try {
                Node parent = node;
                // A null leaf filter treats no node as a leaf, so the node itself becomes the
                // parent. Example: a leaf L under P sets P as parent and selects L; a non-leaf P
                // sets P as parent with an empty selection.
                if (leafFilter != null && leafFilter.accept(node)) {
                    parent = node.getParent();
                }

                final Node finalParent = parent;
                // Pane changes are posted through SwingTask.invokeLater rather than made from run
                // directly.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        view.setRootNode(finalParent);
                        // Identity comparison: a difference means the node was swapped for its
                        // parent, so it is selected inside it; otherwise the node is the parent
                        // and the selection is cleared.
                        if (finalParent != node)
                            view.setSelectedNodes(Collections.singletonList(node));
                        else
                            view.setSelectedNodes(Collections.<Node>emptyList());
                        selectView();
                    }
                });
            }
            catch (CommandFailedException ex) {
                // Only CommandFailedException is caught; it is logged at SEVERE and reported in a
                // dialog for the view, and the pane keeps its previous state.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "", ex);
                ShowMessageDialogInvoker.handleException(view, ex);
            }
        }
    }
}
