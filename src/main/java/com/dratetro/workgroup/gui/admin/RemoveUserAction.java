/*
 * Adds a node action that removes a user and then sends a sync command to the server's child
 * nodes. The remove-user permission decides whether the action is enabled. The executor's
 * showDialog captures the model's server node without showing a dialog, and performAction, which
 * needs that captured node, sends the remove command followed by AvAdminUtil.syncWithCCS with the
 * same response handler.
 */
package com.dratetro.workgroup.gui.admin;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.PermissionEnableChecker;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.RemoveUserCommand;
import net.lorrerel.JXDK.security.RemoveUserPermission;

public class RemoveUserAction extends AbstractNodeAction
{
    public RemoveUserAction()
    {
        super(false);

        setName(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.RemoveUserAction.Name"));
        setIcon(AdminResources.getIcon("admin.ICON_DELETE_USER_OR_GROUP"));
    }

    protected ActionEnableChecker createEnableChecker()
    {
        return new PermissionEnableChecker(new RemoveUserPermission());
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
    {
        return new RemoveUserActionExecutor(event);
    }

    private class RemoveUserActionExecutor extends AsynchronousExecutor
    {
        private ServerNode serverNode;

        public RemoveUserActionExecutor(ActionEvent event)
        {
            super(event);
        }

        /**
         * Returns true so the action goes ahead; the server node stored here is the one
         * performAction later passes to the sync call.
         */
        protected boolean showDialog(Component parent, Object preparedValue) throws Exception
        {
            serverNode = AdministrationModel.getInstance().getServerNode();
            assert serverNode != null : "serverNode may not be null";
            return true;
        }

        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException
        {
            final RemoveUserCommand command = RemoveUserCommand.create();
            command.executeRemoveUser(responseHandler, node);
            // Runs only after the remove command returns; syncWithCCS logs its own command
            // failures rather than throwing them here.
            AvAdminUtil.syncWithCCS(serverNode, responseHandler);
        }
    }
}
