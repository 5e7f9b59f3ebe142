/*
 * Builds the clip associations view, a NodeView whose switch pane lists the nodes that a
 * ClipAssociationsNodeProducer yields for one selected asset file or link node. EventHandler
 * reduces each selection event to a single node or null. updateModel then swaps the pane's
 * producer; when the node belongs to a different connected project, it first runs an
 * UpdateModelWorker to install that project's attribute model. OverlayHandlingListener follows
 * each production run: it shows a wait cursor while the run lasts, then clears or sets the overlay
 * on the selected view depending on whether any rows arrived.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.dialog.clipAssociations.ClipAssociationsNodeProducer;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.switchpane.SwitchPaneView;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

public class ClipAssociationsViewFactory extends AbstractViewFactory {
    public static final String VIEW_NAME = "associations.view.panel";
    public static final String VIEW_HEADER_NAME = "associations.view.header.panel";

    public ClipAssociationsViewFactory(final ViewInfo viewInfo) {
        super(viewInfo);
    }

    /**
     * Puts the switch pane, its folder filter, the header and the content handler into a new
     * NodeView. The view starts hidden, and EventHandler decides for each selection event whether
     * it is shown.
     */
    public View createView(ViewContext context) {
        NodeView view = new NodeView();
        view.setName(VIEW_NAME);
        final AvNodeSwitchPane switchPane = new ClipAssociationsNodeSwitchPane();

        // Installs an action whose actionPerformed does nothing, so the pane's default keyboard
        // action has no effect in this view.
        switchPane.setDefaultKeyBoardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        // id used for NodeSelectionEvents dispatched by this switch pane
        switchPane.setNodeSelectionEventId(100);

        // hide hidden folders, accept everything else
        NodeFilter baseFilter = new NodeFilter() {
            public Collection getKeys() {
                return NO_KEYS_NEEDED;
            }

            // Only folders are tested: a FolderNode passes when it is not hidden, and every other
            // node type passes.
            public boolean accept(Node node) throws CommandFailedException {
                if (node instanceof FolderNode) {
                    return !((FolderNode) node).isHidden();
                }
                return true;
            }
        };


        switchPane.setNodeFilter(baseFilter);
        switchPane.registerOnSelectionManager();

        SwitchPaneMonitor.register(view, switchPane);

        // The header shares the pane's filter instance, and its filter drop-down is hidden, so the
        // filter cannot be changed from the header.
        DefaultSwitchPaneViewHeader header = new DefaultSwitchPaneViewHeader(switchPane, baseFilter);
        header.setName(VIEW_HEADER_NAME);
        header.setFilterDropDownVisible(false);

        view.setViewHeader(header);

        view.setContentHandler(new EventHandler(switchPane));

        view.setViewName(getViewInfo().getName());
        view.getContentPane().add(switchPane);
        view.setViewVisible(false); // It is made visible only when a single asset file or link node is selected

        Action gotoAction = new ShowNodeAction(view, switchPane.getNodeSelectionModel());
        switchPane.addDoubleClickListener(gotoAction, false);

        return view;
    }

    /**
     * NodeSwitchPane used by the clip associations view; installs an OverlayHandlingListener.
     */
    private class ClipAssociationsNodeSwitchPane extends AvNodeSwitchPane {
        public ClipAssociationsNodeSwitchPane() {
            // Starts with an empty attribute model; UpdateModelWorker later sets one built for the
            // node's project.
            super(new AttributeInfoModel(Collections.EMPTY_LIST), "ClipAssociationsView");
        }

        @Override
        public NodeSwitchPane.NodeSwitchPaneListenerAdapter createOverlayHandlingListener(NodeSwitchPane switchPane) {
            return new OverlayHandlingListener(switchPane);
        }

    }

    /**
     * SwitchPane listener that switches the cursor during node production and sets the overlay info of the selected view.
     */
    private static class OverlayHandlingListener extends NodeSwitchPane.NodeSwitchPaneListenerAdapter {
        /**
         * Both flags are volatile, so a value written in productionStart is seen in
         * productionEnded even if the two run on different threads.
         */
        private volatile boolean foundNodes;
        private volatile boolean enumerating = false;


        public OverlayHandlingListener(NodeSwitchPane switchPane) {
            super(switchPane);
        }

        /**
         * When the pane's model is a NodeAttributeTableModel, this marks an enumeration as started
         * and resets foundNodes. In every case it queues the wait cursor through SwingTask.
         */
        @Override
        protected void productionStart() {
            if (getTableModel() instanceof NodeAttributeTableModel) {
                NodeAttributeTableModel natm = (NodeAttributeTableModel) getTableModel();
                foundNodes = false;
                enumerating = true;
            }
            // switch to wait cursor
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    nodeSwitchPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                }
            });
        }

        /**
         * Chooses the overlay from the row count of the finished run. With enumerating set, 3 rows
         * give -1 (clear) and 0 rows give 1; without it, 0 is set. Clearing enumerating afterwards
         * lets the cursor reset below run.
         */
        @Override
        protected void productionEnded() {
            if (getTableModel() instanceof NodeAttributeTableModel) {
                foundNodes = getTableModel().getRowCount() > 0;
                if (enumerating) {
                    if (foundNodes) {
                        // nodes found: clear the overlay info
                        setOverlayInfo(-1);
                    } else {
                        // no nodes found: show the empty indication
                        setOverlayInfo(1);
                    }
                } else {
                    setOverlayInfo(0);
                }
                enumerating = false;
            }
            // go back to normal cursor
            if (!enumerating) {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        nodeSwitchPane.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }

        /**
         * Runs later through SwingTask, reading the selected view at that time. -1 clears the
         * overlay and any other value is passed on as is. A view whose node component is not a
         * NodeOverlayComponent is left untouched.
         */
        private void setOverlayInfo(final int type) {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    SwitchPaneView view = (SwitchPaneView) nodeSwitchPane.getSelectedView();
                    NodeDataSupport nodeComponent = view.getNodeComponent();
                    if (nodeComponent instanceof NodeOverlayComponent) {
                        NodeOverlayComponent nodeOverlayComponent = (NodeOverlayComponent) nodeComponent;
                        if(type == -1) {
                            nodeOverlayComponent.clearOverlayInfo();
                        } else {
                            nodeOverlayComponent.setOverlayInfo(type);
                        }
                    }
                }
            });
        }

        private TableModel getTableModel() {
            return nodeSwitchPane.getModel().getModel();
        }
    }


    /**
     * Keeps the pane's producer in step with the selected node, and remembers the last project and
     * worker so a project change can interrupt an older worker.
     */
    class EventHandler extends ObjectInspectorViewContentHandler<Node> {

        private final AvNodeSwitchPane switchPane;
        /**
         * The last connected project for which a worker was started; updateModel compares it by
         * identity.
         */
        private ProjectNode projectNode;
        private UpdateModelWorker updateModelWorker;
        /**
         * The node most recently passed to updateModel, including null; a finishing worker checks
         * its own node against it.
         */
        private Node currentContent;

        public EventHandler(AvNodeSwitchPane switchPane) {
            this.switchPane = switchPane;
        }


        @Override
        protected void setContent(Node result) {
            updateModel(result);
        }

        /**
         * Vetoes events that shouldEventHandled rejects. Otherwise the view is hidden unless the
         * selection is exactly one AbstractAssetFileNode or LinkNode; that node is returned and
         * the view is made visible.
         */
        @Override
        protected Node evaluateEvent(ContentHandlerEvent e) throws NodeViewContentHandler.EventVetoException {
            if (!shouldEventHandled(e)) {
                throw new NodeViewContentHandler.EventVetoException();
            }
            e.setViewShouldBeVisible(false); // false by default, will be set to true if event is handled
            List<Node> selection = e.getNodes();
            if (selection.size() == 1 && (((selection.get(0) instanceof AbstractAssetFileNode)) || (selection.get(0) instanceof LinkNode))) {
                e.setViewShouldBeVisible(true);
                return selection.get(0);
            }
            // A null result reaches updateModel, which gives the pane an EmptyNodeProducer.
            return null;
        }

        private void updateModel(final Node node) {
            currentContent = node;
            if (node == null) {
                switchPane.setProducer(new EmptyNodeProducer());
            } else {
                ProjectNode newProjectNode = null;
                try {
                    // On failure the error is logged and newProjectNode stays null, so the node
                    // takes the direct-producer branch below.
                    newProjectNode = JXDKUtilities.getProjectNode(node);
                } catch (CommandFailedException ex) {
                    Log.write(ex);
                }

                // Example: the first clip in connected project P starts a worker and records P. A
                // second clip in P then takes the else branch and gets its producer at once. A
                // clip from project Q interrupts any running worker and starts a new one.
                if (newProjectNode != null && newProjectNode.isConnected() && newProjectNode != projectNode) {
                    projectNode = newProjectNode;
                    if (updateModelWorker != null) {
                        updateModelWorker.interrupt();
                    }
                    // projectNode is recorded before the worker finishes, so later selections in
                    // the same project start no further worker.
                    updateModelWorker = new UpdateModelWorker(switchPane, projectNode, node);
                    updateModelWorker.start();
                } else {
                    switchPane.setProducer(new ClipAssociationsNodeProducer(node));
                }
            }
        }


        /**
         * construct sets the pane's current project and builds that project's default attribute
         * model. finished installs the model, and installs the producer only if the selection is
         * unchanged.
         */
        private final class UpdateModelWorker extends AvidSwingWorker {

            private final ProjectNode projectNode;
            private final AvNodeSwitchPane switchPane;
            private final Node content;

            UpdateModelWorker(final AvNodeSwitchPane switchPane, final ProjectNode projectNode, final Node content) {
                this.switchPane = switchPane;
                this.projectNode = projectNode;
                this.content = content;

            }

            public Object construct() throws Exception {
                switchPane.setCurrentProject(projectNode);
                return switchPane.createDefaultAttributeInfoModel(projectNode);
            }

            public void finished() {
                switchPane.setViewModel((AttributeInfoModel) get());
                // If another node was selected meanwhile, its producer comes from its own
                // updateModel call or worker, so this worker installs only the view model.
                if (content == currentContent) {
                    switchPane.setProducer(new ClipAssociationsNodeProducer(content));
                }
            }
        }
    }
}
