/*
 * Debug node action that runs the database create-media command over a tree of nodes. It runs
 * through the asynchronous executor with no dialog; the executor hands the selected node to one
 * Visitor that carries the response handler. visitNode attempts the create for a node, while
 * visitVersionControlFolder sends each child back through the same visitor, so nested folders are
 * walked recursively. A failure on one node is logged and the walk goes on.
 */
package com.dratetro.application.debug;

import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.Media;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;

final class RecursiveCreateMediaAction extends AbstractNodeAction {

    private static Logger LOG = Logger.getLogger(RecursiveCreateMediaAction.class.getName()); 

    private static final long serialVersionUID = 7210944166198622580L;

    RecursiveCreateMediaAction() {
        super(false);
        setName("Recursive Media test (IPIX Only)");
        // Checked only when assertions are enabled, at construction time.
        assert EditorDebugUtils.showAdvancedDevTools();
    }

    @Override
    protected ActionEnableChecker createEnableChecker() {
        return new DebugEnableListener(false);
    }

    @Override
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new AsynchronousExecutor(event) {
            
            @Override
            protected boolean showDialog(Component component, Object preparedValue) throws Exception {
                return true;
            }
                        
            @Override
            protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
                // One visitor, holding the response handler, serves the whole walk.
                DefaultNodeVisitor v = new Visitor(responseHandler);                
                node.accept(v);
            }
        };
    }

    private static class Visitor extends DefaultNodeVisitor {
        private ResponseHandler handler;

        private Visitor(ResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
            try {
                Media media = DbCreateMediaCommand.create().execute(handler, node);
            } catch (Exception ex) {
                // The exception is logged at INFO and the node name at FINER, and nothing is
                // rethrown, so sibling nodes are still visited.
                LOG.log(Level.INFO, "", ex );
                LOG.finer( "Cannot resolve: " + node.getName() );
            }
        }

        @Override
        public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
                OperationVetoException {
            // foreach runs the command for each child with the same handler; every child re-enters
            // Visitor.this, so folders inside folders recurse further.
            node.children().foreach(handler, new Command<Void>() {
                public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                    node.accept(Visitor.this);
                    return null;
                }
            });
        }
    }

}
