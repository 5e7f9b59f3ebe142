/*
 * Collects merge conflicts for the connection's current transaction and applies them to a target
 * project. Callers fill the list with add(), may order it with sort(), and must set the target
 * project (and the source project, for version-handle name conflicts) before calling merge().
 * merge() settles content conflicts by automatic merge or a user request, then passes content and
 * structure conflicts to resolveConflicts. resolveConflicts sends each one to a content,
 * structure, name or import handler, and these share a set of touched nodes and handles that is
 * reported to the server at the end. The transaction is committed on success and rolled back on
 * failure, and the local working folder is deleted in either case.
 */
package net.lorrerel.JXDK.merge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MergeRequiredException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.GetTransactionMergeReportCommand;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.commands.RenameCommand;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.commands.UpdatePolicy;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.JXDK.params.MergeParam;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class MergeReport {
    private static final Logger LOG = Logger.getLogger(MergeReport.class.getName());
    /**
     * Root of the local working folder, which cleanUp deletes recursively together with everything
     * under it.
     */
    private String localPath;
    /**
     * Raw list of MergeConflict objects; merge processes them in list order, so any sort() call
     * has to happen before merge.
     */
    private List conflictList;
    /**
     * Node used for the merge operation events and for fetching a fresh report when the server
     * requires another merge.
     */
    private final DbNode baseNode;
    private ProjectConnection projectConnection;
    /**
     * resultProject is a second session on the source project, opened on demand by
     * createResultProject and logged out at the end of each resolveConflicts call.
     */
    private ProjectNode sourceProject, targetProject, resultProject;
    /**
     * Set to TRANSACTION_MERGE in the constructor; no code shown here changes it.
     */
    private MergeType mergeType; 
    /**
     * Transaction that was open when the report was built; merge commits it or rolls it back.
     */
    private final Transaction transaction;
    /**
     * Anonymous subclass whose only use is to call setParent and invalidate on moved children in
     * moveChildren.
     */
    private NodeAccessor nodeAccessor = new NodeAccessor() {}; 

    /**
     * compares based on length of DBPATH of source in MergeConflict
     */
    private static class DbPathComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // If a path property cannot be read, the error is logged and the pair counts as equal;
            // because Collections.sort is stable, such pairs keep their relative order.
            try {
                PropertyList pl1 = ((MergeConflict)o1).getData(DataType.SOURCE_BRANCH_TYPE).getPropertyList();
                PropertyList pl2 = ((MergeConflict)o2).getData(DataType.SOURCE_BRANCH_TYPE).getPropertyList();
                // Only the length of the source path matters: "/a" (2) sorts before "/a/b/c" (6),
                // so a folder's path always sorts ahead of paths inside it.
                Integer len1 = new Integer(pl1.getString(PropertyKey.DBPATH_DIRECT).length());
                Integer len2 = new Integer(pl2.getString(PropertyKey.DBPATH_DIRECT).length());
                
                return len1.compareTo(len2);
            }
            catch(PropertyException pe) {
                LOG.log(Level.SEVERE, "", pe);
                return 0;
            }
        }
    }

    /**
     * Reads the connection's open transaction without creating one; if none is open, construction
     * fails at once, because commit and rollback in merge depend on it.
     */
    public MergeReport(String localPath, ProjectConnection pc, DbNode baseNode) throws CommandFailedException {
		this.baseNode = baseNode; 
        this.localPath = localPath;
        this.projectConnection = pc;
        this.transaction = pc.getTransactionManager().getTransaction(false);
		if (transaction == null) throw new NullPointerException("transaction == null"); 
		
        // Starts with an empty list, so merge throws "nothingtomerge" until at least one conflict
        // has been added.
        conflictList = new ArrayList();
        mergeType = MergeType.TRANSACTION_MERGE;
    }
    
    public Transaction getTransaction() {
        return transaction;
    }
    
    /**
     * Needed by createResultProject, which opens a new session using this project's project and
     * authentication.
     */
    public void setSourceProject(ProjectNode node) {
        sourceProject = node;
    }
    
    /**
     * Must be set before merge, because resolveConflicts and every handler look up nodes in and
     * run commands on this project.
     */
    public void setTargetProject(ProjectNode node) {
        targetProject = node;
    }
    
   public ProjectNode getSourceProject() {
        return sourceProject;
    }
    
    public ProjectNode getTargetProject() {
        return targetProject;
    }    
    
    public String getLocalWorkingPath() {
        return localPath;
    }
    
    public MergeType getMergeType() {
        return mergeType;
    }
    
    /**
     * Appends without any duplicate check, so a conflict added twice is processed twice.
     */
    public void add(MergeConflict mc) {
        conflictList.add(mc);
    }
    
    /**
     * Index range is 0 to length()-1; anything outside it raises the list's
     * IndexOutOfBoundsException.
     */
    public MergeConflict get(int index) {
        return (MergeConflict) conflictList.get(index);
    }
    
    public int length() {
        return conflictList.size();
    }
    
    /**
     * Orders conflicts by source path length so that parent folders are resolved before their
     * contents; merge never calls this itself.
     */
    public void sort()
    {
        Collections.sort(conflictList, new DbPathComparator());
    }

    /**
     * Opens a Merge operation event and first settles content for each content conflict. It then
     * resolves all collected conflicts, deletes the local folder and commits. If the server
     * reports that another merge is needed, it fires a merge-required event with a freshly fetched
     * report and returns without rolling back. Command failures and vetoes roll back and are
     * rethrown.
     */
    public void merge(ResponseHandler rh, MergeParam param) throws CommandFailedException, OperationVetoException {
        List mergeList;
		
		if (rh == null) { throw new NullPointerException("responseHandler is null"); } 
        if (param == null) {
			throw new NullPointerException("mergeParam is null"); 
		}
        // An empty report fails with a localized "nothingtomerge" error before any event is fired.
        if (length() <= 0) 
        {
            Object[] a = new Object[0];
            throw CommandFailedException.format(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.merge.MergeReport.nothingtomerge", a);
        }

        mergeList = new ArrayList();
        try
        {
            try
            {
                // Passes the conflict count to the operation event; the matching close event is in
                // the inner finally block.
                rh.fireOperationEvent(baseNode, "Merge", length());
                // Conflicts that are neither content nor structure conflicts are not added to
                // mergeList and are never resolved.
                for (int i=0;i < length();i++)
                {
                    MergeConflict conflict = get(i);

					/** content conflict merge. */ 
                    if (conflict.isContentConflict()) {
						/** merge only if no merged content file exists yet */ 
						if (conflict.getResult() == null || conflict.getResult().getContentFile() == null) {
							// The parameter decides between an automatic content merge and asking
							// the user for a merged file; both are expected to leave a content
							// file on the result.
							if (param.getPerformContentMerge()) {
								conflict.performAutoContentMerge(rh);
							} else {
                    			conflict.requestMergeFromUser(rh);
							}
						}

						// A content conflict is queued whether or not merging was needed here, so
						// a result file prepared earlier is still checked in.
						mergeList.add(conflict);
                    }
                    else if (conflict.isStructureConflict()) {
						// Structure conflicts need no preparation here; the event pair only
						// brackets the step, and the real work happens in resolveConflicts.
						rh.fireOperationEvent((DbNode)null, "Merge", true); 
						mergeList.add(conflict); 
						rh.fireOperationEvent((DbNode)null, "Merge", false); 
                    }
                }
            
                //complete merge by either transferring content, structure, moving to target branch, etc. 
                resolveConflicts(rh, mergeList, param.getComment());
            }
            finally{
                // Runs even when resolution fails, so the local working folder is always deleted.
                // A CommandFailedException from cleanUp reaches the outer catch and causes a
                // rollback.
                rh.fireOperationEvent(baseNode, "Merge", false);
                cleanUp();
            }

            // Commit happens only after the inner try finished without an exception and cleanup
            // succeeded.
            getTransaction().commit();
        }
        catch (MergeRequiredException e) {
            // The transaction is left open; listeners get the new report so the user can merge
            // again within the same transaction.
            MergeReport report = GetTransactionMergeReportCommand.create().executeGetMergeReport(rh, baseNode);
            rh.fireMergeRequiredEvent(e, getTransaction(), baseNode, report);
            return;
        }
        catch (CommandFailedException e) {
            getTransaction().rollback();
            throw e;
        }
        catch (OperationVetoException e) {
            getTransaction().rollback();
            throw e;
        }
        finally {
            // Always fires a final close event, including after the early return for a required
            // merge.
            rh.fireOperationEvent((DbNode)null, "Merge", false);
        }
    }
	
    /**
     * Sends each conflict to a handler. When target data exists and there is no type-4 conflict,
     * content and structure changes are applied to the target node; otherwise the source node is
     * name-resolved or imported. The touched nodes and handles are then sent in one
     * "TouchObjectsDuringMerge" command, followed by "RegisterMerge" with the comment. A
     * result-project session opened meanwhile is logged out even on failure.
     */
    private void resolveConflicts(ResponseHandler responseHandler, List mergeObjects, String comment) throws CommandFailedException, OperationVetoException {
        MergeConflict mergeObject;
        MergeData currentData;
        MergeResult mergeItem;
        DbNode dbNode, otherNode;
		// A set, so a node touched by several handlers is reported once, as far as the node types'
		// equality allows.
		HashSet touchedItems = new HashSet(); 
        // Fetched again from the connection rather than taken from the field; only the import
        // handler uses it, to mark nodes as modified.
        Transaction tm = projectConnection.getTransactionManager().getTransaction(false);
        // Cleared so that this call creates its own result session if needed, and the finally
        // block logs out only that one.
        resultProject = null;

        try {
            for (int z = 0; z < mergeObjects.size(); z++)
            {
                mergeObject = (MergeConflict)mergeObjects.get(z);
                currentData = mergeObject.getData(DataType.TARGET_BRANCH_TYPE);
                mergeItem = mergeObject.getResult();
                
                /**
                 * node exists in target branch and there is no name conflict
                 */
                if (currentData != null && ! mergeObject.hasConflictType(4))
                {
					/** our node we are operating */ 
                    dbNode = currentData.getDbNode();
                    // History entries are replaced by their database parent so that check-in,
                    // rename and move act on the item itself.
                    if (dbNode instanceof HistoryNode)
                        dbNode = ((HistoryNode)dbNode).getDbParent();

					/** apply changes to file as done in commands. */ 
                    if (mergeObject.isContentConflict()) {						
						// A conflict can be both content and structure; content is checked in
						// first, then the structure changes run on the same node.
						touchedItems = handleContentConflict(responseHandler, mergeObject, touchedItems, dbNode, comment); 
                    }
					
					// apply structure conflict changes as if we had done it ourselves
                    if (mergeObject.hasConflictType(1)) {
						touchedItems = handleStructureConflict(responseHandler, mergeObject, touchedItems, dbNode, comment); 
                    }
                }

				/** no target branch data or a name conflict: resolve the name conflict or import the node to target branch */ 
				else {
                    // Without source data the conflict is skipped entirely and nothing is touched
                    // for it.
                    MergeData sourceData = mergeObject.getData(DataType.SOURCE_BRANCH_TYPE);
                    if (sourceData != null) {
                    	otherNode = sourceData.getDbNode();
						if (otherNode instanceof HistoryNode) {
                        	otherNode = ((HistoryNode)otherNode).getDbParent();
						}

						/** node with same name already exists for source */ 
						if (mergeObject.hasConflictType(4)) {
							// The target node is passed as is; handleNameConflict itself maps
							// version handles to their version-independent node.
							touchedItems = handleNameConflict(responseHandler, mergeItem, touchedItems, currentData.getDbNode(), otherNode, comment); 
						}
						
                        else {
							touchedItems = handleImportConflict(responseHandler, mergeItem, touchedItems, tm, otherNode, comment); 
                        }
                    }
                }
            }

            // DbNodes are added by handle, with history entries mapped to their parent; Handles
            // are added directly; any other object in the set is ignored.
            ParamObjectList pol = new ParamObjectList();
            for (Iterator iter = touchedItems.iterator(); iter.hasNext();) {
            	Object o = iter.next(); 
            	if (o instanceof DbNode) {
            		DbNode n = (DbNode)o; 
            		if (n instanceof HistoryNode) {
            			n = ((HistoryNode)n).getDbParent(); 
            		}
                    pol.add(new ParamObject(n.getHandle()));            		
            	}
            	else if (o instanceof Handle) {
                    pol.add(new ParamObject((Handle)o));            		
            	}
            }
            ParamList params = new ParamList();
	        params.add("ObjectList", pol);
            // Runs even when the list is empty, and always before RegisterMerge.
            targetProject.runCommand(responseHandler, "TouchObjectsDuringMerge", params);

            params = new ParamList();
            params.set("Comment", comment);
            targetProject.runCommand(responseHandler, "RegisterMerge", params);
            
        }
        finally {
            // Only a session opened by createResultProject during this call is logged out.
            if (resultProject != null)
            {
                resultProject.logout();
            }
        }
    }

	/**
	 * Checks the merged result file in over the target node, keeping its check-out state, then
	 * forces a get-latest that replaces the local copy. The node must be a VersionControlFileNode,
	 * and the conflict's result must carry a content file, as prepared in merge.
	 */
	private HashSet handleContentConflict(ResponseHandler responseHandler, MergeConflict mergeObject, HashSet touchedItems, DbNode dbNode, String comment) throws CommandFailedException, OperationVetoException {
		VersionControlFileNode vcFile = (VersionControlFileNode)dbNode; 
        MergeResult mergeItem = mergeObject.getResult();
        PlatformFile resultFile = mergeItem.getContentFile();
        
        /** keep the node checked out if it already was */ 
        boolean isCheckedOut = dbNode.isCheckedOut();
        CheckInCommand checkInParams = CheckInCommand.create();
        checkInParams.setIgnoreCheckOutInfo(true);
        checkInParams.setComment(comment);
        checkInParams.setLocalFile(resultFile);
        checkInParams.setKeepCheckedOut(isCheckedOut);
        checkInParams.execute(responseHandler, dbNode);
        
        // Forced update with replacement of checked-out copies makes the local file match the
        // version that was just checked in.
        GetLatestVersionCommand getLatestParams = GetLatestVersionCommand.create();
        getLatestParams.setUpdatePolicy(UpdatePolicy.FORCE_UPDATE);
        getLatestParams.setOverwriteCheckedOut(OverwritePolicy.REPLACE);
        getLatestParams.executeGetLatestVersion(responseHandler, vcFile);

		touchedItems.add(vcFile);  
        
        return touchedItems; 
	}

	/**
	 * Applies a structure result to the target node. With a result present, the recorded choice is
	 * applied without asking: rename, delete, undelete and move, or just touch. Without one, the
	 * source rename or move is offered to the user, provided ableToMoveOrRename allows it. Every
	 * path ends by firing a node-updated event for the node.
	 */
	private HashSet handleStructureConflict(ResponseHandler responseHandler, MergeConflict mergeObject, HashSet touchedItems, DbNode dbNode, String comment) throws CommandFailedException, OperationVetoException {
		DbNode otherNode; 
		MergeResult mergeItem = mergeObject.getResult();

        if (mergeItem != null)
        {
            // Here the result node and the target node carry different names. A CLEAR or TARGET
            // result keeps the target name; any other result renames the target to the result's
            // name.
            if (wasRenamed(mergeItem.getDbNode(), dbNode))
            {
                if (mergeItem.getStructureResultType().equals(ResultType.CLEAR_TYPE) ||
                    mergeItem.getStructureResultType().equals(ResultType.TARGET_TYPE))
				{
					touchedItems.add(dbNode); 
                }
                else
                {
                    DbNode src = mergeItem.getDbNode();
                    RenameCommand.create(getName(src)).executeRename(responseHandler, dbNode);
                }
            }
            else
            {
                // Same name, so the result is treated as a location or deletion change unless
                // CLEAR or TARGET keeps the target as it is.
                if (mergeItem.getStructureResultType().equals(ResultType.CLEAR_TYPE) ||
                    mergeItem.getStructureResultType().equals(ResultType.TARGET_TYPE))
                {
					touchedItems.add(dbNode); 
                }
				else 
                {
                	DbNode src = mergeItem.getDbNode(); 
					/** for a history node work with its DbNode */ 
					if (src instanceof HistoryNode) {
						src = ((HistoryNode)src).getDbParent(); 
					}

                    /**
                     * result node is deleted: delete in target as well,
                     * otherwise undelete if needed and move to the result location
                     */ 
					if (src instanceof DeletedItemCommands) {
	                    // The dedicated handler answers the delete warning automatically, so no
	                    // prompt reaches the user during this delete.
	                    DeleteCommand.create().executeDelete(new MergeResponseHandler(), dbNode);
					}
                    else {
                        if (dbNode instanceof DeletedItemCommands) {
							// Children and properties are flushed and the handle is saved before
							// the undelete; the node is then rebuilt from that handle in the
							// target project, so the move acts on a node loaded after the restore.
							Children children = ((FolderNode)dbNode.getParent()).children(); 
							children.flush(); 
	                        Handle folderHandle = dbNode.getHandle();
	                        dbNode.properties().flushAll(); 
	                        UndeleteCommand.create().executeUndelete(responseHandler, dbNode);
	                        dbNode = DbNode.createFromHandle(targetProject, folderHandle);
                        }

                        // Uses the unwrapped result node; getTargetParent handles history entries
                        // itself and falls back to the nearest existing ancestor.
                        FolderNode thisParent = getTargetParent(responseHandler, mergeItem.getDbNode(), comment);
                        MoveCommand.create(thisParent).executeMove(responseHandler, dbNode);
					}
                }
            }
        }
        /** no merge result: ask the user whether to apply the source rename or move */
		else {
			MergeData sourceData = mergeObject.getData(DataType.SOURCE_BRANCH_TYPE); 

			// This branch assumes source data is present for a structure conflict that has no
			// result.
			otherNode = sourceData.getDbNode();

			if (wasRenamed(otherNode, dbNode)) {
                    	/** folders are only renamed if the source folder has no child of the target name */ 
                    if (otherNode instanceof FolderNode) {
                    	// A folder is renamed only when the source folder has no child whose name
                    	// matches the target's; otherwise nothing is done and the node is not
                    	// touched.
                    	Node child = JXDKUtilities.findNode(otherNode, dbNode.getName());
                        if (child == null) {  
                            if (otherNode instanceof VersionNode) {
                                otherNode = ((VersionNode)otherNode).getDbParent();
                            }
                            String sName = getName(otherNode);
                            String tName = getName(dbNode);

			                // The prompt arguments are (target name, source name) and default to
			                // yes; answering no leaves the name and only touches the node.
			                if (ableToMoveOrRename(targetProject, otherNode, dbNode)) {
    	                        if (responseHandler.fireLocalizedYesNoUserEvent(dbNode, 
    	                        		JXDKLocalization.getInstance(),
    	                                "Merge.Rename",
    	                                new Object[]{tName, sName},
    	                                true) == ResponseHandler.IDYES) 
    	                        {
    	                        	RenameCommand.create(sName).executeRename(responseHandler, dbNode);
    	                        }
    	                        else {
    	                        	touchedItems.add(dbNode); 
    	                        }
			                }
			                /** cannot rename: ask whether to continue and just touch the node */ 
			                else {
			                	// Throws OperationVetoException if the user cancels, which makes
			                	// merge roll back; otherwise the node is only touched.
			                	continueWithMerge(responseHandler, otherNode); 
			                	touchedItems.add(dbNode); 
			                }
                            
                        }
                    }
                    else {
                        if (otherNode instanceof VersionNode) {
                            otherNode = ((VersionNode)otherNode).getDbParent();
                        }
                    
                    	String sName = getName(otherNode);
                    	String tName = getName(dbNode);

		                if (ableToMoveOrRename(targetProject, otherNode, dbNode)) {
                        	if (responseHandler.fireLocalizedYesNoUserEvent(dbNode, 
                        			JXDKLocalization.getInstance(),
                                "Merge.Rename", 
                                new Object[]{tName, sName},
                                true) == ResponseHandler.IDYES) {
                                // This branch renames using the source's display name, while the
                                // folder branch uses the NAME_DIRECT property value.
                                RenameCommand.create(otherNode.getDisplayName()).executeRename(responseHandler, dbNode);
                            }
                            else {
                                touchedItems.add(dbNode); 
                            }
		                }
		                /** cannot rename: ask whether to continue and just touch the node */ 
		                else {
		                	continueWithMerge(responseHandler, otherNode); 
		                	touchedItems.add(dbNode);
		                }
                    }
			}
			else {
				// Full paths are compared case-insensitively: "/A/x" against "/a/x" counts as
				// unchanged and nothing is touched, while "/a/x" against "/b/x" counts as a move
				// and is offered to the user.
				String oldParentPath = otherNode.getDbPath(); 
				String thisPath = dbNode.getDbPath(); 
				if (!thisPath.equalsIgnoreCase(oldParentPath)) {  
                    /** paths differ so the node was moved */ 
                    if (ableToMoveOrRename(targetProject, otherNode, dbNode)) {
                        if (responseHandler.fireLocalizedYesNoUserEvent(dbNode, 
	                        			JXDKLocalization.getInstance(),
	                                    "Merge.Move",
	                                    new Object[]{thisPath, oldParentPath},
	                                    true) == ResponseHandler.IDYES) 
                        {
                        	DbNode resultNode = otherNode; 
                        	if (resultNode instanceof HistoryNode) {
                        		resultNode = ((HistoryNode)resultNode).getDbParent();
                        	}
                        	// This branch tests only for DeletedFolderNode, whereas the
                        	// result-driven branch tests for the broader DeletedItemCommands.
                        	if (resultNode instanceof DeletedFolderNode) {
	                            DeleteCommand.create().executeDelete(new MergeResponseHandler(), dbNode);
                        	}
                            else {
                                if (dbNode instanceof DeletedFolderNode) {
        							Children children = ((FolderNode)dbNode.getParent()).children(); 
        							children.flush(); 
        	                        Handle folderHandle = dbNode.getHandle();
        	                        dbNode.properties().flushAll(); 
        	                        UndeleteCommand.create().executeUndelete(responseHandler, dbNode);
        	                        dbNode = DbNode.createFromHandle(targetProject, folderHandle);
                                }
                            
    	                        // The destination is the target-project counterpart of the source
    	                        // node's parent, or its nearest existing ancestor.
    	                        FolderNode thisParent = getTargetParent(responseHandler, otherNode, comment);
		                        MoveCommand.create(thisParent).executeMove(responseHandler, dbNode);
	                        }
                        }
                        else {
	                        touchedItems.add(dbNode); 
	                    }
		                
                    }
                    else {
	                	continueWithMerge(responseHandler, otherNode); 
	                    /**
	                     * cannot move: nothing done but touching the node
	                     */
	                    touchedItems.add(dbNode);
                    }
                }
            }
		}

        //structure of the node was updated in the database, notify listeners
 		NodeEventModel.getInstance().fireNodeUpdatedEvent(dbNode, 0x00000005); 

        // The same set object comes back; the caller reassigns it only for uniformity.
        return touchedItems; 
	}

	/**
	 * Resolves a type-4 conflict between a target node and a source node. When the target handle
	 * is a version handle, the version-independent node is used, looked up through a
	 * result-project session if needed. If the source and target handles are equal, the user may
	 * only continue or cancel. Otherwise the target is either replaced, by deleting it and moving
	 * its children under the source node, or kept, with the source's copy in the target branch
	 * deleted.
	 */
	private HashSet handleNameConflict(ResponseHandler responseHandler, MergeResult mergeItem, HashSet touchedItems, DbNode dbNode, DbNode otherNode, String comment) throws CommandFailedException, OperationVetoException {
		FolderNode thisParent = (FolderNode)dbNode.getParent(); 
		if (dbNode.getHandle().getType() == Handle.Type.VERSION) {
            Handle bdh = getBDH(dbNode.getHandle());
            DbNode result = DbNode.createFromHandle(dbNode, bdh);
            // A node that cannot be built next to the original is looked up in a separate session
            // on the source project instead.
            if (result == null) {
                result = DbNode.createFromHandle(createResultProject(), bdh);
            }
            dbNode = result;
            thisParent = (FolderNode)dbNode.getParent(); 
		}
		// May be null when the source item has no counterpart in the target branch; the keep
		// branch below checks for that.
		DbNode sourceInTargetBranch = DbNode.createFromHandle(targetProject, otherNode.getHandle()); 
		if (otherNode.getHandle().equals(dbNode.getHandle())) {
			/** same node on both sides: ask whether to continue and just touch it */ 
			continueWithMerge(responseHandler, otherNode); 
        	touchedItems.add(dbNode); 
		}
		else {
			/** merge structure */ 
			boolean replaceTarget = false; 
            if (mergeItem != null)
            {
                // Any structure result other than CLEAR or TARGET counts as choosing the source
                // side.
                if (! mergeItem.getStructureResultType().equals(ResultType.CLEAR_TYPE) &&
                    ! mergeItem.getStructureResultType().equals(ResultType.TARGET_TYPE) )
                {
                	replaceTarget = true; 
                }
            } 
			else {
					// With no recorded result, the user is asked, with a default of yes, whether
					// to replace the target item of this name.
					String name = getName(dbNode);
					Object[] messageOptions = {name};
					if (responseHandler.fireLocalizedYesNoUserEvent(dbNode, 
					                                                JXDKLocalization.getInstance(),
					                                                "Merge.Replace",
					                                                messageOptions,
					                                                true) == ResponseHandler.IDYES) 
					{
						replaceTarget = true;
					}
			}
			
			if (replaceTarget) {
				// The parent's cached children are flushed before the delete so that later lookups
				// do not see the removed item.
				thisParent.children().flush(); 
                if (dbNode instanceof DeletedItemCommands && thisParent instanceof DeletedItemsFolderBaseNode) {
                	/** item is already in the trash: only touch it */ 
                	touchedItems.add(dbNode); 
                }
                else {
                    // The handle is saved before the delete because moveChildren looks the deleted
                    // folder up again by this handle to reach its children.
                    Handle folderHandle = dbNode.getHandle();
                    dbNode.properties().flushAll(); 
					DeleteCommand.create().execute(new MergeResponseHandler(), dbNode);
                    moveChildren(responseHandler, folderHandle, otherNode.getHandle()); 
                }
			}
			else {
				// A live copy of the source in the target branch is deleted; a missing or already
				// deleted one is only touched. In both cases the target node is touched.
				if (!(sourceInTargetBranch instanceof DeletedItemCommands) && sourceInTargetBranch != null) {
					DeleteCommand.create().executeDelete(new MergeResponseHandler(), sourceInTargetBranch);
				}
                else {
	                touchedItems.add(otherNode); 
                }
                touchedItems.add(dbNode); 
			}
		}

		return touchedItems; 
	}

	/**
	 * Opens at most one extra session per resolveConflicts call, using the source project's
	 * project and authentication, and logs in only when the new node is not already connected.
	 */
	private ProjectNode createResultProject() throws CommandFailedException, OperationVetoException {
        if (resultProject == null) {
            resultProject = new ProjectNode(sourceProject.getProject(), sourceProject.getAuthentification(), null);
            if (!resultProject.isConnected()) {
				resultProject.login();
            }
        }

        return resultProject;
    }

    /**
     * The parent lookup happens before any decision. A SOURCE result, or a yes to the
     * "Merge.Import" prompt showing the source path, marks the source handle as modified in the
     * transaction; any other outcome only touches the source node.
     */
    private HashSet handleImportConflict(ResponseHandler responseHandler, MergeResult mergeItem, HashSet touchedItems, Transaction tm, DbNode otherNode, String comment) throws CommandFailedException, OperationVetoException {
		getTargetParent(responseHandler, otherNode, comment);
        if (mergeItem != null)
        {
            if (mergeItem.getStructureResultType().equals(ResultType.SOURCE_TYPE))
            {
                tm.setModified(otherNode.getHandle());
            }
            else
            {
               	touchedItems.add(otherNode); 
            }
        }
        else
        {
            Object[] messageOptions = {otherNode.getDbPath()};
            if (responseHandler.fireLocalizedYesNoUserEvent(otherNode, 
                                                            JXDKLocalization.getInstance(),
                                                            "Merge.Import",
                                                            messageOptions,
                                                            true) == ResponseHandler.IDYES) 
            {
                tm.setModified(otherNode.getHandle());
            }
			else 
            {
            	touchedItems.add(otherNode); 
            }
        }
        
        return touchedItems; 
	}

    /**
     * Looks for an item named like the source inside the target-project counterpart of the
     * source's parent, using the project itself when that parent is the project root. Returns true
     * when there is no counterpart parent or no such item. When the item exists, returns false for
     * a null targetNode or when wasRenamed(targetNode, item) holds. For example, a same-named
     * targetNode gives wasRenamed false, so the result is true.
     */
    static boolean ableToMoveOrRename(ProjectNode targetProject, DbNode sourceNode, DbNode targetNode)
    throws CommandFailedException
    {
        if (sourceNode instanceof HistoryNode)
            sourceNode = ((HistoryNode)sourceNode).getDbParent();
        
        DbNode tParent = (DbNode)sourceNode.getParent(); 
        FolderNode targetParent = null; 
		if (tParent.getHandle().equals(targetProject.getHandle())) {
			targetParent = targetProject; 
		}
		else {
	        targetParent = (FolderNode)DbNode.createFromHandle(targetProject, tParent.getHandle());
        }
        
        if (targetParent != null)
        {
            DbNode dbNode = (DbNode)JXDKUtilities.findNode(targetParent, getName(sourceNode));
            if (dbNode != null)
            {
                if (targetNode != null)
                {
                    if (wasRenamed(targetNode, dbNode))
                        return false;
                    else //moved into branch
                        return true;
                }
                else
                    return false;
            }
            else
                return true;
        }

        return true;
    }

    /**
     * Responds to user events during deletes. The two expected warning IDs, compared
     * case-insensitively, are answered with 0; any other ID is logged as severe and answered with
     * 1.
     */
    private static class MergeResponseHandler extends ResponseHandler implements UserListener {
        MergeResponseHandler() {
            try {
                // The handler registers itself as its own listener; if registration fails, the
                // exception is turned into an AssertionError rather than passed on.
                addUserListener(this);
            }
            catch(TooManyListenersException tme) {
                throw new AssertionError(tme);
            }
        }
        public int notifyUser(UserEvent e) {
                if(e.getID().equalsIgnoreCase("Delete.Warning"))
                        return 0;
                if(e.getID().equalsIgnoreCase("UndoCheckOut.LocalFileChanged"))
                        return 0;
                
                LOG.log(Level.SEVERE, "Unexpected UserEvent for MergeResponseHandler: " + e.getID());
                return 1;
        }
    }
    
    /**
     * Shows a two-option prompt, continue at index 0 and cancel at index 1, for the node's path,
     * and repeats it until one of those indices comes back. Cancel throws OperationVetoException,
     * so the merge stops and rolls back; otherwise it returns true, which callers ignore.
     */
    private static boolean continueWithMerge(ResponseHandler responseHandler, DbNode dbNode) throws OperationVetoException, CommandFailedException {
        int response = 1;
        String[] options =
        {
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.continue"),
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Cancel")
        };

        do
        {
            response = responseHandler.fireUserEvent(dbNode, JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.Merge.ItemExistsContinue", new Object[]{dbNode.getDbPath()}), "Merge.ItemExistsContinue", options, 0);
        }
        while (response != 0 && response != 1);

        if (response == 1) { throw new OperationVetoException(); }
        return true;
    }
    
    /**
     * Property caches are flushed so that current names are compared. Names equal ignoring case
     * give false. Otherwise the node1 "Delete_OldName" value decides: false if it equals name2,
     * true otherwise. If node1 has no such value, node2's value is compared with name1 in the same
     * way, and true is returned when neither node has one. For example, "b" and "a" with node1's
     * old name "a" gives false.
     */
    private static boolean wasRenamed(DbNode dbNode1, DbNode dbNode2) throws CommandFailedException
    {
        PropertyKey OLD_NAME = PropertyKey.get("Delete_OldName");
        dbNode1.properties().flushAll(); 
        dbNode2.properties().flushAll(); 
        String name1 = getName(dbNode1);
        String name2 = getName(dbNode2);
        if(!name1.equalsIgnoreCase(name2)) {
            try {
                String originalName1 = dbNode1.properties().getString(OLD_NAME);
                return !originalName1.equalsIgnoreCase(name2);
            }
            catch(PropertyNotSetException pnse) {
                try {
                    String originalName2 = dbNode2.properties().getString(OLD_NAME);
                    return !originalName2.equalsIgnoreCase(name1);
                }
                catch(PropertyNotSetException pnse1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * The version-independent form of the handle, used to reach the item itself rather than one of
     * its versions.
     */
    private Handle getBDH(Handle versionHandle)
    {
        return versionHandle.toVersionIndependentHandle();
    }

    /**
     * Finds the target-project folder matching the node's parent: the project itself for the root,
     * else by handle, else by full path. If all three fail, it cuts the last path segment off
     * until a folder is found, ending at the project. For "/a/b/c", index 6 gives lastIndexOf('/',
     * 4) = 4 and tries "/a/b", then 2 and "/a", then 0, which falls back to the project.
     */
    private FolderNode getTargetParent(ResponseHandler responseHandler, DbNode dbNode, String comment) throws CommandFailedException, OperationVetoException {
        if (dbNode instanceof HistoryNode)
        {
            dbNode = ((HistoryNode)dbNode).getDbParent();
        }
        
        DbNode resultParent = (DbNode)dbNode.getParent(); 
        String parentPath = resultParent.getDbPath();
        FolderNode thisParent = null; 
		if (resultParent.getHandle().equals(targetProject.getHandle())) {
			thisParent = targetProject;
		}
		else {
        	thisParent = (FolderNode)DbNode.createFromHandle(targetProject, resultParent.getHandle());
        }
        
        /**
         * try to fix path by trying to shorten
         * path
         */
        if (thisParent == null) {
        	thisParent = (FolderNode)JXDKUtilities.findNode(targetProject, parentPath); 
        }
        if (thisParent == null) {
            int index = parentPath.length();
            while (thisParent == null)
            {
                // Starting the search two characters before the previous cut skips the slash just
                // removed, so each pass drops exactly one segment; the loop ends because index
                // shrinks until it is no longer positive.
                index = parentPath.lastIndexOf('/', index - 2);
                if (index > 0)
                {
                    parentPath = parentPath.substring(0, index);
                    thisParent = (FolderNode)JXDKUtilities.findNode(targetProject, parentPath);
                }
                else
                {
                    thisParent = targetProject;
                }
            }
        }
        
        return thisParent;
    }
    
    /**
     * Reads the folder with the first handle from the target project, which here is the target
     * item just deleted. Each child is moved under the node with the second handle, one server
     * "Move" command per child. A folder with no children, or a handle that does not resolve to a
     * folder, leaves everything unchanged.
     */
    private void moveChildren(ResponseHandler responseHandler, Handle targetParentHandle, Handle sourceParentHandle)
    throws CommandFailedException
    {
        DbNode dbNode = DbNode.createFromHandle(targetProject, targetParentHandle);
        if (dbNode instanceof FolderNode)
        {
            FolderNode folderNode = (FolderNode)dbNode;
            Children children = folderNode.children(); 
			if ( children.size() > 0 )
            {
                FolderNode newParent = (FolderNode)DbNode.createFromHandle(targetProject, sourceParentHandle);
                /*
                 * iterate over a copy, since moving the children modifies the folder's children
                 */
                ArrayList childrenList = Algorithms.toCollection(children, new ArrayList(children.size()));
                Iterator i = childrenList.iterator(); 
                while (i.hasNext())
                {
                    DbNode child = (DbNode)i.next(); 
                    ParamList inParams = new ParamList();
                    inParams.add("ParentHandle", newParent.getHandle());
                    child.runCommand(responseHandler, "Move", inParams);
                    
                    // The cached parent and properties are dropped and the node is invalidated, so
                    // that reloading by handle reflects the move; a child that can no longer be
                    // found raises AssertionError.
                    nodeAccessor.setParent(child, null); 
                    child.properties().flushAll();
                    Handle h = child.getHandle(); 
                    nodeAccessor.invalidate(child); 
                    Node n = DbNode.createFromHandle(targetProject, h);
                    if (n == null) throw new AssertionError("Can't find node: "+ h); 
                }
            }
        }
    }

    /**
     * 
     * @param folder - a files object representing folder to be deleted
     * @throws IOException 
     */
    private void recursiveDeleteFolder(PlatformFile folder) throws IOException {
        // A folder that is already gone is not an error.
        if (folder.exists())
        {
            DefaultFileDelegate.getInstance().recursiveDelete(folder);
        }
    }

    /**
     * Deletes the whole local working folder tree and wraps I/O failures in
     * CommandFailedException; merge calls this after every attempt, whether it succeeded or not.
     */
    public void cleanUp() throws CommandFailedException  {
        PlatformFile tempRootFolder = PlatformManager.fileFromLocalPath(this.localPath);
        try {
            recursiveDeleteFolder(tempRootFolder);
        }
        catch (IOException e) {
            throw new CommandFailedException(e);
        }
    }
    
    public String toString()
    {
    	// Shows only the conflict list.
    	return new ToStringHelper(this).append(conflictList).toString();
    }
    
    /**
     * handle proper retrieval of node name. 
     * @param n The node to get name from. 
     * @return the node name. 
     * @throws CommandFailedException 
     */
    private static String getName(DbNode n) throws CommandFailedException {
        // Names are read from the NAME_DIRECT property rather than from the node's own name
        // accessor; wasRenamed flushes the property cache first so this read is current.
        return n.properties().getString(PropertyKey.NAME_DIRECT);  
    }
}
