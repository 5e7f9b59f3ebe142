/*
 * Action that runs UpdateClipStatusCommand on each selected node inside an asynchronous executor
 * with transactions enabled, refreshing the children of folder nodes afterwards. It is enabled
 * only for selections that pass the static MIME-type filter, are not archive nodes, and are
 * DbNodes other than history, virtual or deleted-items folder nodes. The executor's showDialog
 * returns true without showing anything, so the work starts directly.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * <p>
 * This <code>UpdateStatusAction</code> updates the status of the selected
 * nodes.
 * </p>
 *
 */
public class UpdateStatusAction extends AbstractNodeAction {

    //~ Constructors -----------------------------------------------------------

    /**<p>
     * Create an <code>UpdateStatusAction</code>.
     * </p>
     */
    public UpdateStatusAction() {
        super(UpdateStatusAction.ICON_RESOURCE, UpdateStatusAction.LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    /**
     * @return name for resourceBundle
     */
    @Override
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.UpdateStatusAction.Name";
    }

    /**
     * @return mnemonic for resourceBundle
     */
    @Override
    protected String getMnemonicLocalizationKey() {
        return "com.dratetro.workgroup.actions.UpdateStatusAction.Mnemonic";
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
        // Accepts DbNode and its subclasses except the three rejected kinds.
        final ClassNodeFilter nodeFilter = new ClassNodeFilter(DbNode.class);
        nodeFilter.reject(HistoryNode.class);
        nodeFilter.reject(VirtualNode.class);
        nodeFilter.reject(DeletedItemsFolderBaseNode.class);

        // A node must pass the MIME-type filter, the archive exclusion and this class filter
        // together.
        final NodeFilter noArchiveFilter = Filters.and(getFilter(), nodeFilter);

        return new NodeFilterEnableChecker(noArchiveFilter, true);
    }

    /**
     * Joins the shared MIME-type filter with the negated archive filter; for example, a node that
     * AvUtil reports as an archive node is accepted by ArchiveProjectNodeFilter and therefore
     * rejected here.
     */
    protected NodeFilter getFilter() {
        return Filters.and(filter, Filters.not(new ArchiveProjectNodeFilter()));
    }

    /**
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createAsynchronousExecutor(java.awt.event.ActionEvent)
     */
    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent event) {
        // A new executor is created for each triggering event.
        return new UpdateStatusActionExecutor(event);
    }

    //~ Inner Classes ----------------------------------------------------------

    private static class UpdateStatusActionExecutor extends AsynchronousExecutor {
        public UpdateStatusActionExecutor(final ActionEvent event) {
            super(event);
            // Transactions are enabled for the whole run.
            this.setTransactionsEnabled(true);
        }

        /**
         *
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#showDialog(java.awt.Component, java.lang.Object)
         */
        @Override
        protected boolean showDialog(final Component parent, final Object preparedValue)
        throws CommandFailedException {
            // Returns true without showing a dialog, so the run goes ahead without a prompt.
            return true;
        }

        /**
         * @throws OperationVetoException
         *
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#performAction(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler)
         */
        @Override
        public void performAction(final Node node, final ResponseHandler responseHandler)
                throws CommandFailedException, OperationVetoException {
            // The cast relies on the enable checker having let only DbNodes through.
            Log.writeDebug("Updating node=" + ((DbNode) node).getDbPath());
            final UpdateClipStatusCommand command = UpdateClipStatusCommand.create();
            command.execute(responseHandler, node);
            // After a folder's status is updated, its children are updated as well.
            if (node instanceof FolderNode) {
                node.children().update();
            }
        }
    }

    //~ Static fields/initializers ---------------------------------------------

    /** Resource path of the menu icon of this action */
    private static final String ICON_RESOURCE = "images/icon_update_status.png";

    /** Resource path of the toolbar icon of this action */
    private static final String LARGE_ICON_RESOURCE = "images/icon_update_status_large.png";

    /** Filter for selection */
    protected static AvClipNodeFilter filter = new AvClipNodeFilter(false);

    static {
        // The filter is a shared, mutable static used by every instance and any subclass; FILEMOB
        // is rejected and each of the listed types is accepted.
        filter.reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_CATALOG);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET);
        filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN);
    }

    /**
     * Accepts a node only when it is non-null and AvUtil treats it as an archive node; its single
     * key is IS_ARCHIVE_MANAGER_DIRECT.
     */
    protected static class ArchiveProjectNodeFilter implements NodeFilter {

        @Override
        public final boolean accept(final Node node) throws CommandFailedException {
            // A null node gives false, so it is never counted as an archive node.
            return (node != null) && AvUtil.isArchiveNode(node);
        }

        @Override
        public Collection<PropertyKey> getKeys() {
            final ArrayList<PropertyKey> keys = new ArrayList<PropertyKey>(1);
            keys.add(AvPropertyKeys.IS_ARCHIVE_MANAGER_DIRECT);
            return keys;
        }
    }
}
