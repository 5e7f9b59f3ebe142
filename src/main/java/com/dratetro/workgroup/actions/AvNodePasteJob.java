/*
 * Pastes copied or cut nodes into a target folder through MoveToolkit and AvCopyCmd, with progress
 * events and a wait cursor. createNodeList removes duplicates and lets the toolkit sort the
 * clipboard nodes. performAction then either hands a cut into a deleted-items folder to the
 * DeleteAction, when the list holds an Avid node, or runs the normal paste and refreshes the
 * source and target folders. Each move or copy holds the ChangeLock instance, and the listener
 * added in the constructor calls moveToolkit.moveEnded when the operation ends.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.MoveToolkit;
import com.dratetro.workgroup.abplugins.interfaces.AvCopyCmd;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.TransferHandler;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.DeleteAction;
import net.lorrerel.GUI.actions.NodePasteJob;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

class AvNodePasteJob extends NodePasteJob {

    /**
     * Loaded once per class and used by isAvidNode to compare against a node's forwarded MIME
     * type.
     */
    private static final List avidTypes;
    static {
        avidTypes = InterplayUtil.getAvidMimeTypes();
    }
    
    
	/**
	 * Identifier used to indicate that a paste operation takes place
	 */
	protected static final String OPERATION_ID = AvNodePasteJob.class.getName();
	
	private MoveToolkit moveToolkit = new MoveToolkit();
	
	/**
	 * Set by createNodeList and read by performPasteMoveAction; volatile makes the write visible
	 * to whatever thread performs the moves.
	 */
	private volatile List<? extends Node> workingNodes;
	
	public AvNodePasteJob(Component parent, FolderNode target, Transferable clipboardContent)
	{
		super(parent, target, clipboardContent);
		// The parent's cursor is captured now so the end listener can restore it after the wait
		// cursor.
		final Cursor cursor = (parent != null) ? parent.getCursor() : null;
		addAsynchronousOperationListener(new AsynchronousOperationListener() {
			
			public void asynchronousOperationStarted(AsynchronousOperationEvent event)
			{
				if (parent != null) {
					parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			}
			
			public void asynchronousOperationEnded(AsynchronousOperationEvent event)
			{
				// The toolkit is told the move ended whether the operation succeeded or not, once
				// the end event arrives.
				moveToolkit.moveEnded();
				if (parent != null) {
					parent.setCursor(cursor);
				}
			}
		});
	}
	
	private boolean isAvidNode(Node node) throws CommandFailedException {
	    return avidTypes.contains(node.properties().getString(PropertyKey.MIMETYPE_FORWARD, ""));
    }

	
	protected void performPasteMoveAction(Node node) throws CommandFailedException, OperationVetoException
	{
	    synchronized (ChangeLock.getInstance()) {
	        if (node == getTargetNode() && (workingNodes != null&&workingNodes.size() == 1)||isInKeptMediaFolder(node)) {
	            // skip pasting a single node into itself and moving out of the kept media folder
	            return;
	        }
	        // Existing items at the target are handled with the ASK policy.
	        moveToolkit.moveNode(node, MoveToolkit.createParam(getTargetNode(), MoveSkipExistingPolicy.ASK), getResponseHandler());
	    }
	}
	
	/**
	 * Checks whether the node lies in a "Kept Media" folder below an
	 * "Orphan Clips" folder; such nodes are not moved.
	 */
	private boolean isInKeptMediaFolder(Node node)throws CommandFailedException
	{
		// A node without a parent or grandparent is not in such a folder; names are compared exactly, including case.
		return node.getParent() != null && node.getParent().getParent() != null
				&& node.getParent().getParent().getName().equals("Orphan Clips") && node.getParent().getName().equals("Kept Media");
    }

	
	protected void performPasteCopyAction(Node node)
			throws CommandFailedException, OperationVetoException
	{
	    // Copies take the same global lock as moves, so paste changes happen one at a time.
	    synchronized (ChangeLock.getInstance()) {
	        AvCopyCmd cmd = AvCopyCmd.create(getTargetNode());
	        cmd.executeCopy(getResponseHandler(), node);
	    }
	}
	
	/**
	 * A start event with the preparing-data message is fired before the list is built. The finally
	 * block fires the matching end event even when building fails or returns null. Vetoes are
	 * rethrown as CommandFailedException.
	 */
	protected List createNodeList() throws Exception {
		try {
			getResponseHandler().fireOperationEvent(null,
					OPERATION_ID, 
					true,
					GuiLocalization.getInstance().getString(
					"com.dratetro.workgroup.actions.PasteAction.PreparingData.Message"),
					7);
			List nodes = super.createNodeList();
			if (nodes == null) return null; 
			// The HashSet removes duplicate nodes before prepareMove, which returns them in the
			// order the moves will run.
			Set nodesSet = new HashSet(nodes);
			Collection sortedList = moveToolkit.prepareMove(nodesSet);
            workingNodes = new ArrayList(sortedList);
			return workingNodes;
		} catch (OperationVetoException e) {
			throw new CommandFailedException(e);
		} finally {
			try {
				getResponseHandler().fireOperationEvent(null,
													    OPERATION_ID, 
													    false,
													    null);
			} catch (OperationVetoException e) {
				throw new CommandFailedException(e);
			}
		}
	}

	protected void performAction(List nodeList) throws Exception
	{
		// Runs the normal paste only when the delete logic did not take the list.
		if(!performAvDeleteLogic(nodeList)) {
            HashSet folders = new HashSet(nodeList);
            // Source folders are collected before the paste runs so they can be refreshed
            // afterwards.
            Collection sourceFolders = MoveToolkit.getSourceFolders(nodeList);
            FolderNode targetFolder = getTargetNode();
            try {
                super.performAction(nodeList);
            }
            catch (OperationVetoException e) {
                // ignored
            }
		
            for (Iterator it = sourceFolders.iterator(); it.hasNext();) {
                Node folder = (Node)it.next();
                folder.children().update();
            }
            targetFolder.children().update();
        }
	}

	private boolean performAvDeleteLogic(List nodeList)throws CommandFailedException,
			OperationVetoException, Exception
	{
		// Only a cut (MOVE) into a deleted-items folder is handled here; every other case reaches
		// default and returns false.
		switch(getTransferAction()){
		case TransferHandler.MOVE: // or cut action 
			if(getTargetNode() instanceof DeletedItemsFolderBaseNode){
				 //if the list holds an Avid node, the whole list goes to the delete action
                for (Iterator itr = nodeList.iterator(); itr.hasNext();){
                	Node node = (Node) itr.next();
					// One Avid node is enough to send the whole list, non-Avid nodes included, to
					// the DeleteAction executor; true then stops the normal paste.
					if(isAvidNode(node)){
						 DeleteAction action = (DeleteAction)ActionManager.getActionFactory().getAction(DeleteAction.class);
	                     ActionEvent event = new ActionEvent(this, 0, "DeleteAction");
	                     DeleteAction.DeleteExecutor executor = (DeleteAction.DeleteExecutor)action.createAsynchronousExecutor(event);
	                     executor.setWorkingNodes(nodeList);
	                     executor.execute();
	                     return true;
					}
                }
			}
		default:
			return false;
		}	
	}
	
	/**
	 * Does nothing; the wait cursor is set by the listener registered in the
	 * constructor.
	 */
	protected void handleOperationStart() throws OperationVetoException, InterruptedCommandException
	{
	}

	/**
	 * Does nothing.
	 */
	protected void handleOperationEnd() throws OperationVetoException, InterruptedCommandException
	{
		
	}

	/**
	 * Fires an OperationEvent for the progress dialog to indicate that a
	 * operation is now running.
	 */
	protected void handleNodeListOperationStart(List nodes) throws OperationVetoException, InterruptedCommandException
	{
		// Reports the node count so progress can be shown against it.
		if (getResponseHandler() != null) getResponseHandler().fireOperationEvent(null,
															 OPERATION_ID, 
															 nodes.size(),
															 null,
															 4);
	}

	/**
	 * Fires an OperationEvent for the progress dialog as the operation has
	 * finished.
	 */
	protected void handleNodeListOperationEnd() throws OperationVetoException, InterruptedCommandException
	{
		if (getResponseHandler() != null) getResponseHandler().fireOperationEvent(null,
				  											 OPERATION_ID, 
				  											 false,
				  											 null,
				  											 0);
	}

}
