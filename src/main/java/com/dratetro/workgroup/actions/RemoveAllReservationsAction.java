/*
 * Defines an action that asks the user to confirm and then removes the reservations on each
 * selected version-control folder. It is enabled only for folders that are not projects and not
 * search nodes, and only when the user's effective permissions include OVERRIDE_RESERVATION. The
 * checker adds the permission attribute's keys to its own, so the permissions are among the
 * properties it reports needing. The executor shows a localized Yes/No dialog and runs
 * RemoveContainerReservationCommand on each node only if Yes is chosen.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.RemoveContainerReservationCommand;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.jetbrains.annotations.NonNls;

public class RemoveAllReservationsAction extends AbstractNodeAction {

    public RemoveAllReservationsAction() {
        setShowsDialog(true);
    }

    @Override
    @NonNls
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.RemoveAllReservationsAction.Title";
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        // Search nodes are excluded.
        NodeFilter filter = Filters.not(SearchUtilities.SEARCH_NODE_FILTER);

        // ProjectNode is rejected even when it is a VersionControlFolderNode.
        NodeFilter classFilter = new ClassNodeFilter(VersionControlFolderNode.class).reject(ProjectNode.class);
        return new NodeFilterEnableChecker(Filters.and(classFilter, filter), true) {

            @Override
            public boolean acceptNode(Node node) throws CommandFailedException {
                // The permission lookup runs only after the class and search filters pass, and a
                // node that fails them is rejected without reading its permissions.
                if (super.acceptNode(node)) {
                    // A node lacking OVERRIDE_RESERVATION in its effective permissions disables
                    // the action, even when it is the right kind of folder.
                    Collection<Permission> permissions = EffectivePermissionsAttribute.getInstance().get(node);
                    if (permissions.contains(Permission.OVERRIDE_RESERVATION)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Collection<PropertyKey> getKeys() {
                // The list is copied so the base keys are not changed when the permission keys are
                // added.
                ArrayList keys = new ArrayList(super.getKeys());
                keys.addAll(EffectivePermissionsAttribute.getInstance().getKeys());
                return keys;
            }
        };
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new RemoveAllReservationsExecutor(event);
    }

    private class RemoveAllReservationsExecutor extends AsynchronousExecutor {

        public RemoveAllReservationsExecutor(ActionEvent event) {
            super(event);
        }

        /**
         * Index 0 is Yes and index 1 is No, and showDialog relies on this order.
         */
        private String[] getYesNoOptions() {
            return new String[]{
                        GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.YesButtonText"),
                        GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.NoButtonText")
                    };
        }

        @Override
        protected boolean showDialog(Component component, Object preparedValue) throws Exception {
            Object[] options = getYesNoOptions();
            String msg = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.RemoveAllReservationsAction.MessageDialog");
            // options[1] makes No the default button, so pressing Enter right away does not remove
            // anything.
            int result = JOptionPane.showOptionDialog(getParentFrame(),
                    msg,
                    RemoveAllReservationsAction.this.getName(),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    RemoveAllReservationsAction.this.getLargeIcon(),
                    options,
                    options[1]);
            // With custom options the dialog returns the index of the button chosen. Yes gives 0,
            // which equals YES_OPTION, so only Yes returns true, while No gives 1 and closing the
            // window gives -1.
            return result == JOptionPane.YES_OPTION;
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // Each node gets a fresh command built with true.
            RemoveContainerReservationCommand cmd = RemoveContainerReservationCommand.create(true);
            cmd.executeRemoveContainerReservation(responseHandler, node);
        }
    }
}
