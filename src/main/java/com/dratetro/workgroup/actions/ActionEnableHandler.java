/*
 * Narrows when standard GUI actions are enabled by attaching extra node filters to the action
 * instances obtained from the ActionManager factory. apply() is the entry point. It builds filters
 * based on node class and MIME type and passes each one through setAdditionalNodeFilter. That
 * method AND-combines the new filter with any filter the action already carries, so earlier
 * restrictions stay in force. Actions that are not node-selection actions are only logged at debug
 * level. The nested filter classes decide per node from its type and its MIME type attribute.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Collection;

import javax.swing.Action;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CheckInAction;
import net.lorrerel.GUI.actions.CheckOutAction;
import net.lorrerel.GUI.actions.DeleteAction;
import net.lorrerel.GUI.actions.GetLatestAction;
import net.lorrerel.GUI.actions.GetSetPropertyAction;
import net.lorrerel.GUI.actions.SetColorAction;
import net.lorrerel.GUI.actions.ShowDifferencesAction;
import net.lorrerel.GUI.actions.UndoCheckOutAction;
import net.lorrerel.GUI.model.filters.AdminFilter;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Holds no state; every effect of apply() lands on the action instances returned by the factory.
 */
public final class ActionEnableHandler {

    // prevent instantiation
    private ActionEnableHandler() {
    }

    /**
     * Starts from every Node and subtracts folders, asset files and links, so only the remaining
     * node kinds pass; used for CreateLink and ShowDifferences.
     */
    private static ClassNodeFilter createOperationFilter() {
        final ClassNodeFilter basicOperationFilter = new ClassNodeFilter(Node.class);
        // folders
        basicOperationFilter.reject(FolderNode.class);
        // asset file nodes (no/non-avid sequences)
        basicOperationFilter.reject(AbstractAssetFileNode.class);
        // link nodes (aliases for asset file nodes)
        basicOperationFilter.reject(LinkNode.class);
        return basicOperationFilter;
    }

    /**
     * Unlike the operation filter, folders pass here but project nodes do not; shared by check-in
     * and check-out, and OR-ed with the sequence filter for undo check-out.
     */
    private static ClassNodeFilter createNonAvidAssetOperationFilter() {
        final ClassNodeFilter basicOperationFilter = new ClassNodeFilter(Node.class);
        // asset file nodes (no/non-avid sequences)
        basicOperationFilter.reject(AbstractAssetFileNode.class);
        // link nodes (aliases for asset file nodes)
        basicOperationFilter.reject(LinkNode.class);
        // project nodes
        basicOperationFilter.reject(ProjectNode.class);
        return basicOperationFilter;
    }

    /**
     * Applies actions with additional node filters to NodeSelectionAction instances
     */
    public static void apply() {
        // Filters are AND-combined with any existing one, so calling apply() a second time nests
        // another copy of each filter rather than replacing it.
        final Class[] basicOperationActions = new Class[] { net.lorrerel.GUI.actions.CreateLinkAction.class, ShowDifferencesAction.class };
        final ClassNodeFilter basicOperationFilter = createOperationFilter();
        setAdditionalNodeFilter(basicOperationActions, basicOperationFilter);

        final ClassNodeFilter nonAvidAssetOperationFilter = createNonAvidAssetOperationFilter();
        setAdditionalNodeFilter(new Class[] { CheckOutAction.class, CheckInAction.class },
            nonAvidAssetOperationFilter);

        // enable for sequences
        final MimeTypeNodeFilter sequenceFilter = new MimeTypeNodeFilter();
        // A node with the sequence MIME type enables undo check-out even when it is an asset file
        // or link that the non-Avid filter rejects: such a sequence asset file fails the class
        // filter but passes the OR.
        sequenceFilter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
        setAdditionalNodeFilter(new Class[] { UndoCheckOutAction.class },
            Filters.or(sequenceFilter, nonAvidAssetOperationFilter));

        // allow getting administration attributes for admin users only
        final Class[] baseAdminActionClasses = { GetSetPropertyAction.class, SetColorAction.class };
        setAdditionalNodeFilter(baseAdminActionClasses, new AdminFilter(true));

        // GetLatest is looked up directly and passed to the single-action overload; if the factory
        // returns null, that overload throws NullPointerException.
        setAdditionalNodeFilter(ActionManager.getActionFactory().getAction(
            GetLatestAction.class), new GetLatestActionFilter());

        disableModifyActionsForSpecialFolders();
    }

    private static void disableModifyActionsForSpecialFolders() {
        final Class[] actions = { DeleteAction.class, net.lorrerel.GUI.actions.RenameAction.class };
        // Delete and Rename stay enabled for every node except version control folders whose MIME
        // type is not the folder type.
        final NodeFilter filter = new SpecialFolderNodeFilter();
        setAdditionalNodeFilter(actions, filter);
    }
    
    private static void setAdditionalNodeFilter(Class[] actions, NodeFilter filter) {
        for (int i = 0; i < actions.length; i++) {
            // Resolves each class through the action factory; a null result is rejected by the
            // overload below with a NullPointerException.
            final AbstractGUIAction baseAction = ActionManager.getActionFactory().getAction(actions[i]);
            ActionEnableHandler.setAdditionalNodeFilter(baseAction, filter);
        }        
    }
    
    private static void setAdditionalNodeFilter(Action action, NodeFilter filter) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        // Only node-selection actions carry node filters; any other action is left unchanged and
        // just logged.
        if (action instanceof AbstractNodeSelectionAction) {
            NodeFilter newFilter = filter;
            final AbstractNodeSelectionAction selAction = (AbstractNodeSelectionAction)action;
            // check if an additional filter has already been set
            final NodeFilter defaultFilter = selAction.getAdditionalNodeFilter();
            // Combining with AND keeps filters from earlier calls in force: a node must pass both.
            // For example, an action given filter A and then filter B ends with and(A, B).
            if (defaultFilter != null) {
                // combine old filter with new one
                newFilter = Filters.and(defaultFilter, filter);
            }
            selAction.setAdditionalNodeFilter(newFilter);
        }
        else {
            Log.writeDebug("[com.dratetro.workgroup.actions.ActionEnableHandler] " + 
                "Cannot not set additional node filter because action " + action.getValue(Action.NAME) + 
                " (" + action.getClass() + ") is not a AbstractNodeSelectionAction");
        }
    }

    /**
     * Rejects asset file nodes outright and accepts a link only if its MIME type is not among the
     * Avid types; all other nodes pass.
     */
    private static final class GetLatestActionFilter implements NodeFilter {
        public GetLatestActionFilter() {
            // intentionally blank
        }

        public boolean accept(Node node) throws CommandFailedException {
            if (node instanceof AbstractAssetFileNode) {
               return false;
            }
            else if (node instanceof LinkNode) {
                final String mimeType = MimeTypeAttribute.getInstance().get(node, null);
                return !InterplayUtil.getAllAvidTypes().contains(mimeType);
            }
            return true;
        }

        /**
         * Reports the keys of the MIME type attribute, which is the attribute accept reads for
         * links.
         */
        public Collection getKeys() {
            return MimeTypeAttribute.getInstance().getKeys();
        }
    };

    private static final class HistoryActionFilter implements NodeFilter {
        public HistoryActionFilter() {
            // intentionally blank
        }

        public boolean accept(Node node) throws CommandFailedException {
            if (node instanceof AbstractAssetFileNode ||node instanceof LinkNode){
                final String mimeType = MimeTypeAttribute.getInstance().get(node, null);
                if (mimeType != null) {
                    return mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
                }
                return false;
            }
            return true;
        }

        public Collection getKeys() {
            return MimeTypeAttribute.getInstance().getKeys();
        }
    }

    /**
     * Blocks version control folders whose MIME type differs from the folder type; other nodes
     * pass.
     */
    private static final class SpecialFolderNodeFilter implements NodeFilter {

        public boolean accept(Node node) throws CommandFailedException {
            if (node instanceof VersionControlFolderNode) {
                // Calling equals on the constant means a folder with a null MIME type yields
                // false, so it is blocked, instead of causing an exception.
                return AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER.equals(MimeTypeAttribute.getInstance().get(node));
            }
            return true;
        }

        public Collection getKeys() {
            return MimeTypeAttribute.getInstance().getKeys();
        }
    }
}
