/*
 * Opens the reservation dialog for a selected folder. The enable checker lets the action run only
 * for version control folder nodes that are neither projects nor search nodes. The executor shows
 * the dialog for the first working node and returns the dialog's result. performAction is empty,
 * so all the work happens inside the dialog.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.dialog.AvReservationDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.jetbrains.annotations.NonNls;

/**
 * This action opens the reservation dialog for a specific FolderNode
 */
public class ContainerReservationAction extends AbstractNodeAction {

    private static final String ICON_RESOURCE =
        "images/icon_reservation.png";

    private static final String LARGE_ICON_RESOURCE =
        "images/icon_reservation_large.png";

    public ContainerReservationAction() {
        // Passes the small and large icon resources to the base action.
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    @NonNls
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.ContainerReservationAction.Title"; // NON-NLS
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent e) {
        return new ContainerReservationExecutor(e);
    }

    protected ActionEnableChecker createEnableChecker() {
        NodeFilter filter;

        // Accepts version control folder nodes and rejects project nodes among them.
        filter = new ClassNodeFilter(VersionControlFolderNode.class).reject(ProjectNode.class);
        // reject search nodes
        filter = Filters.and(filter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
        // The false argument is passed through to the base node filter checker unchanged.
        return new NodeFilterEnableChecker(filter, false);
    }

    private static class ContainerReservationExecutor extends AsynchronousExecutor {
        public ContainerReservationExecutor(ActionEvent e) {
            super(e);
        }

        @Override
        protected boolean showDialog(Component parent, Object preparedData) throws CommandFailedException {
            // Only the first working node is used, and the cast assumes it is a FolderNode.
            FolderNode folder = (FolderNode) getWorkingNodes().get(0);
            AvReservationDialog dialog = new AvReservationDialog(getParentFrame(), folder);
            DialogUtilities.setLocationRelativeTo(dialog, getParentFrame());
            // The dialog's return value decides whether the executor goes on.
            return dialog.showDialog();
        }

        /**
         * Does nothing on purpose, since the reservation is handled entirely by the dialog.
         */
        @Override
        public void performAction(Node avidNode, ResponseHandler responseHandler) {
        }
    }
}
