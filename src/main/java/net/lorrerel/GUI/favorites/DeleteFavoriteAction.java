/*
 * Deletes favorites, checking each node's permission before destroying the object behind it. Each
 * run creates a DeleteFavoriteExecutor. Its performAction casts the node, calls checkPermission,
 * and then issues a DestroyCommand on getFavorite(). A favorite that is not public, or one the
 * current user created, goes straight through. An admin deleting another user's public favorite
 * must confirm first. Anyone else gets a CommandFailedException.
 */
package net.lorrerel.GUI.favorites;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.command.appdata.AppDataUtil;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class DeleteFavoriteAction extends AbstractNodeAction {

    public DeleteFavoriteAction(NodeSelectionModel selectionModel) {
        super(selectionModel);
    }

    protected ActionEnableChecker createEnableChecker() {
        // Enablement comes from a FavoriteNode class filter, and performAction's unchecked cast
        // relies on it.
        return new NodeFilterEnableChecker(new ClassNodeFilter(FavoriteNode.class), true);
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new DeleteFavoriteExecutor(event);
    }

    private class DeleteFavoriteExecutor extends AsynchronousExecutor {
        public DeleteFavoriteExecutor(ActionEvent event) {
            super(event);
        }

        /**
         * Checks the possibility of performing a selected action.
         *
         * @param favoriteNode  Node for the check
         * @return              Returns TRUE if user can delete the Favorite
         */
        private boolean checkPermission(FavoriteNode favoriteNode, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // A null node gives false, so performAction returns quietly without destroying
            // anything.
            if (favoriteNode == null) {
                return false;
            }

            // A private favorite, or a public one the current user created, needs no confirmation.
            if (!favoriteNode.isPublicResource() || AppDataUtil.isCreatedByCurrentUser(favoriteNode.getFavorite())) {
                return true;
            }

            // Current user is not owner of the selected Favorite

            if (!JXDKUtilities.isCurrentUserAdmin(favoriteNode)) {
                // The user is neither the owner of this public favorite nor an admin, so the
                // deletion fails with a localized permission-denied message.
                throw CommandFailedException.format(GuiLocalization.getInstance(), "net.lorrerel.GUI.favorites.DeleteFavoriteAction.PermissionDenied");
            }


            // Current user is an administrator

            Object[] options = { DisplayNameAttribute.getInstance().get(favoriteNode) };

            // The favorite's display name is passed as the message option. Any answer other than
            // Yes throws SingleOperationVetoException, which vetoes this node's deletion.
            int retVal = responseHandler.fireLocalizedYesNoUserEvent(favoriteNode, GuiLocalization.getInstance(), "DeleteFavorite.NotOwnerMessage", options, true);
            if (retVal != JOptionPane.YES_OPTION) {
                throw new SingleOperationVetoException();
            }

            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            FavoriteNode favoriteNode = (FavoriteNode)node;

            if (!checkPermission(favoriteNode, responseHandler)) {
                return;
            }

            DestroyCommand destroyCommand = DestroyCommand.create();
            // The remove policy must be set on the command before executeDestroy runs.
            destroyCommand.setRemovePolicy(RemovePolicy.ALWAYS);
            // The destroy targets the node from getFavorite(), not the FavoriteNode itself.
            destroyCommand.executeDestroy(responseHandler, favoriteNode.getFavorite());
        }

        /**
         * Returns true without showing any dialog, so the action proceeds. Confirmation, when
         * needed, comes later from checkPermission.
         */
        protected boolean showDialog(Component parentComponent, Object preparationResult) throws Exception {
            return true;
        }
    }

}
