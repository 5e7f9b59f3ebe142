/*
 * Places the selected nodes on the system clipboard as a move-type transferable, so a later paste
 * moves them. CutEnableChecker judges the selection as a whole, and its first node fixes the mode.
 * In system mode every node must be a system file or folder node. Otherwise every node must
 * implement BasicVersionControlCommands and must not be a project, a referenced asset or hidden.
 * Separately, acceptNode rejects saved-search nodes.
 */
package net.lorrerel.GUI.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * An action that places the selected nodes into the clipboard to be moved
 * on paste.
 * 
 */
public class CutAction extends AbstractNodeSelectionAction {

    public CutAction() {
        super("images/icon_cut_action.png", -1);
        KeyStroke acceleratorKey = 
            (KeyStroke)UIManager.get("CutAction.acceleratorKey");
        
        if (acceleratorKey != null) {
            setAcceleratorKey(acceleratorKey);
        }
    }

    /** @see AbstractNodeSelectionAction#createEnableChecker() */
    protected ActionEnableChecker createEnableChecker() {
        return new CutEnableChecker();
    }

    /** @see AbstractNodeSelectionAction#actionPerformed(ActionEvent) */
    public void actionPerformed(ActionEvent actionEvent) {
        // Same flow as copying, except the transferable is tagged ACTION_MOVE.
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            List nodeList = getSelectedNodes();
            ClipboardTransferable transferable =
                DefaultNodeTransferableFactory.getInstance().createTransferable(nodeList,
                                                                               DnDConstants.ACTION_MOVE);
            
            clipboard.setContents(transferable, transferable);
        }
        catch (CommandFailedException ex) {
            // Errors come only from reading the selection or building the transferable, so the
            // clipboard is unchanged and the error is shown.
            ShowMessageDialogInvoker.handleException(getParentFrame(actionEvent), ex);
        }
    }
    
    /**
     * Enable checker that only enables cut action if all selected nodes are
     * system file or folder nodes, or if all are instances of
     * {@link BasicVersionControlCommands} that are not project, referenced
     * asset or hidden nodes.
     */
    protected static class CutEnableChecker implements ActionEnableChecker {
        
        /**
         * Rejects search nodes; built once and shared by all instances.
         */
        private static final NodeFilter NO_SAVED_SEARCHES;
        
        static {
            NO_SAVED_SEARCHES = Filters.not(SearchUtilities.SEARCH_NODE_FILTER);
        }
        
        /**
         * An empty list returns false. The first failing node stops the loop with false. For
         * example, [system file, system folder] returns true, while a list starting with a project
         * node returns false at once.
         */
        public boolean isActionEnabledFor(final List nodeList) throws CommandFailedException {
            // Set when the first node is a system node; every later node must then be a system
            // node too.
            boolean acceptOnlySystemNodes = false;
            boolean enable = true;
            boolean isFirst = true;
            
            if (nodeList.isEmpty()) {
                enable = false;
            }
            
            for (final Iterator i = nodeList.iterator(); i.hasNext();) {
                
                final Node selectedNode = (Node) i.next();
                boolean comparisonResult;
                
                // The first node decides the mode: a system node enables system mode, and a node
                // without version-control commands disables the action.
                if (isFirst) {
                    
                    if (selectedNode instanceof SystemFileNode   ||
                        selectedNode instanceof SystemFolderNode    ) {
                        
                        acceptOnlySystemNodes = true;
                    }
                    else if (!(selectedNode instanceof BasicVersionControlCommands)) {
                        
                        enable = false;
                        break;
                    }
                    else {
                        
                        // Project, referenced-asset and hidden nodes can never be cut, whether
                        // they come first or later in the selection.
                        if (selectedNode instanceof ProjectNode ||
                            selectedNode instanceof ReferencedAssetNode || 
                            ((DbNode)selectedNode).isHidden()) {
                            
                            enable = false;
                            break;
                        }
                    }
                }
                else if (acceptOnlySystemNodes) {
                    
                    comparisonResult = 
                        selectedNode instanceof SystemFolderNode ||
                        selectedNode instanceof SystemFileNode;
                    
                    if (!comparisonResult) {
                        
                        enable = false;
                        break;
                    }
                }
                else if (!(selectedNode instanceof BasicVersionControlCommands)) {
                     
                    enable = false;
                    break;
                }
                else if (selectedNode instanceof ProjectNode || 
                         selectedNode instanceof ReferencedAssetNode ||
                         ((DbNode)selectedNode).isHidden()) {
                    
                    enable = false;
                    break;
                }
                
                // Cleared only after the first node passes, so every later node is checked against
                // the mode it chose.
                isFirst = false;
            }
            
            return enable;
        }
        
        public boolean isHandleUpdateEvents() {
            return false;
        }
        
        /** @see ActionEnableChecker#acceptNode(Node) */
        public boolean acceptNode(Node node) throws CommandFailedException {
            // Per-node acceptance only excludes saved-search nodes; all other rules are applied in
            // isActionEnabledFor.
            return NO_SAVED_SEARCHES.accept(node);
        }


        /** @see Prefetchable#getKeys() */
        public Collection getKeys() {
            return NO_SAVED_SEARCHES.getKeys();
        }
    }

}
