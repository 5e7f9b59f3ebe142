/*
 * Action that updates the tracking state of the selected nodes. Its executor sorts the selection
 * into DbNodes and folders with a visitor. The DbNodes go to CreateTrackingGraphParamCmd, followed
 * by one UpdateTrackingStateCmd per resulting parameter, and each folder gets a
 * RecursiveUpdateTrackingStateCmd. The whole list is handled in performNodeListAction, so the
 * per-node hook is made to refuse.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.model.tracking.CreateTrackingGraphParamCmd;
import com.dratetro.workgroup.gui.model.tracking.RecursiveUpdateTrackingStateCmd;
import com.dratetro.workgroup.gui.model.tracking.TrackingGraphParam;
import com.dratetro.workgroup.gui.model.tracking.UpdateTrackingStateCmd;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.Pair;

public class UpdateTrackingStatusAction extends AbstractNodeAction {

    //~ Constructors -----------------------------------------------------------

    /**<p>
     * Create an <code>UpdateTrackingStatusAction</code>.
     * </p>
     */
    public UpdateTrackingStatusAction() {
        super(UpdateTrackingStatusAction.ICON_RESOURCE, UpdateTrackingStatusAction.LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    // ~ Methods ----------------------------------------------------------------

    /**
     * Creates an {@link ActionEnableChecker}, that takes care for enabling this
     * action.
     *
     * @return an {@link ActionEnableChecker}, never <code>null</code>
     */
    @Override
    protected ActionEnableChecker createEnableChecker() {
        // The rules start from VersionControlFolderNode, reject FileNode and accept LinkNode.
        final ClassNodeFilter nodeFilter = new ClassNodeFilter(VersionControlFolderNode.class);
        nodeFilter.reject(FileNode.class);
        nodeFilter.accept(LinkNode.class);

        return new NodeFilterEnableChecker(nodeFilter, true);
    }

    /**
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createAsynchronousExecutor(java.awt.event.ActionEvent)
     */
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event) {
        return new Executer(event);
    }

    //~ Inner Classes ----------------------------------------------------------

    static class Executer extends AsynchronousExecutor {

        /**
         * Splits nodes by the visit method that each node's accept calls, keeping their order;
         * folders go in the second list and DbNodes in the first.
         */
        private Pair<List<DbNode>, List<FolderNode>> sortNodes(
                final List<Node> nodeList) throws CommandFailedException, OperationVetoException {
            final List<DbNode> files = new ArrayList<DbNode>();
            final List<FolderNode> folders = new ArrayList<FolderNode>();
            final NodeVisitor visitor = new DefaultNodeVisitor() {
                public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException {
                    folders.add(node);
                }

                @Override
                public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
                    files.add(node);
                }
            };

            for(final Node node : nodeList) {
                node.accept(visitor);
            }
            return Pair.valueOf(files, folders);
        }

        /**
         * @param event
         *            the triggering event
         */
        public Executer(final ActionEvent event) {
            super(event);
        }

        /**
         *
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#showDialog(java.awt.Component, java.lang.Object)
         */
        @Override
        protected boolean showDialog(final Component parent,
                final Object preparedValue) throws Exception {
            // Returns true with no dialog, so the executor proceeds directly.
            return true;
        }

        /**
         * @throws OperationVetoException
         *
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#performNodeListAction(java.util.List, net.lorrerel.JXDK.ResponseHandler)
         */
        @Override
        protected boolean performNodeListAction(final List nodes,
                final ResponseHandler handler) throws CommandFailedException, OperationVetoException {
            // The raw list is passed to sortNodes unchecked.
            final Pair<List<DbNode>, List<FolderNode>> pair = sortNodes(nodes);
            // The graph command is built even when the DbNode list is empty, and each parameter it
            // returns is then applied in turn.
            final CreateTrackingGraphParamCmd cmd = new CreateTrackingGraphParamCmd(pair.getFirst());
            for(final TrackingGraphParam param : cmd.execute(handler)) {
                final UpdateTrackingStateCmd updateCmd = new UpdateTrackingStateCmd(param);
                updateCmd.execute(handler);
            }
            // Folders are handled after all DbNodes, each with its own recursive command.
            for(final FolderNode node : pair.getSecond()) {
                final RecursiveUpdateTrackingStateCmd recursiveCmd = new RecursiveUpdateTrackingStateCmd();
                recursiveCmd.execute(handler, node);
            }
            return false;
        }
        /**
         * @throws OperationVetoException
         * @throws CommandFailedException
         *
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#performAction(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler)
         */
        @Override
        protected void performAction(final Node node,
                final ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException{
            // If reached, the call is vetoed with OperationVetoException; the assert fires only
            // when assertions are enabled.
            assert false : "Method should be never called because 'NodeActionJob.performAction' is overriden";
            throw new OperationVetoException();
        }
    }

    //~ Static fields/initializers ---------------------------------------------

    /** Resource path of the menu icon of this action */
    private static final String ICON_RESOURCE = "images/icon_update_status.png";

    /** Resource path of the toolbar icon of this action */
    private static final String LARGE_ICON_RESOURCE = "images/icon_update_status_large.png";
}
