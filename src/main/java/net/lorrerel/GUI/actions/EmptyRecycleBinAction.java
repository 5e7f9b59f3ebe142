/*
 * Empties the recycle bin by reusing the destroy behaviour on a different selection. It is enabled
 * for deleted-items folder nodes and rejects individual deleted items. The executor inherits
 * destroy-per-node and the dialog-free confirmation unchanged. The action's name is built on each
 * request from a localized pattern filled with the names of the selected nodes.
 */
package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 * Empties the recycle bin.
 */
public class EmptyRecycleBinAction extends DestroyAction {

    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.DestroyAction#createEnableChecker()
     */
    protected ActionEnableChecker createEnableChecker() {
        ClassNodeFilter filter = new ClassNodeFilter();
        filter.accept(DeletedItemsFolderBaseNode.class);
        // Rejecting DeletedItemCommands keeps this action off single recycled entries, which
        // DestroyAction covers, and leaves only the folder nodes.
        filter.reject(DeletedItemCommands.class);
        return new NodeFilterEnableChecker(filter, true);
    }
    
    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractNodeAction#createAsynchronousExecutor(java.awt.event.ActionEvent)
     */
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new EmptyRecycleBinActionExecutor(event);
    }
    
    private static class EmptyRecycleBinActionExecutor extends DestroyAction.DestroyActionExecutor {

        public EmptyRecycleBinActionExecutor(ActionEvent event) {
            super(event);
        }
        
    }
    
    /* (non-Javadoc)
     * @see javax.swing.Action#getValue(java.lang.String)
     */
    public Object getValue(String key) {
        // Only NAME is computed dynamically. Every other key, and NAME when there is no selection
        // list, is answered by the superclass.
        if (key.equals(NAME)) {
            List nodes = getSelectedNodes();
            if (nodes != null) {
                // The default name stays the pattern for an empty list. One node switches to the
                // ".one" key and several to ".multiple". For example, two nodes named A and B give
                // args {"A","B"}, which fill {0} and {1} of the ".multiple" pattern.
                String pattern = (String) super.getValue(NAME);
                if (nodes.size() == 1) {
                    pattern = GuiLocalization.getInstance().getString(
                        getNameLocalizationKey() + ".one");
                }
                else if (nodes.size() > 1) {
                    pattern = GuiLocalization.getInstance().getString(
                        getNameLocalizationKey() + ".multiple");                    
                }
                
                // Fill in names of selected nodes.
                Object[] args = new Object[nodes.size()];
                // The counter advances together with the iterator, so args[n] always matches the
                // n-th selected node.
                int n = 0;
                for (Iterator i = nodes.iterator(); i.hasNext(); n++) {
                    Node node = (Node) i.next();
                    try {
                        // A failed name lookup leaves an empty string in that slot, so the later
                        // placeholders keep their positions.
                        args[n] = node.getName();
                    }
                    catch (CommandFailedException e) {
                        // Name could not be retrieved.
                        args[n] = "";
                    }
                }
                return MessageFormat.format(pattern, args);
            }
        }
        return super.getValue(key);
    }

}
