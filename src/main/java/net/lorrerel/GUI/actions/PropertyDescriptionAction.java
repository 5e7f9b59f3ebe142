/*
 * Writes text from a cell editor into the "Comment" property of nodes. The executor's visitor
 * stores the trimmed editor value from a NodeCellEditEvent, showDialog continues only if such a
 * value arrived, and performAction sets the value on the node and flushes all keys of that
 * property recursively. The enable checker accepts DbNode and rejects deleted-items folders,
 * deleted-item commands and projects.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.events.NodeCellEditEvent;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 * An action which sets the comment property of the selected nodes to the value
 * typed in by the user in a cell editor.
 */
public class PropertyDescriptionAction extends AbstractNodeAction {

    public PropertyDescriptionAction() {
        setShowsDialog(true);
    }



    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new PropertyDescriptionActionExecutor(event);
    }



    /**
     * The rejections narrow the DbNode acceptance, and the true flag is passed along to the
     * NodeFilterEnableChecker.
     */
    protected ActionEnableChecker createEnableChecker() {
        ClassNodeFilter filter = new ClassNodeFilter();
        filter.accept(DbNode.class);
        filter.reject(DeletedItemsFolderBaseNode.class);
        filter.reject(DeletedItemCommands.class);
        filter.reject(ProjectNode.class);

        return new NodeFilterEnableChecker( filter, true );
    }
    
    
    private class PropertyDescriptionActionExecutor extends AsynchronousExecutor {

        /**
         * This stays null unless a cell-edit event is visited, so any other event ends the run in
         * showDialog.
         */
        private String comment = null;


        public PropertyDescriptionActionExecutor(ActionEvent event) {
            super(event);

            setEventVisitor(new ActionEventVisitor() {
                protected void visitNodeCellEditEvent(NodeCellEditEvent actionEvent) {
                    comment = (String) (actionEvent.getEditorValue());
                    // Trimming turns "  note " into "note". A value that is all blanks becomes "",
                    // which is still non-null, so it is written.
                    comment = comment.trim();
                }
            });
        }



        /**
         * No dialog is shown; this only checks that an edit value was captured.
         */
        public boolean showDialog(Component parent, Object preparedValue) {
            // proceed only if a comment was entered
            return comment!=null;
        }



        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            String propName = "Comment";
            // The value is set on the node's property set first, and the command on the next lines
            // flushes it.
            node.properties().set(PropertyKey.get(propName), comment);
            // The command covers every key returned for "Comment" and runs against this node with
            // the executor's response handler.
            RecursiveFlushPropertiesCommand cmd = RecursiveFlushPropertiesCommand.create( PropertyKey.getAllKeys(propName), true );
            cmd.execute(responseHandler,node);
        }
    }
    
}
