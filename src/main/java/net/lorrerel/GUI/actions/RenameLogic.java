/*
 * Performs a rename only when the requested name is non-null and differs from the node's current
 * display name, issuing a RenameCommand through the given response handler; getOldName supplies
 * the dialog's starting text from the node's name.
 */
package net.lorrerel.GUI.actions;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.RenameCommand;

public class RenameLogic {
    
    public void actualRename(Node node, String newName, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        if (checkName(node, newName)) {
            RenameCommand.create(newName).executeRename(responseHandler,  node);
        }
    }
    
    /**
     * Reads getName, while checkName compares against the display-name attribute; the two values
     * come from different sources.
     */
    public String getOldName(DbNode node) throws CommandFailedException {
        return node.getName();
    }
    
    protected boolean checkName(Node node, String newName) throws CommandFailedException {
        if (newName == null) {
            return false;
        }
        
        String oldName = DisplayNameAttribute.getInstance().get(node);
        // The comparison is exact and case-sensitive: "Doc" to "doc" counts as a change, while
        // "doc" to "doc" is skipped without any command.
        if (!oldName.equals(newName)) {
            return true;
        }
        
        return false;
    }
    
}
