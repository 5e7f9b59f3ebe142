/*
 * Builds a property view whose content follows the current node selection. createView wraps an
 * AvPropertyPanel in a scroll pane inside a NodeView and attaches one EventHandler as the view's
 * content handler, as a weak node listener and as the argument of a view-state listener. For each
 * selection event, evaluateEvent decides whether the view is visible and resolves the single
 * connected project of the selected DbNodes. setContent then hands that project and node list to
 * the panel. Node updates and removals from NodeEventModel go straight to the panel.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.properties.AvPropertyPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Pair;

public class AvPropertyViewFactory extends AbstractViewFactory {

    public AvPropertyViewFactory(final ViewInfo viewInfo) {
        super(viewInfo);
    }

    public View createView(ViewContext viewContext) {
        final AvPropertyPanel propPanel = new AvPropertyPanel("AvPropertyView");
        JPanel content = new JPanel(new GridBagLayout());

        // setup layout constraints
        GridBagConstraints constrains = new GridBagConstraints();
        // The single cell fills the whole panel in both directions, with a 4-pixel margin on every
        // side.
        constrains.fill = GridBagConstraints.BOTH;
        constrains.weightx = 1.;
        constrains.weighty = 1.;
        constrains.insets = new Insets(4, 4, 4, 4);

        JScrollPane scroller = new NXNScrollPane(propPanel);
        // Both borders are cleared so the scroller draws no frame of its own inside the padded
        // panel.
        scroller.setBorder(null);
        scroller.setViewportBorder(null);

        // add scroller to content
        content.add(scroller, constrains);

        NodeView view = new NodeView();
        view.setViewName(getViewInfo().getName());
        view.getContentPane().add(content);

        // One handler object serves this view as content handler, node listener and argument of
        // the view-state listener registered below.
        final EventHandler eventHandler = new EventHandler(propPanel);
        view.setContentHandler(eventHandler);

        NodeEventModel.getInstance().addWeakNodeListener(eventHandler);
        view.addViewStateListener(new ViewDestroyHandler(eventHandler));

        return view;
    }

    /**
     * Turns content-handler events into a (project, selected nodes) pair for the panel and relays
     * node update and removal events; the panel is the only state it holds.
     */
    static class EventHandler extends ObjectInspectorViewContentHandler<Pair<ProjectNode, List<Node>>>
        implements NodeListener {

        private final AvPropertyPanel panel;


        public EventHandler(final AvPropertyPanel panel) {
            this.panel = panel;
        }

        public void nodesAdded(NodeEvent event) {
            // the factory is not interested in this event
        }

        public void nodeFlushed(NodeEvent event) {
            // the factory is not interested in this event
        }

        /**
         * The updated node is the event source; it is wrapped in a one-element list because the
         * panel takes a list.
         */
        public void nodeUpdated(NodeEvent event) {
            panel.handleNodesUpdated(Collections.singletonList((Node) event.getSource()));
        }

        public void nodesRemoved(NodeEvent event) {
            panel.handleNodesRemoved(event.getNodeList());
        }

        @Override
        protected Pair<ProjectNode, List<Node>> evaluateEvent(final ContentHandlerEvent e)
                throws NodeViewContentHandler.EventVetoException {
            // Events the base class declines are vetoed with an exception instead of producing a
            // result.
            if (!shouldEventHandled(e)) {
                throw new NodeViewContentHandler.EventVetoException();
            }


            // get the selected nodes from event in list
            List<Node> list = e.getNodes();

            // if the event does not contain nodes or if all
            // nodes are virtual, we set our view to be invisible
            if (list.isEmpty() || !containsNonVirtualNodes(list)) {
                // A null result is the case setContent treats as clearing the panel.
                e.setViewShouldBeVisible(false);
                return null;
            }

            // show the view
            e.setViewShouldBeVisible(true);

            // fetch and return the project node for that list.
            // might throw exception
            try {
                // getProject may return null when nodes span projects, the project is disconnected
                // or a node is not a DbNode; the pair is still built, with a null first element.
                ProjectNode project = getProject(list);
                return new Pair<ProjectNode, List<Node>>(project, list);
            } catch (CommandFailedException ex) {
                // returns null in failing case or throws exception
                return handleCommandFailedException(e, ex);
            }
        }

        /**
         * Returns true at the first DbNode found; a list with no DbNode at all yields false and so
         * hides the view.
         */
        private boolean containsNonVirtualNodes(final List<Node> nodes) {
            for (Node node : nodes) {
                if (node instanceof DbNode) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void setContent(Pair<ProjectNode, List<Node>> result) {
            if (result != null) {
                ProjectNode project = result.getFirst();
                final List<Node> selection = result.getSecond();


                // The panel is reset only on a real change: a different project instance (compared
                // by identity), no nodes yet in the panel, or a selection not equal to the panel's
                // list. Example: reselecting the same two nodes of the same project leaves the
                // panel untouched.
                if (project != panel.getProject() || panel.getNodes() == null ||
                        !selection.equals(panel.getNodes())) {
                    panel.setContent(project, selection);
                }
            }
            else {
                // A null result clears both the panel's project and its nodes.
                panel.setContent((ProjectNode) null, null);
            }
        }

        /**
         * Resolves one project for the whole collection: every node must be a DbNode, all must
         * share the same ProjectNode instance and it must be connected, otherwise null. Example:
         * nodes A and B under project P1 give P1; adding a node under P2 gives null.
         */
        private ProjectNode getProject(final Collection<Node> nodes) throws CommandFailedException {
            if (nodes == null || nodes.isEmpty()) {
                return null;
            }

            ProjectNode project = null;

            // get project from nodes
            for (Node node : nodes) {
                if (node instanceof DbNode) {
                    ProjectNode p = JXDKUtilities.getProjectNode(node);
                    if (p == null) {
                        // A DbNode without a project parent is raised as an error, not folded into
                        // the null result.
                        throw new AssertionError("DbNode " + node + " has no project parent");
                    }

                    // project not connected, or there are different projects for different nodes
                    if ((project != null && project != p) || !p.isConnected()) {
                        return null;
                    }

                    project = p;
                }
                else {
                    // only DbNodes supported
                    return null;
                }
            }
            return project;
        }
 
    }

}
