/*
 * Extends the library rename action so that the text field's input filter depends on the mime
 * types of the nodes being renamed. The executor first runs a worker that builds a
 * CharacterFilterDocument, installs it on the action, and only then runs the inherited execute.
 * Because of this order the rename UI uses the chosen document. The actual renaming and the lookup
 * of old names go through the rename logic returned by getRenameLogic.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.Document;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.FinalAction;
import net.lorrerel.GUI.actions.RenameLogic;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;

public class RenameAction extends net.lorrerel.GUI.actions.RenameAction implements FinalAction {

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new AvRenameActionExecutor(event);
    }

    private class AvRenameActionExecutor extends RenameActionExecutor {

        public AvRenameActionExecutor(ActionEvent e) {
            super(e);
        }

        @Override
        public void execute() {
            // Kept in a final local so the anonymous worker can read it.
            final List nodes = getWorkingNodes();

            //build a postcheck that will also create our own doc to set for the TextFields
            AvidSwingWorker postCheck = new AvidSwingWorker() {
                @Override
                public Object construct() throws Exception {
                    return createDocumentForNodes(nodes);
                }

                @Override
                public void finished() {
                    // The document has to be installed before superExecute, so the inherited
                    // rename flow sees this filter and not the one from before.
                    RenameAction.this.setDocument((Document) get());
                    superExecute();
                }
            };
            postCheck.start();
        }

        /**
         * Lets the worker's finished method call the inherited execute.
         */
        protected void superExecute() {
            super.execute();
        }

        /**
         * Returns the general filename document as soon as any node's mime type is not in the Avid
         * list. For example, with one Avid clip and one other file, the second node triggers it.
         * Only when every node matches, including an empty list, does it return the document that
         * blocks the Avid-only characters.
         */
        protected Document createDocumentForNodes(List nodes) throws CommandFailedException {
            Iterator itr = nodes.iterator();

            List avidTypes = InterplayUtil.getAvidMimeTypes();

            while (itr.hasNext()) {
                Node node = (Node) itr.next();
                Object mimeType = MimeTypeAttribute.getInstance().get(node);

                if (!avidTypes.contains(mimeType)) {
                    //no avid mime type, we have to create the filename document
                    return CharacterFilterDocument.getFilenameDocument();
                }
            }

            // Three blocked characters: backslash, vertical bar and forward slash.
            String notAllowedCharsAvid = "\\|/";
            return new CharacterFilterDocument(notAllowedCharsAvid.toCharArray(), false);
        }

        /**
         * The rename is done through the shared renameLogic using the new name the executor
         * collected.
         */
        public void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            //perform the actual work on the node
            renameLogic.actualRename(node, getNewName(), responseHandler);
        }

        @Override
        protected String getOldName(DbNode dbnode) throws CommandFailedException {
            return renameLogic.getOldName(dbnode);
        }

        @Override
        protected RenameLogic getRenameLogic() {
            // Gives a new AvRenameLogic on each call instead of caching one.
            return new AvRenameLogic();
        }
    }
}
