/*
 * Defines an action that runs a cleanup-references command on each selected folder node. The
 * enable check requires the node to pass ReferenceClipsFilter and to be a DbNode that is neither a
 * history, virtual nor deleted-items folder node. The work goes through an asynchronous executor
 * whose confirmation step always agrees, so performAction runs for each node straight away. For
 * each node it makes a new CleanupReferencesCommand and passes it the response handler.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.CleanupReferencesCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

import org.jetbrains.annotations.NonNls;

public class RefreshReferenceClipsAction extends AbstractNodeAction {

    private static final String ICON_RESOURCE = "images/icon_refresh_reference_clips.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_refresh_reference_clips_large.png";

    /**
     * The -1 is passed unchanged to the base action next to the two icon paths.
     */
    public RefreshReferenceClipsAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    @Override
    @NonNls
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.RefreshReferenceClipsAction.Title";
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        // The mime-type check and the class check are joined with and, so a node must pass both.
        ReferenceClipsFilter filter = new ReferenceClipsFilter();

        // Starts from DbNode and then rejects three subtypes. A HistoryNode is rejected even
        // though it is a DbNode.
        ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
        classFilter.reject(HistoryNode.class);
        classFilter.reject(VirtualNode.class);
        classFilter.reject(DeletedItemsFolderBaseNode.class);

        NodeFilter actionFilter = Filters.and(filter, classFilter);

        return new NodeFilterEnableChecker(actionFilter, false);
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new RefreshReferenceClipsActionExecutor(event);
    }

    private class RefreshReferenceClipsActionExecutor extends AsynchronousExecutor {

        public RefreshReferenceClipsActionExecutor(ActionEvent event) {
            super(event);
        }

        /**
         * Shows nothing and returns true, so no prompt stops the action even though
         * setShowsDialog(true) is set.
         */
        protected boolean showDialog(Component parent, Object preparedValue) throws CommandFailedException {
            return true;
        }

        public void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            // A new command is made for each node rather than shared.
            CleanupReferencesCommand cmd = CleanupReferencesCommand.create(true);
            cmd.execute(responseHandler, node);
        }
    }

    /**
     * Accepts a node only if it passes the folder mime-type check of the base filter and its
     * direct mime-type property is also the folder type.
     */
    public static class ReferenceClipsFilter extends MimeTypeNodeFilter {

        public ReferenceClipsFilter() {
            //accept only folders
            accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        }

        @Override
        public boolean accept(Node node) throws CommandFailedException {
            // Exits early when the base filter rejects the node, so the property read is skipped.
            if (!super.accept(node)) {
                return false;
            }

            // An absent direct mime type becomes "", which never equals the folder type, so such
            // nodes are rejected without a null check.
            String mineType = node.properties().getString(PropertyKey.MIMETYPE_DIRECT, "");

            //check mime type is folder
            return mineType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        }
    }
}
