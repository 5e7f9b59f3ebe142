/*
 * Retrieves a chosen version of a selected folder, history entry or version-control node and
 * writes it to a local location the user picks. The constructor builds a node filter for when the
 * action applies, and the enable checker adds a permission check. For each event a new executor is
 * created. Its showDialog opens one of three dialogs, chosen by the first working node's type, and
 * stores the target file, overwrite policy, date and label in executor fields. performAction then
 * visits the node with ExecuteGetVersionVisitor, which reads those fields, so the dialog step must
 * have filled them first.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.dialogs.commands.GetVersionAskFileDialog;
import net.lorrerel.GUI.dialogs.commands.GetVersionAskFolderDialog;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.GetVersionCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.security.GetVersionPermission;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

/**
 * Gets a version or label of the selected node and places it on a location
 * the user chooses. For folders, a date or a label can be chosen; for history
 * entries of folders, the version at the time of the entry is retrieved.
 */
public class GetVersionAction extends AbstractNodeAction
{
	protected static final String ICON_RESOURCE =
		"images/icon_getversion.png";
		
	protected static final String LARGE_ICON_RESOURCE =
		"images/icon_getversion_large.png";

	/**
	 * Creates a new action.
	 */
	public GetVersionAction()
	{
	    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
	    setShowsDialog(true);
	    // define additional filter
	    ClassNodeFilter rejectFilesFilter = new ClassNodeFilter(HistoryNode.class){
	        public boolean accept(Node node) throws CommandFailedException {
	            boolean accept = true;
	            if (node instanceof HistoryNode){
	                HistoryNode historyNode = (HistoryNode)node;
	                Node assetNode = historyNode.getDbParent();
	                accept = (assetNode instanceof BasicVersionControlCommands);
	           }
	            return accept & super.accept(node);
	        }
	    };
        // Registers folders as accepted and files as rejected classes, on top of the history class
        // the filter was built with.
        rejectFilesFilter.accept(FolderNode.class);
        rejectFilesFilter.reject(FileNode.class);
        // A node must pass all three filters: the class filter above, not being a search node, and
        // the folder versioning filter.
        NodeFilter filter = Filters.and(rejectFilesFilter,Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
        filter = Filters.and(filter,VersionControlNodeFilters.folderVersioningFilter);
        setAdditionalNodeFilter(filter);

	}

	// Documentation in superclass:
	protected ActionEnableChecker createEnableChecker()
	{
		// Enabling depends on the user holding the get-version permission.
		return new PermissionEnableChecker(new GetVersionPermission(), false);
	}
	
	// Documentation in superclass:
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
	{
		// A fresh executor per event keeps the dialog choices of one invocation from leaking into
		// the next.
		return new GetVersionActionExecutor(event);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Inner Classes 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Worker for the get version action.
     */
    private class GetVersionActionExecutor extends AsynchronousExecutor
    {
        /**
         * The dialogs are kept in fields so a later showDialog call on the same executor can hide
         * and dispose them first.
         */
        protected GetVersionAskFolderDialog askForFolderDialog;
        protected GetVersionAskFileDialog askForFileDialog;
       
        /**
         * Null means no point in time was chosen; it is only set for folder history entries or a
         * date picked in the folder dialog.
         */
        protected Instant date = null;
        protected PlatformFile localFile;
        protected LabelNode label;
        /**
         * Stays ASK until a dialog returns the user's choice.
         */
        protected OverwritePolicy policy = OverwritePolicy.ASK;
        
        /**
         * @param event
         */
        public GetVersionActionExecutor(ActionEvent event)
        {
            super(event);
        }
        
        /*
         * (non javadoc)
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#showDialog(java.awt.Component, java.lang.Object)
         */
        protected boolean showDialog(Component parent, Object preparedValue) throws CommandFailedException
        {
            // Earlier dialogs are closed and released before new ones open, so no stale window
            // stays on screen.
            if (askForFolderDialog != null)
            {
                askForFolderDialog.setVisible(false);
                askForFolderDialog.dispose();
                askForFolderDialog = null;
            }
            if (askForFileDialog != null)
            {
                askForFileDialog.setVisible(false);
                askForFileDialog.dispose();
                askForFileDialog = null;
            }
            List nodes = getWorkingNodes();
            // The assert only runs with assertions enabled; otherwise an empty list fails at
            // get(0) with an IndexOutOfBoundsException.
            assert nodes.size() >= 1 : "node array empty!";
            Node workingNode = (Node)nodes.get(0);
            
            // A history entry is resolved to the node it belongs to, because the branch below is
            // chosen by that owner's type.
            Node parentNode = workingNode;
            if (workingNode instanceof HistoryNode){
                parentNode = ((HistoryNode)workingNode).getDbParent();
            }
            if (!(parentNode instanceof BasicVersionControlCommands))
            {
                // Unlike the assert above, this check runs whether or not assertions are enabled.
                throw new AssertionError("Invalid Node type: " + parentNode.getClass().getName());
            }
            // history nodes within folders
            if (workingNode instanceof HistoryNode && parentNode instanceof FolderNode ){
                // first ask for a filename
                localFile = ((VersionControlCommands)parentNode).getLocalFile();
                // The dialog is pre-filled with the folder's current local file as a suggestion.
                askForFileDialog = new GetVersionAskFileDialog(parent, GetVersionAction.this.getLargeIcon(),
                    GetVersionAction.this.getName(), localFile);
                
                // Returning false on cancel stops the action before any command runs.
                if (!askForFileDialog.showDialog())
                    return false;
                localFile = askForFileDialog.getFile();
                policy = askForFileDialog.getOverwritePolicy();
                // The entry's timestamp becomes the point in time for the folder command, e.g.
                // choosing an entry from a past edit fetches the folder as it was then.
                date = ((HistoryNode)workingNode).getTime();        // set date to execute getVersion at this time
                // Clearing the label ensures the folder command is driven by the time alone.
                label = null;
                // The folder replaces the history entry as the working node, so performAction
                // visits the folder rather than the entry.
                setWorkingNodes(Collections.singletonList(parentNode));
            } else
            // trivial case: getting a single file (no labels, times, etc)
            if (parentNode instanceof FileNode)
            {
                // first ask for a filename
                localFile = ((VersionControlCommands)parentNode).getLocalFile();
                askForFileDialog = new GetVersionAskFileDialog(parent, GetVersionAction.this.getLargeIcon(),
                    GetVersionAction.this.getName(), localFile);
                
                // This branch leaves date and label unchanged; they are only read for folders.
                if (!askForFileDialog.showDialog())
                    return false;
                localFile = askForFileDialog.getFile();
                policy = askForFileDialog.getOverwritePolicy();
            } else
            {
                FolderNode folderNode = (FolderNode)parentNode;
                // display action dialog (includes folder selection)
                askForFolderDialog = new GetVersionAskFolderDialog(parent, folderNode,
                    GetVersionAction.this.getLargeIcon(), GetVersionAction.this.getName());
                // The folder dialog also offers a date and a label.
                if (!askForFolderDialog.showDialog())
                    return false;
                
                localFile = askForFolderDialog.getFile();
                // A null date from the dialog stays null; otherwise it is converted to an Instant.
                date = (askForFolderDialog.getDateTime() == null) ? null : Instant.valueOf(askForFolderDialog.getDateTime());
                policy = askForFolderDialog.getOverwritePolicy();
                // Label and date are both passed on to GetVersionCommand.create, which receives
                // either or both as the dialog returned them.
                label = askForFolderDialog.getLabel();
            }
            return true;
        }
        
        /*
         * (non javadoc)
         * @see net.lorrerel.GUI.actions.AsynchronousExecutor#performAction(JXDK.Node, JXDK.ResponseHandler)
         */
        protected void performAction(Node node, ResponseHandler responseHandler)
            throws CommandFailedException, OperationVetoException
        {
            // Double dispatch picks the visit method for the node's runtime type; types the
            // visitor does not override fall back to DefaultNodeVisitor.
            node.accept(new ExecuteGetVersionVisitor(responseHandler));
        }
        
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Inner Classes 
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        
        /**
         * This class is used to perform the correct get version call for version, label or folder nodes
         */
        private class ExecuteGetVersionVisitor extends DefaultNodeVisitor
        {
            private ResponseHandler responseHandler;
            
            /**
             * Create a new visitor for executing the get version command.
             * @param responseHandler The responseHandler.
             */
            public ExecuteGetVersionVisitor(ResponseHandler responseHandler)
            {
                this.responseHandler = responseHandler;
            }
            
            // Documentation in super class:
            public void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException
            {
                
                // A version node needs only the target file and policy; date and label are
                // ignored.
                BasicGetVersionParam param = new BasicGetVersionParam(localFile);
                param.setOverwritePolicy(policy);
                node.getVersion(responseHandler, param);
            }
            
            // Documentation in super class:
            public void visitLabel(LabelNode node) throws CommandFailedException, OperationVetoException
            {
                // The command is created with a null date and this label, then executed against
                // the label's database parent rather than the label node.
                GetVersionCommand param = GetVersionCommand.create(null, node);
                param.setLocalFile(localFile);
                param.setOverwritePolicy(policy);
                param.execute(responseHandler, node.getDbParent());
            }
            
            // documentation in superclass:
            public void visitVersionControlFolder(VersionControlFolderNode node) 
                throws CommandFailedException, OperationVetoException
            {
                // Uses the date and label stored by showDialog; for a folder history entry that is
                // the entry's time with no label.
                GetVersionCommand param = GetVersionCommand.create(date, label);
                param.setOverwritePolicy(policy);
                param.setLocalFile(localFile);
                param.execute(responseHandler, node);
            }
        }
    }
}
