/*
 * Offers a clip search on a folder, enabled only for plain folders in a connected project. The
 * enable checker combines three tests: the node is a FolderNode but not a history, virtual,
 * deleted-items or system folder; it is not a search node; and JXDKUtilities finds its project and
 * that project reports itself connected. Running the action opens a ClipSearchDialog for the first
 * working node from showDialog, which then returns false. performAction does no work.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.search.ClipSearchDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class ShowClipsAction extends AbstractNodeAction
{
    private static final String ICON_RESOURCE = "images/icon_show_shared_clips.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_show_shared_clips_large.png";
    
    public ShowClipsAction()
    {
        // Passes the small and large icon resource paths declared above to the base class.
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    }

    /**
     * The folder must belong to a connected project and must not be a search node, history, virtual,
     * deleted items or system folder node.
     */
    @Override
    protected ActionEnableChecker createEnableChecker()
    {
        // Accepts FolderNode and its subclasses, then rejects the four subtypes below even though
        // they are folders.
        ClassNodeFilter classFilter = new ClassNodeFilter(FolderNode.class);
        classFilter.reject(HistoryNode.class);
        classFilter.reject(VirtualNode.class);
        classFilter.reject(DeletedItemsFolderBaseNode.class);
        classFilter.reject(SystemFolderNode.class);

        // Treats a failed project lookup the same as a node with no project: both leave the action
        // disabled.
        NodeFilter connectedFilter = new NodeFilter()
        {
            public boolean accept(Node node)
            {
                ProjectNode project = null;
                try
                {
                    project = JXDKUtilities.getProjectNode(node);
                }
                catch (CommandFailedException ex)
                {
                    // Just leave project null.
                }
                
                if (project == null)
                {
                    return false;
                }
                
                return project.isConnected();
            }

            public Collection getKeys()
            {
                // Needs no prefetched properties, since it only walks up to the project node.
                return Prefetchable.NO_KEYS_NEEDED;
            }
        };
        
        // All three tests must accept the node for the action to be enabled.
        NodeFilter combinedFilter = Filters.and(connectedFilter, Filters.and(classFilter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER)));
        
        return new NodeFilterEnableChecker(combinedFilter, false);
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
    {
        return new ShowClipsActionExecutor(event);
    }

    private class ShowClipsActionExecutor extends AsynchronousExecutor
    {
        public ShowClipsActionExecutor(ActionEvent event)
        {
            super(event);
        }

        @Override
        protected void performAction(Node node, ResponseHandler responseHandler)
        {
            // We don't do anything here.
        }

        @Override
        protected boolean showDialog(Component parent, Object preparedValue) throws Exception
        {
            // The cast relies on the enable checker having admitted only FolderNode instances.
            ClipSearchDialog dialog = new ClipSearchDialog((FolderNode) getWorkingNodes().get(0));
            dialog.pack();
            dialog.setVisible(true);

            // Returns false once the dialog has been shown; the search runs in the dialog, and
            // performAction is empty.
            return false;
        }
    }
}
