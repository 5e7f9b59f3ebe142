/*
 * Defines a node action that destroys the selected nodes. It is enabled for selections the class
 * filter accepts as DeletedItemCommands nodes, and its executor runs a destroy command on each
 * node without showing any confirmation dialog.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class DestroyAction extends AbstractNodeAction {
    
    protected ActionEnableChecker createEnableChecker() {
        // Only nodes of the DeletedItemCommands type pass this filter, so the action applies to
        // items already in the deleted-items area.
        ClassNodeFilter filter = new ClassNodeFilter();
        filter.accept(DeletedItemCommands.class);
        return new NodeFilterEnableChecker(filter, true);
    }
    
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new DestroyActionExecutor(event);
    }

    protected static class DestroyActionExecutor extends AsynchronousExecutor {
        public DestroyActionExecutor(ActionEvent event) {
            super(event);
        }

        protected void performAction(Node node, ResponseHandler responseHandler)
                    throws CommandFailedException, OperationVetoException {
            // A new destroy command is created for every node, and it reports through the response
            // handler given for that node.
            DestroyCommand.create().executeDestroy(responseHandler, node);
        }
    
        /**
         * Returning true lets the executor go straight on to performAction for each node, with no
         * confirmation step.
         */
        public boolean showDialog(Component parent, Object preparedValue) {
            return true;
        }
    }
}
