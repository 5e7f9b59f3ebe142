/*
 * Imports local files into a version-control folder node, either by letting the user pick files in
 * an import dialog or by taking the nodes or platform files carried by a drag-and-drop. The
 * executor's event visitor captures drop data and sets isDropEvent. performAction then runs the
 * dialogs on the Swing thread and waits for them to close. If comment is still non-null after
 * that, it hands off to the classic or the drop import. The comment and the three option flags are
 * written by showCommentDialog and read by both import paths. importRootNode is built in
 * showDialogX and consumed by performClassicImportAction.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.dialogs.ImportDialog;
import net.lorrerel.GUI.dialogs.commands.ImportCommentDialog;
import net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.security.ImportPermission;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileSelection;

/**
 * Action to import files from the local filesystem.
 */
public class ImportAction extends AbstractNodeAction {

    protected static final String ICON_RESOURCE = "images/icon_import.png";
    protected static final String LARGE_ICON_RESOURCE = "images/icon_import_large.png";

    public ImportAction() {
        // Passes both icon paths and the M key code to the base node action.
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_M);
        setShowsDialog(true);
    }

    protected ActionEnableChecker createEnableChecker() {
        // The action is enabled through an ImportPermission check rather than a node-type filter.
        return new PermissionEnableChecker(new ImportPermission(), false);
    }

    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent) {
        // A new executor is created for each action event, so drop data, options and comment never
        // carry over from an earlier import.
        return new ImportExecutor(actionEvent);
    }

    /**
     * The Asynchronous Executor being able to accept Drops
     */
    public class ImportExecutor extends AsynchronousExecutor {
        
        /**
         * Set by the drop visitor or by setIsDropEvent. It selects both the comment-only dialog
         * path and perfromDropEventAction.
         */
        private boolean isDropEvent = false;
        /**
         * Filled only when the drop carries the node-list flavor. In that case files stays null
         * until perfromDropEventAction converts these nodes.
         */
        private List droppedNodes;
        /**
         * Comes from a platform-file drop or from setFiles, or is built from droppedNodes during
         * the drop import.
         */
        private PlatformFile[] files;
        /**
         * Created by showDialogX on the classic path. It is cleared after a successful classic
         * import.
         */
        private net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode importRootNode;
        /**
         * Null means the user cancelled the import or comment dialog; performAction checks this after the
         * dialogs to abort the import.
         */
        private String comment = "";
        /**
         * These three options are copied from the comment dialog only when the user confirms it.
         */
        private boolean getLocalCopy;
        private boolean followSymLink;
        private boolean createBundle;
    
        public ImportExecutor(ActionEvent actionEvent) {
            super(actionEvent);
            
            // For a drop, the drop target becomes the single working node, so performAction
            // receives the target folder.
            setEventVisitor(new ActionEventVisitor(){
                protected void visitNodeDropEvent(NodeDropEvent dropEvent) {
                    try {
                        setWorkingNodes(Collections.singletonList(dropEvent.getTarget()));
	                	Transferable data = dropEvent.getTransferable();
	                	// The node-list flavor is checked first, and the platform-file flavor is
	                	// read only when it is absent. If neither is supported, the exception is
	                	// logged and isDropEvent stays false, so the classic dialog path runs
	                	// instead.
	                	if (data.isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
	                        droppedNodes = NodeSelection.getNodes(data);
	                	} else {
	                	    List vFiles = (List)data.getTransferData(PlatformFileSelection.platformFileListFlavor);
	                	    files = ArrayUtilities.createArray(vFiles, PlatformFile.class);
	                	}
	                	// Reached only after the transfer data was extracted without an exception.
	                	isDropEvent = true;
                    } catch(UnsupportedFlavorException ufex) {
                		Log.writeError("Cannot handle drop. Error: "+ufex.getMessage());
                    } catch(IOException ioex) {
                        Log.write(ioex);
                    }
                }
            });
            
        }
        
        /**
         * Returns true without showing anything, because the dialogs are shown later from
         * performAction through showDialogX.
         */
        protected boolean showDialog(Component parentComponent, Object preparedValue)
        throws Exception {
            return true;
        }
        
        
        /**
         * Service method to show the ImportDialog, to get the import parameters from the user
         *
         * @return true if the user wants to continue with the import
         */
        private boolean showDialogX(final Component parentComponent, VersionControlFolderNode vc)
        throws Exception {
            
            boolean returnValue;
        
            // A drop already defines what to import, so only the comment dialog is shown, with the
            // create-bundle box made visible.
            if ( isDropEvent ) {
                // do not present the ImportDialog
                // directly go to the CommentDialog
                returnValue = showCommentDialog(true);
            } else {
            
                // create the Model/root dialog node for the local FileView
                importRootNode = new net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode(vc);
    
                // show the Dialog
                ImportDialog importDialog = new ImportDialog(getParentFrame(), importRootNode);
                importDialog.pack();
                // Setting the size after pack replaces the packed size with a fixed 600 by 600.
                importDialog.setSize(600, 600);
                DialogUtilities.setLocationRelativeTo(importDialog, getParentFrame());
                importDialog.setVisible(true);
    
                // check whether the user cancelled the Import
                returnValue = importRootNode.getImportStatus() != ImportNode.ImportStatus.NONE;
                if ( returnValue ) {
                    // On the classic path the comment dialog hides the create-bundle box, so
                    // createBundle is read only by the drop import.
                    returnValue = showCommentDialog(false);
                } else {
                    // A null comment is the abort signal that performAction checks.
                    comment = null;
                }
            }
    
            return returnValue;
        }

        
        protected void performAction(Node node, final ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {
            if ( !(node instanceof VersionControlFolderNode) ) {
                // Only folder nodes can receive an import. The exception message is the node's
                // text, or "null" for a null node.
                throw new IllegalArgumentException(node == null ? "null" : node.toString());
            }
    
            // Some declarations
            final VersionControlFolderNode vc = (VersionControlFolderNode)node;
    
            // First, show the ImportDialog on the Swing thread and wait for it
            try {
                // invokeAndWait blocks this worker until the dialogs close, so comment and the
                // option flags are settled before they are read below. Exceptions thrown by the
                // dialogs are logged and shown to the user, not rethrown.
                SwingTask.invokeAndWait(new Runnable(){
                    public void run() {
                        try {
                            showDialogX(getParentFrame(), vc);
                        } catch ( Exception e ) {
                            Log.write(e);
                            ShowMessageDialogInvoker.handleException(getParentFrame(), e);
                        }
                    }
                });
            } catch ( Exception e ) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(getParentFrame(), e);
            }
    
            // If showDialogX failed before the comment dialog ran, comment is still its initial
            // empty string and the import continues; only a cancel in the import or comment dialog
            // sets it to null.
            if ( comment == null ) {
                // the user aborted the Import at the ImportDialog or CommentDialog
                return;
            }

            try {
                if ( isDropEvent ) {
                    perfromDropEventAction(vc, responseHandler);
                } else {
                    performClassicImportAction(vc, responseHandler);
                }
            } catch(OperationVetoException e) {
            	// Vetoes pass through unchanged. Any other runtime exception is wrapped in a
            	// CommandFailedException with a localized message.
            	throw e;
            } catch(RuntimeException re) {
            	throw new CommandFailedException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.ImportFailedWithRuntimeException"),re);
            }
        }
        
		private void performClassicImportAction(VersionControlFolderNode vc, final ResponseHandler responseHandler)
                throws CommandFailedException, OperationVetoException
        {
            try {
                // The folder's local directory is created before any file is imported into it.
                vc.createLocalDir();
                // The start event names the dialog's root node, while the end event in the finally
                // block names the target folder. The end event fires even when the import throws.
                responseHandler.fireOperationEvent(importRootNode, "Import", true);
                importRootNode.importFile(vc, responseHandler, comment, getLocalCopy, followSymLink);
                // Reached only on success, so after a failure importRootNode still holds the
                // dialog's tree.
                importRootNode = null;
            } finally {
                responseHandler.fireOperationEvent(vc, "Import", false);
            }
        }
		
		private void perfromDropEventAction(VersionControlFolderNode vc, final ResponseHandler responseHandler)
                throws CommandFailedException, OperationVetoException
		{
		    // A null files array means the drop carried nodes, and each node is turned into its
		    // local file. A node that is not VersionControlCommands stops the import before any
		    // file is imported, although earlier nodes may already have been fetched.
		    if ( files == null ) {
		        files = new PlatformFile[droppedNodes.size()];
		        for ( int i=0; i < droppedNodes.size(); i++ ) {
		            if ( !(droppedNodes.get(i) instanceof VersionControlCommands) ) {
		                throw new CommandFailedException("Cannot import/copy Elements");
		            } else {
		                VersionControlCommands  vcNode = (VersionControlCommands)droppedNodes.get(i);
		                PlatformFile file = vcNode.getLocalFile();
                        if ( !file.exists() ) {
                            // Fetches the latest version when the node's local file is missing, so
                            // the import below reads a file that exists.
                            GetLatestVersionCommand.create().executeGetLatestVersion(responseHandler, (Node)droppedNodes.get(i));
                        }
		                files[i] =  file;
		            }
		        }
		    }
            // The start event carries the number of files about to be imported.
            responseHandler.fireOperationEvent(vc, "Import", files.length);
            
		    for ( int i=0; i < files.length; i++ ) {
		        try {
		            // Each file gets its own ImportCommand with the same comment and options. A
		            // SingleOperationVetoException for one file is caught, so the loop continues
		            // with the next file.
		            ImportCommand 		param = ImportCommand.create(files[i]);
		            param.setComment(comment);
		            param.setCreateLocalCopy(getLocalCopy);
		            param.setFollowSymLink(followSymLink);
		            param.setCreateBundle(createBundle);
                    param.executeImport(responseHandler, vc);
		        } catch (SingleOperationVetoException e) {
		            
		        }
		    }
		}
        
        /**
         * Service method to show the CommentDialog
         *
         * @return true if the user wants to continue with the import
         */
        protected boolean showCommentDialog(boolean createBundleAllowed) {
            boolean returnValue;

            ImportCommentDialog dialog = new ImportCommentDialog(ImportAction.this);
            dialog.setCreateBundleBoxVisible(createBundleAllowed);
            // When the dialog first becomes showing, its window is brought to the front and the
            // listener removes itself, so this happens only once. The change flags must equal
            // exactly SHOWING_CHANGED.
            dialog.addHierarchyListener(new HierarchyListener(){
                public void hierarchyChanged(HierarchyEvent event) {
                    if ( event.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED ) {
                        Component component = (Component)event.getSource();
                        if ( component.isShowing() ) {
                            Window window = SwingUtilities.getWindowAncestor(component);
                            assert window != null;
                            window.toFront();
                            component.removeHierarchyListener(this);
                        }
                    }
                }
            });
            // Cleared first, so any dialog result other than the confirming one leaves comment
            // null and aborts the import.
            comment = null;
            switch (dialog.showDialog(getParentFrame())) {
                // A result of 0 is taken as confirmation, and only then are the comment and the
                // three options copied from the dialog.
                case 0:
                    returnValue = true;
                    comment = dialog.getComment();
                    getLocalCopy = dialog.isGetLocalCopySelected();
                    followSymLink = dialog.isFollowSymLinksSelected();
                    createBundle = dialog.isCreateBundleSelected();
                    break;
                default:
                    returnValue = false;
                    break;
            }
            return returnValue;
        }

        /**
         * Sets pre-fetched files to import.
         * @param files
         */
        protected void setFiles(PlatformFile[] files){
        	// When set, perfromDropEventAction imports these files directly and skips converting
        	// droppedNodes.
        	this.files = files;
        }
        
        /**
         * Set to skip the import dialog and import the files directly.
         * @param isDropEvent
         */
        public void setIsDropEvent(boolean isDropEvent){
        	// When true, performAction shows only the comment dialog and uses the drop import
        	// path.
        	this.isDropEvent = isDropEvent;
        }
        
    }	
    
    
}
