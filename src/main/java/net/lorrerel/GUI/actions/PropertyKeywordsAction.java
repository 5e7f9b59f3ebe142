/*
 * Writes text from a cell editor into the "Keywords" property of nodes. The executor's visitor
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
 * An action which lets the user type in a list of key words (as if in the column Keywords) for
 * a given node or multiple nodes.
 */
public class PropertyKeywordsAction extends AbstractNodeAction {

    public PropertyKeywordsAction() {
        setShowsDialog(true);
    }



    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new PropertyKeywordsActionExecutor(event);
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




    private class PropertyKeywordsActionExecutor extends AsynchronousExecutor {

        /**
         * This stays null unless a cell-edit event is visited, so any other event ends the run in
         * showDialog.
         */
        private String keywords = null;

        public PropertyKeywordsActionExecutor(ActionEvent event) {
            super(event);

            setEventVisitor(new ActionEventVisitor() {
                public void visitNodeCellEditEvent(NodeCellEditEvent actionEvent) {
                    keywords = (String) (actionEvent.getEditorValue());
                    // Trimming turns " red, blue " into "red, blue". A value that is all blanks
                    // becomes "", which is still non-null, so it is written.
                    keywords = keywords.trim();
                }
            });
        }



        /**
         * No dialog is shown; this only checks that an edit value was captured.
         */
        public boolean showDialog(Component parent, Object preparedValue) {
            // proceed only if keywords were entered
            return keywords !=null;
        }



        protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            String propName = "Keywords";
            // The value is set on the node's property set first, and the command on the next lines
            // flushes it.
            node.properties().set(PropertyKey.get(propName), keywords);
            // The command covers every key returned for "Keywords" and runs against this node with
            // the executor's response handler.
            RecursiveFlushPropertiesCommand cmd = RecursiveFlushPropertiesCommand.create( PropertyKey.getAllKeys(propName), true );
            cmd.execute(responseHandler,node);
        }
    }

}
