/*
 * Refreshes data for the projects behind the current selection. The dialog hook opens no dialog;
 * instead it swaps the working nodes for their distinct project nodes, or for the node itself when
 * it has no project. For each target, performAction fires a start event, flushes the local and
 * plugin property caches, updates the children and, for projects, flushes all properties, then
 * fires an end event. performPostAction then queues a task on the Swing thread that calls the
 * application's refresh service and, when a parent frame exists, the recursive VCF refresh on that
 * frame.
 */
package net.lorrerel.GUI.actions;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.cache.LocalPropertyCache;

/**
 * Refreshes the caches and children of the projects of the selected nodes.
 */
public class RefreshAllAction extends AbstractNodeAction {

    /** Icon resource (overwrites action framework default) */
    private static final String ICON_RESOURCE = "images/icon_refresh.png";

    /** Large icon resource (overwrites action framework default) */
    private static final String LARGE_ICON_RESOURCE = "images/icon_refresh_large.png";

    /**
     * Constructs a new instance of RefreshAllAction that will include all children during a refresh.
     */
    public RefreshAllAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);

        // F5 is bound directly, unlike the actions here that read their accelerator from UIManager
        // defaults.
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        setEnabled(true);
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        return new RefreshAllActionExecutor(actionEvent);
    }

    protected class RefreshAllActionExecutor extends AsynchronousExecutor {

        public RefreshAllActionExecutor(ActionEvent actionEvent) {
            super(actionEvent);
            // Disabled transactions are what calculateTargetNodes relies on when it turns a lookup
            // failure into an AssertionError.
            setTransactionsEnabled(false);

        }

        /**
         * Maps each working node to its project node, falling back to the node itself when
         * getProjectNode returns null, and removes duplicates through a HashSet; for example, two
         * files in project P plus P itself yield the single target P. The result follows the set's
         * iteration order, not the selection order.
         */
        private List calculateTargetNodes() {
            Collection nodes = getWorkingNodes();
            Set hashSet = new HashSet(nodes.size());
            Iterator i = nodes.iterator();
            while (i.hasNext()) {
                Node node = (Node) i.next();
                try {
                    ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
                    hashSet.add(projectNode != null ? projectNode : node);
                }
                catch (CommandFailedException e) {
                    // This code should never be called, as we don't require transactions.
                    throw new AssertionError(e);
                }
            }
            return new ArrayList(hashSet);
        }

        // Overriden so that we can determine which nodes need refreshing.
        protected boolean showDialog(Component parentComponent, Object preparedResult) {
            // Replacing the working nodes here means the per-node work below sees the distinct
            // targets, not the original selection; returning true lets the action go ahead without
            // user input.
            setWorkingNodes(calculateTargetNodes());

            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException
        {
            // Start event for the "UpdateIfNeeded" operation; the matching end event at the bottom
            // is skipped if any step in between throws.
            responseHandler.fireOperationEvent(node, "UpdateIfNeeded", true, null, 3);

            // Both flushes are global, not per node, so they are repeated for every target node.
            LocalPropertyCache.flush();
            AvPropertyModel.flushCache();

            node.children().update(true);

            if (node instanceof ProjectNode) {
                ProjectNode projNode = (ProjectNode) node;
                // Project nodes also get all their properties flushed; a node that had no project
                // gets only the cache flush and the child update.
                projNode.properties().flushAll();
            }

            responseHandler.fireOperationEvent(node, "UpdateIfNeeded", false, null, 0);
        }

        /**
         * Receives the processed nodes but does not use them; the UI refresh is queued through
         * SwingTask.invokeLater rather than run on the calling thread.
         */
        protected void performPostAction(List nodes, final ResponseHandler responseHandler) throws CommandFailedException,
                OperationVetoException
        {

            // Refresh the virtual trees.
            Runnable runnable = new Runnable() {
                public void run() {
                    Application.getInstance().getRefreshService().refreshAll();
                    // Without a parent frame, only the refresh service is triggered.
                    if (getParentFrame() != null) {
                        Frame frame = DialogUtilities.getFrame(getParentFrame());
                        VCFUtilities.refreshAllRecursive(frame);
                    }
                }
            };
            SwingTask.invokeLater(runnable);
        }
    }
}
