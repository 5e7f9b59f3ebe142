/*
 * Creates a link node that points at a file and places it in a target folder. The folder comes
 * either from a drag-and-drop with the link action, or from a tree dialog over the first node's
 * project. That dialog lets the user pick only folders where they hold create-link permission for
 * that file. The event visitor, showDialog and performAction share the parentNode and
 * transferAction fields, and showDialog must settle parentNode before performAction uses it. The
 * enable checker accepts version-controlled and asset files but not existing links.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.SelectTreeItemDialog;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.commands.CreateLinkCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.security.CreateLinkPermission;
import net.lorrerel.JXDK.security.NodePermission;
import net.lorrerel.common.Log;

/**
 * An action that creates a new Link Node in the selected parent directory.
 * 
 */
public class CreateLinkAction extends AbstractNodeAction {

    private static final String ICON_RESOURCE = "images/icon_create_shortcut.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_create_shortcut_large.png";
    
    /**
     * Construct a new CreateLinkAction
     */
    public CreateLinkAction() {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    /** @see AbstractNodeAction#createEnableChecker() */
    protected ActionEnableChecker createEnableChecker() {
        return new CreateLinkEnableChecker();
    }

    /** @see AbstractNodeAction#createAsynchronousExecutor(ActionEvent) */
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new CreateLinkExecutor(event);
    }

    /**
     * Helper class that creates a new link node in the specified parent node.
     */
    protected static class CreateLinkExecutor extends AsynchronousExecutor {

        /**
         * Target folder for the new link, set either by the drop visitor or by the selection
         * dialog.
         */
        private FolderNode parentNode;
        /**
         * Drop action of the triggering event, or ACTION_NONE for a plain action event.
         */
        private int transferAction = DnDConstants.ACTION_NONE;

        /**
         * Construct a new CreateLinkExecutor with the specified ActionEvent.
         */
        protected CreateLinkExecutor(ActionEvent event) {
            super(event);
            
            // add event visitor to differentiate between ActionEvent and NodeDropEvent
            ActionEventVisitor eventVisitor = new ActionEventVisitor() {
                protected void visitActionEvent(ActionEvent event) {
                    setTransferAction(DnDConstants.ACTION_NONE);
                }
                
                protected void visitNodeDropEvent(NodeDropEvent e) {
                    try {
                        Transferable content = e.getTransferable();
                        // A drop without a transferable leaves both fields untouched.
                        if (content == null) {
                            return;
                        }

                        // remember the drop action
                        setTransferAction(e.getDropAction());
                        // get target of drop operation
                        parentNode = (FolderNode)e.getTarget();
                    } catch (Exception ex) {
                        Log.write(ex);
                        ShowMessageDialogInvoker.handleException(getParentFrame(), ex);
                        setTransferAction(DnDConstants.ACTION_NONE);
                    }
                }
            };
            
            setEventVisitor(eventVisitor);
        }

        /**
         * @see AsynchronousExecutor#showDialog(Component, Object)
         */
        protected boolean showDialog(Component parent, Object preparedValue) throws CommandFailedException {
            // if parent node was aquired, important when using drag and drop
            if (getTransferAction() == DnDConstants.ACTION_LINK && parentNode != null) {
                return true;
            }
            
            // show FolderNode selection dialog
            parentNode = null;
            // The project and the permission both come from the first working node only, and that
            // node is treated as a FileNode.
            ProjectNode project = JXDKUtilities.getProjectNode(getWorkingNodes().get(0));
            NodeFilter filter = createFilter();
            final NodePermission permission =
                new CreateLinkPermission((FileNode)getWorkingNodes().get(0));
                
            // Folders are selectable only where the node's security manager grants create-link
            // permission for the source file. An empty key list means nothing is prefetched for
            // this check.
            final NodeFilter selectionFilter = new NodeFilter() {
                public boolean accept(Node node) throws CommandFailedException {
                    return node.getSecurityManager().check(node, permission);
                }
                
                public Collection getKeys() {
                    return Collections.EMPTY_LIST;
                }
            };
            
            String title = GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.actions.CreateLinkAction.Dialog.Title");
            
            SelectTreeItemDialog dialog = 
                new SelectTreeItemDialog(getParentFrame(), title, project, filter, null, selectionFilter, false);
            dialog.show();
            
            // Only a selected option of 1 takes the first selected node as target. Any other
            // result leaves parentNode null, so false is returned and the action stops.
            if (dialog.getSelectedOption() == 1) {
                parentNode = (FolderNode)dialog.getSelectedNodes().get(0);
            }
            
            return parentNode != null;
        }

        /** @see AsynchronousExecutor#performAction(Node, ResponseHandler) */
        protected void performAction(Node node, ResponseHandler responseHandler) 
            throws CommandFailedException, OperationVetoException 
        {
            // The link takes the source node's name and refers to that node; it is created inside
            // parentNode.
            CreateLinkCommand param = CreateLinkCommand.create(node.getName(), 
                                             (FileNode)node);
            param.execute(responseHandler, parentNode);
            
            // reset transfer action
            setTransferAction(DnDConstants.ACTION_NONE);
        }
        
        /**
         * Filter handed to the selection dialog: folder nodes, excluding system folders and
         * deleted-items folders.
         */
        private NodeFilter createFilter() {
            // accept only FolderNodes
            ClassNodeFilter filter = new ClassNodeFilter(FolderNode.class);
            
            // reject system and deleted items folders
            filter.reject(SystemFolderNode.class);
            filter.reject(DeletedItemsFolderBaseNode.class);
            
            return filter;
        }

        /**
         * Get the parent node.
         */
        protected final FolderNode getParentNode() {
            return parentNode;
        }
        
        /**
         * Get the drag and drop transfer action.
         */
        protected final int getTransferAction() {
            return transferAction;
        }
        
        /**
         * Set the drag and drop transfer action.
         */
        protected final void setTransferAction(int transferAction) {
            this.transferAction = transferAction;
        }
    }
    
    /**
     * Enable checker that handles link action.
     */
    protected static class CreateLinkEnableChecker extends SameProjectEnableChecker {        
        
        /**
         * Built lazily on first use, then cached for the life of the checker.
         */
        private NodeFilter filter;
        
        private NodeFilter getFilter() {
            // Link is enabled for files except for links
            if (filter == null) {
                ClassNodeFilter f = new ClassNodeFilter();
                f.accept(VersionControlFileNode.class);
                f.accept(AbstractAssetFileNode.class);
                f.reject(LinkNode.class);
                filter = f;
            }
            
            return filter;
        }
        
        /**
         * Returns true for any project, so no project is refused here.
         */
        protected boolean acceptProject(ProjectNode project) throws CommandFailedException {
            return true;
        }
        
        /** @see ActionEnableChecker#acceptNode(Node) */
        public boolean acceptNode(Node selNode) throws CommandFailedException {
            return getFilter().accept(selNode);
        }

        /** @see Prefetchable#getKeys() */
        public Collection getKeys() {
            return getFilter().getKeys();
        }
    }
}
