/*
 * Deletes a selected saved-search node, with the action's enabled state based on an AppDataNode
 * class filter over the selection. The work runs in an asynchronous executor. Its performAction
 * checks ownership and admin rights for public searches, destroys the node, and then fires a
 * nodes-removed event on the former parent so tree and table views drop it.
 */
package com.dratetro.workgroup.gui.search;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.command.appdata.AppDataUtil;
import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 *
 * Deletes a selected saved search.
 *
 */
public class DeleteSavedSearchAction extends AbstractNodeAction
{
    public DeleteSavedSearchAction(NodeSelectionModel selectionModel)
    {
        super(selectionModel);
    }

    public ActionEnableChecker createEnableChecker()
    {
        NodeFilter nodeFilter = new ClassNodeFilter(AppDataNode.class);
        // The checker applies this AppDataNode class filter to the current selection.
        return new NodeFilterEnableChecker(nodeFilter, true);
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e)
    {
        // Each action event gets its own executor carrying that event.
        return new DeleteSavedSearchActionExecutor(e);
    }

    private class DeleteSavedSearchActionExecutor extends AsynchronousExecutor
    {
        public DeleteSavedSearchActionExecutor(ActionEvent e)
        {
            super(e);
        }

        protected void performAction(Node selectedNode, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException
        {
            DbNode dbNode;
            // Anything other than a DbNode is rejected with an unchecked exception, since the
            // ownership check below needs a DbNode.
            if (!(selectedNode instanceof DbNode))
                throw new RuntimeException("Node not a DbNode");

            dbNode = (DbNode) selectedNode;

            // Non-public searches skip all checks below, and a public search created by the
            // current user is deleted without asking.
            if (SearchUtilities.isPublicSearchNode(selectedNode))
            {
                if (!AppDataUtil.isCreatedByCurrentUser(dbNode))
                {
                    // A non-owner who is not an administrator gets a localized
                    // CommandFailedException and nothing is deleted.
                    if (!JXDKUtilities.isCurrentUserAdmin(selectedNode))
                    {
                        throw new CommandFailedException(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.DeleteSavedSearchAction.ErrorMessage.CannotDelete"));
                    }
                    final Object[] values = new Object[1];
                    values[0] = DisplayNameAttribute.getInstance().get(selectedNode);
                    // An administrator deleting another user's public search must confirm, with
                    // the search's display name as the single message argument.
                    int choice = responseHandler.fireLocalizedYesNoUserEvent(selectedNode, GuiLocalization.getInstance(), "DeleteSavedSearch.NotOwnerMessage", values, true);
                    // Any answer except YES vetoes the operation before the destroy runs.
                    if (choice != JOptionPane.YES_OPTION)
                        throw new SingleOperationVetoException();
                }
            }

            DestroyCommand cmd = DestroyCommand.create();
            cmd.setRemovePolicy(RemovePolicy.ALWAYS);

            // The parent is captured before the destroy call so the removal event can name it
            // afterwards.
            Node parentNode = selectedNode.getParent();
            // A new ResponseHandler is passed here, not the responseHandler argument used for the
            // confirmation above.
            cmd.executeDestroy(new ResponseHandler(), selectedNode);

            //update the model to force the tree and table node to be refreshed
            NodeEventModel.getInstance().fireNodesRemovedEvent(parentNode, Collections.singletonList(selectedNode));
        }

        protected boolean showDialog(Component c, Object obj) throws Exception
        {
            // Returns true unconditionally without showing anything.
            return true;
        }
    }
}
