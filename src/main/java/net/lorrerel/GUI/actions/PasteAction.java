/*
 * Pastes nodes from the system clipboard or from a drop into a single target folder, or passes a
 * clipboard file list on to an import action. The executor's event visitor fills two fields, the
 * transferable content and the target folder, and showDialog and createNodeActionJob later read
 * them. A null content at any point means nothing is pasted: showDialog returns false, so no
 * NodePasteJob is built. performAction is empty because the job does all the work.
 * PasteEnableChecker works apart from the executor and checks the selection and the clipboard
 * every time it is asked.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A paste action.
 */
public class PasteAction extends AbstractNodeAction {



    private static final long serialVersionUID = 1L;



    /**
     * Default constructor.
     */
    public PasteAction() {
        super( "images/icon_paste_action.png", -1 );

        // The accelerator comes from the look-and-feel defaults under
        // "PasteAction.acceleratorKey". If that key is missing, the action simply has no shortcut.
        // If the value is not a KeyStroke, the cast throws.
        KeyStroke acceleratorKey = (KeyStroke)UIManager.get("PasteAction.acceleratorKey");
        if( acceleratorKey != null ) {
            setAcceleratorKey(acceleratorKey);
        }
    }



    /**
     * Returns the localization key for the name of this action.
     */
    protected String getNameLocalizationKey() {
        return "net.lorrerel.GUI.actions.PasteAction.Name";
    }

    /**
     * Returns the localization key for the letter which symbolizes the mnemonic of this action.
     */
    protected String getMnemonicLocalizationKey() {
        return "net.lorrerel.GUI.actions.PasteAction.Mnemonic";
    }
    
    

    /**
     * A new executor is created for each event, so the content and target fields never carry over
     * from one paste to the next.
     */
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
        return new PasteActionExecutor(event);
    }
    
    
    
    /**
     * Initializes the enabling state of this action.
     */
    protected ActionEnableChecker createEnableChecker() {
        return new PasteEnableChecker();
    }

    
    
    /**
     * Holds the per-invocation paste state. The visitor sets content and newParent, showDialog
     * gates on content, and createNodeActionJob turns both into a NodePasteJob.
     */
    protected class PasteActionExecutor extends AsynchronousExecutor {
        
        /**
         * The destination folder: the first selected node for a clipboard paste, or the drop
         * target for a drop.
         */
        private FolderNode newParent;
        private Transferable content;
        
        
        
        public PasteActionExecutor(ActionEvent event) {
            super(event);
            setEventVisitor( new PasteActionEventVisitor() );
        }
        
        
        
        /**
         * No dialog is shown; this is only a gate. The visitor sets content to null for file
         * lists, for errors and for an empty clipboard, and that stops the run here.
         */
        protected boolean showDialog( Component parent, Object preparedValue ) {
            // proceed only if there is something to paste
            return content != null;
        }
        
        
        
        /**
         * Does nothing; the paste is done by the job created in #createNodeActionJob().
         */
        protected void performAction( Node node, ResponseHandler responseHandler ) throws CommandFailedException, OperationVetoException {
            // intentional empty
        }                
        
        
        
        /**
         * The nodes argument is not used. The job pastes whatever the transferable holds, so only
         * the node-list flavor is accepted; a drop carrying any other flavor reaches the
         * AssertionError.
         */
        protected AbstractNodeActionJob createNodeActionJob(List nodes) {
            if( content.isDataFlavorSupported( NodeSelection.nodeListFlavor ) ) {

                NodePasteJob job = new NodePasteJob( getParentFrame(), newParent, content );
                // The response handler comes from the outer action and is bound to the same parent
                // frame the job uses for its UI.
                job.setResponseHandler( PasteAction.this.createResponseHandler( getParentFrame() ) );
                return job;

            } else {
                throw new AssertionError("Currently only NodeSelection.nodeListFlavor supported");
            }
        }

        
        
        /**
         * These final accessors let subclasses read or replace the content and target that the
         * visitor stored.
         */
        protected final Transferable getTransferable() {
            return content;
        }
        
        
        
        protected final FolderNode getTargetNode() {
            return newParent;
        }
        
        
        
        protected final void setTransferable( Transferable content ) {
            this.content = content;
        }
        
        
        
        protected final void setTargetNode( FolderNode newParent ) {
            this.newParent = newParent;
        }
        
        
        
        /**
         * A plain action event reads the system clipboard and takes the target from the selection.
         * A NodeDropEvent takes both the content and the target from the drop itself.
         */
        private class PasteActionEventVisitor extends ActionEventVisitor {

            protected void visitActionEvent(ActionEvent event) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                content = clipboard.getContents(this);

                if (content==null) {
                    return;
                }

                try {

                    // The target must be taken before setWorkingNodes replaces the selection.
                    // Example: folder F is selected and the clipboard holds A and B, so newParent
                    // becomes F and the working nodes become [A, B]. An empty selection or a
                    // non-folder throws here and is handled by the catch below.
                    if ( content.isDataFlavorSupported(NodeSelection.nodeListFlavor) ) {
                        // pastes into where selection is, if folder is selected
                        newParent = (FolderNode)getWorkingNodes().get(0);
                        setWorkingNodes( NodeSelection.getNodes(content) );

                    } else if (content.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        // file list - call import-action
                        PasteImportAction pasteImportAction = new PasteImportAction();
                        // The import action runs with the same event. Content is then cleared so
                        // that this executor's showDialog stops and no NodePasteJob is built.
                        pasteImportAction.actionPerformed(event);
                        content = null;
                        return;

                    } else {
                        // Any other flavor builds a message from the human-presentable names
                        // joined by ", " and throws it. The catch below then logs the exception
                        // and shows it to the user.
                        List dfs = Arrays.asList(content.getTransferDataFlavors());
                        Iterator itr = dfs.iterator();
                        String flavors = "Supported flavors ";
                        while (itr.hasNext()) {
                            flavors += ((DataFlavor) itr.next()).getHumanPresentableName();
                            if (itr.hasNext()) {
                                flavors += ", ";
                            }
                        }
                        flavors += "]";
                        throw new IllegalArgumentException("Invalid data flavors. " + flavors);
                    }

                } catch (Exception e) {
                    // Every failure in this method ends the same way: it is logged, reported in a
                    // dialog, and content is cleared so that the paste does not proceed.
                    Log.write(e);
                    ShowMessageDialogInvoker.handleException(getParentFrame(), e);
                    content = null;
                }
            }

            
            
            /**
             * Unlike the clipboard path, a drop leaves the working nodes unchanged. A drop target
             * that is not a FolderNode fails the cast and is handled like any other error.
             */
            protected void visitNodeDropEvent( NodeDropEvent dropEvent ) {
                
                try {
                    content = dropEvent.getTransferable();
                    if( content == null ) return;
                    newParent = (FolderNode)dropEvent.getTarget();
                } catch( Exception exc ) {
                    Log.write( exc );
                    ShowMessageDialogInvoker.handleException( getParentFrame(), exc );
                    content = null;
                }
                
            }
            
        }
        
    }  // end protected class
    
    
    
    /**
     * An ImportAction whose executor takes its files and target folder from the clipboard and the
     * current selection, before the inherited dialog logic runs.
     */
    private static class PasteImportAction extends ImportAction {

        private static final long serialVersionUID = 1L;

        protected PasteImportAction() {
            super();
        }

        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
            return new PasteImportExecutor( event );
        }

        public class PasteImportExecutor extends ImportAction.ImportExecutor {
            
            public PasteImportExecutor( ActionEvent event ) {
                super( event );
                setIsDropEvent(true);
            }

            /**
             * determineNodes must run first, so that the inherited showDialog already sees the
             * clipboard files and the single target folder.
             */
            public boolean showDialog( Component parent, Object preparedValue ) throws Exception {
                determineNodes();
                return super.showDialog(parent, preparedValue);
            }
            
            private void determineNodes() throws Exception {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable theContent = clipboard.getContents(this);
                // The clipboard is read again here, separately from the visitor's read. A
                // file-list flavor that is no longer available throws, and the exception
                // propagates out of showDialog.
                List files = (List)theContent.getTransferData(DataFlavor.javaFileListFlavor);
                Node theNewParent = (FolderNode)getWorkingNodes().get(0);
                
                // The array keeps the clipboard order. For example, three files give three
                // PlatformFiles at indexes 0 to 2.
                PlatformFile[] pfiles = new PlatformFile[ files.size() ];
                for( int i=0; i< pfiles.length; i++ ) {
                    pfiles[i] = PlatformManager.fileFromLocalPath( (File)files.get(i) );
                }
                // The working nodes shrink to just the target folder, so the import goes into that
                // one folder and not into the whole selection.
                super.setWorkingNodes( Collections.singletonList(theNewParent) );
                super.setFiles(pfiles);
            }
            
            
        }  // end class
    }  // end class
    
    
    
    /**
     * Enabled only for exactly one selected FolderNode that is not a ProjectNode, and only while
     * the clipboard holds a node list that validates against that folder, or a file list when the
     * folder is not a DeletedItemsFolderBaseNode.
     */
    public static class PasteEnableChecker implements ActionEnableChecker {

        public boolean isActionEnabledFor( List selection) throws CommandFailedException {
            
            boolean enable = false;
            try {
                // exactly one selected AND must be a folder
                if( selection.size()!=1  ||  (!(selection.get(0) instanceof FolderNode))) {
                    return enable;
                }
                FolderNode targetNode = (FolderNode)selection.get(0);
                
                if( targetNode instanceof ProjectNode ) {
                    return false;
                }

                // nothing on the clipboard -> return false
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // This flavor check runs before getContents, so the common case of an unrelated
                // clipboard returns false without fetching the contents.
                if (!clipboard.isDataFlavorAvailable(NodeSelection.nodeListFlavor) &&
                    !clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
                    return enable;
                }

                // Contents can still be null here; in that case enable stays false.
                Transferable theContent = clipboard.getContents(this);
                // test for nodes and evaluate according to source's action
                if (theContent!=null) {
                    if( theContent.isDataFlavorSupported(NodeSelection.nodeListFlavor) ) {
                        List nodes = NodeSelection.getNodeList(theContent);
                        int action = NodeSelection.getTransferAction(theContent);
                        // The transfer action recorded with the nodes is passed along, so
                        // validateDestination judges the target for that specific kind of
                        // transfer.
                        enable = NodePasteJob.validateDestination(targetNode, nodes, action);
                    } else if( theContent.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ) {
                        enable = true;
                        if( targetNode instanceof DeletedItemsFolderBaseNode ) {
                            enable = false;
                        }
                    }
                }
            
            } catch( IOException ex ) {
                // Only I/O errors reach the caller, wrapped as CommandFailedException. A flavor
                // mismatch is logged, and an IllegalStateException, which Clipboard throws when it
                // is unavailable, is ignored; both leave the result false.
                throw new CommandFailedException( ex );
            } catch( UnsupportedFlavorException ex ) {  // toolkit inconsistent -> just return false
                Log.write( ex );
            } catch( IllegalStateException ise ) {
                // catch exception when clipboard can not be opened! 
            }
            
            return enable;
        }

        public boolean isHandleUpdateEvents() {
            return false;
        }

        public Collection getKeys() {
            return Prefetchable.NO_KEYS_NEEDED;
        }

        /**
         * Every node passes, so all of the enablement logic lives in isActionEnabledFor.
         */
        public boolean acceptNode(Node node) throws CommandFailedException {
            return true;        // any destination is fine
        }
    }
}
