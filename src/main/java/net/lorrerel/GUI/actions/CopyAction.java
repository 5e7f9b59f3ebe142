/*
 * Copies the selected nodes to the system clipboard as a copy-type transferable. When an alternate
 * handler is set, the event is forwarded to it instead and the clipboard is left alone. The enable
 * checker accepts version-controlled files and folders and asset files. It rejects projects,
 * saved-search nodes and rendered-effect nodes.
 */
package net.lorrerel.GUI.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * An action that copies the selected nodes into the system clipboard,
 * unless an alternate copy handler is set.
 * 
 */
public class CopyAction extends AbstractNodeSelectionAction {

    /**
     * Null by default; once set, it replaces clipboard copying entirely.
     */
    private AbstractGUIAction alternateAction;
    
    public CopyAction() {
        super("images/icon_copy_action.png", -1);
        KeyStroke acceleratorKey = 
            (KeyStroke)UIManager.get("CopyAction.acceleratorKey");
        
        if (acceleratorKey != null) {
            setAcceleratorKey(acceleratorKey);
        }
    }
    
    /**
     * Sets an alternative action handler to be used instead of copying to the
     * system clipboard.
     * 
     * @param alternateAction the alternative action to be invoked when this action is fired.
     */
    public void setAlternateCopyHandler(AbstractGUIAction alternateAction) {
        this.alternateAction = alternateAction;
    }

    /** @see AbstractNodeSelectionAction#createEnableChecker() */
    protected ActionEnableChecker createEnableChecker() {
        // Accepts version-controlled file and folder nodes and asset file nodes. ProjectNode is
        // rejected even when a project also matches one of the accepted classes.
        NodeFilter classFilter = new ClassNodeFilter(VersionControlFileNode.class)
                                     .accept(AbstractAssetFileNode.class)
                                     .accept(VersionControlFolderNode.class)
                                     .reject(ProjectNode.class);
        MimeTypeNodeFilter renderedEffectFilter = new MimeTypeNodeFilter();
        renderedEffectFilter.accept(InterplayMimeType.RENDEREDEFFECT);
        
        // A node passes only if it matches the class filter, is not a search node, and is not of
        // the rendered-effect MIME type. For example, an asset file node of type RENDEREDEFFECT is
        // refused.
        NodeFilter filter = Filters.and(Filters.and(classFilter, 
                                                   Filters.not(SearchUtilities.SEARCH_NODE_FILTER)),
                                        Filters.not(renderedEffectFilter));
        
        return new NodeFilterEnableChecker(filter, true, true);
    }
    
    /** @see AbstractNodeSelectionAction#actionPerformed(ActionEvent) */
    public void actionPerformed(ActionEvent actionEvent) {
        if (alternateAction != null) {
            alternateAction.actionPerformed(actionEvent);
            return;
        }
        
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            List<Node> nodeList = getSelectedNodes();            
            ClipboardTransferable transferable =
                  DefaultNodeTransferableFactory.getInstance().createTransferable(nodeList,
                                                                                 DnDConstants.ACTION_COPY);
            // The transferable is also registered as clipboard owner, so it is notified when other
            // contents replace it.
            clipboard.setContents(transferable, transferable);
        }
        catch (CommandFailedException ex) {
            // Only reading the selection or building the transferable can throw here, so on
            // failure the clipboard is unchanged and the error is shown over the parent frame.
            ShowMessageDialogInvoker.handleException(getParentFrame(actionEvent), ex);
        }
    }
}
