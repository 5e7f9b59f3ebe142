package net.lorrerel.JXDK.visitors;

import java.net.URL;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.BundleOverwritePolicy;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.requests.PrepareUndoCheckOutResponse;
import net.lorrerel.JXDK.connection.requests.UndoCheckOutResponse;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.UndoCheckOutPermission;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

/**
 * Undoes check-outs on folders, versioned files, links, abstract assets and deleted items. Each
 * item is handled under a lock on its node, with pre, post and failed events around the actual
 * work.
 */
public class UndoCheckOutVisitor
  extends CheckedOutItemsVisitor
{
  
  /**
   * Creates a new UndoCheckOutVisitor.
   *
   *
   * @param p_responseHandler the handler receiving events of this operation
   * @param p_param the undo check out command
   */
  protected UndoCheckOutVisitor(ResponseHandler p_responseHandler,
                                UndoCheckOutCommand p_param)
  {
    // ANY_USER makes the traversal consider items checked out by any user, not only the current
    // one.
    super(p_responseHandler, p_param, 
          CheckedOutItemsVisitor.SearchMode.ANY_USER);
  }
  
  /**
   * Visits a unversioned folder.
   *
   *
   * @param p_localFile the file associated with the node
   * @param p_node  the folder
   *
   * @throws CommandFailedException if an error occurs inside the kernel or
   *                                in an external API.
   * @throws OperationVetoException if the operation is vetoed.
   */
  public void visitFolder(FolderNode p_node, PlatformFile p_localFile)
    throws CommandFailedException, OperationVetoException
  {
    // The folder's touch time is recorded before any change and restored in the finally block, so
    // undoing children does not leave the folder with a changed timestamp, even if an exception
    // escapes.
    TouchTimeManager touchTimeManager = TouchTimeManager.getInstance();
    touchTimeManager.updateTouchTimeInfo(p_node);
    try { 
      // At the top level with recursion enabled, only the children are processed and the folder's
      // own check-out is left alone. At any deeper level, or without recursion, the folder itself
      // is undone.
      if (getDepth() == 0 && getUndoCheckOutParam().isRecursionEnabled()) {
        // recurse into the children first
        executeChildrenFirstRecursion(p_node);
      }
      else {
        // undo the check out on the folder itself
        executeUndoCheckOutOnFolder(p_node, getUndoCheckOutParam(), p_localFile);
      }
    }
    finally { 
      touchTimeManager.flushTouchTimeInfo(p_node);    
    }
  }
  
  /**
   * Visits a versioned folder.
   *
   * @param p_node  the folder
   *
   * @throws CommandFailedException if an error occurs inside the kernel.
   * @throws OperationVetoException if the user cancels this operation.
   */
  @Override
  public void visitVersionControlFolder(VersionControlFolderNode p_node)
    throws CommandFailedException, OperationVetoException
  {
    // The local file is fetched before visiting, because the DELETE policy needs the folder's path
    // after the undo has run.
    PlatformFile localFile = p_node.getLocalFile();
    visitFolder(p_node, localFile);
    if (getUndoCheckOutParam().getUpdatePolicy() ==
        UndoCheckOutCommand.UpdatePolicy.DELETE) {
      deleteLocalFolder(localFile);
    }
  }
  
  /**
   * Versioned files go through the full path: local revert or delete, the server undo, and a
   * possible move to a new parent.
   */
  @Override
  public void visitVersionControlFile(VersionControlFileNode p_node)
    throws CommandFailedException, OperationVetoException
  {  
    executeUndoCheckOutOnFile(p_node, getUndoCheckOutParam());
  }
  
  /**
   * Undo is applied to the link's target; the link's own cached properties are then dropped so
   * they are reread.
   */
  @Override
  public void visitLink(LinkNode p_node)
    throws CommandFailedException, OperationVetoException
  {
    // trigger resolving
    p_node.acceptOnTarget(this);        
    p_node.properties().flushAll();
    
    // Event type 3 with no 4 bit signals an update without a changed local file.
    NodeEventModel.getInstance().fireNodeUpdatedEvent(p_node, NodeEvent.PROPERTIES_UPDATED);
  }
  
  @Override
  public void visitAbstractAssetFile(AbstractAssetFileNode p_node)
  throws CommandFailedException, OperationVetoException
  {
    executeUndoCheckOutAbstractAsset(p_node, getUndoCheckOutParam());
  }
  
  @Override
  public void visitDeletedFile(DeletedFileNode p_node)
  throws CommandFailedException, OperationVetoException
  {
    executeUndoCheckOutAbstractAsset(p_node, getUndoCheckOutParam());
  }
  
  @Override
  public void visitDeletedFolder(DeletedFolderNode p_node)
  throws CommandFailedException, OperationVetoException
  {
    executeUndoCheckOutAbstractAsset(p_node, getUndoCheckOutParam());
  }
  
  /**
   * Gets the current command param and casts it to 
   * an <code>UndoCheckOutCommand</code>.
   * 
   * @return the param typecasted to an <code>UndoCheckOutCommand</code>.
   */
  private UndoCheckOutCommand getUndoCheckOutParam()
  {
    // The cast assumes this visitor is always run with an UndoCheckOutCommand as its current
    // parameter.
    return (UndoCheckOutCommand) getCurrentParam();
  }
  
  protected void executeUndoCheckOutOnFile(VersionControlFileNode p_node,
                                           UndoCheckOutCommand p_param)
    throws CommandFailedException, OperationVetoException
  {
    // The node is checked before the lock is taken. Start and end operation events are always
    // paired through the finally block.
    checkNode(p_node);
    synchronized (p_node) {
      try {
        getResponseHandler().fireOperationEvent(p_node, getOperationID(), true);
        // Items not changed by any user are skipped without pre, post or failed events, though
        // start and end operation events still fire.
        if (p_node.isChangedByAnyUser()) {
          // If the item is not checked out, nothing needs to be done.
          
          // fire an event, return a new param if someone changed our args
          p_param = NodeEventModel.getInstance().
            firePreUndoCheckOutEvent(p_node, getResponseHandler(), p_param);
          // Every failure kind fires the failed event and is then rethrown unchanged, so the post
          // event fires only on success.
          try {
            executeUndoCheckOutNoEvents(p_node, p_param);
          }
          catch (CommandFailedException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node,getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (RuntimeException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          NodeEventModel.getInstance().firePostUndoCheckOutEvent
            (p_node,getResponseHandler(), p_param);
        }
      }
      finally {
        getResponseHandler().fireOperationEvent(p_node, getOperationID(), false);
      }
    }
  }
  
  protected void executeUndoCheckOutOnFolder(FolderNode p_node, 
                                             UndoCheckOutCommand p_param,
                                             PlatformFile p_localFile)
    throws CommandFailedException, OperationVetoException
  {
    checkNode(p_node);
    synchronized (p_node) {
      try {
        getResponseHandler().fireOperationEvent(p_node, getOperationID(), true);
        // Same event protocol as the file case: pre, then work, then post on success or failed on
        // any exception.
        if (p_node.isChangedByAnyUser()) {
          // fire an event, return a new param if someone changed our args
          p_param = NodeEventModel.getInstance().
            firePreUndoCheckOutEvent(p_node, getResponseHandler(), p_param);
          try {
            executeUndoCheckOutNoEvents(p_node, p_param, p_localFile);
          }
          catch (CommandFailedException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node,getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (RuntimeException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
              (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          NodeEventModel.getInstance().firePostUndoCheckOutEvent
            (p_node,getResponseHandler(), p_param);
        }
      }
      finally {
        getResponseHandler().fireOperationEvent(p_node, 
                                                getOperationID(), 
                                                false);
      }
    }
  }
  private void executeUndoCheckOutNoEvents(FolderNode p_node,
                                           UndoCheckOutCommand p_param,
                                           PlatformFile p_localFile)
  throws CommandFailedException, OperationVetoException
  {
    // Nothing is changed locally or on the server unless the user holds undo check-out permission.
    p_node.checkPermission(new UndoCheckOutPermission());
    boolean processLocalFile = 
    (p_param.getUpdatePolicy() != UndoCheckOutCommand.UpdatePolicy.DONT_CHANGE);
    boolean deleteLocalFile = 
    (p_param.getUpdatePolicy() == UndoCheckOutCommand.UpdatePolicy.DELETE);
    // The old parent is captured before the server call, because the response may report a
    // different parent.
    FolderNode oldParent = (FolderNode) p_node.getParent();
    
    UndoCheckOutResponse response = 
    executeUndoCheckOutOnServer(p_node, p_param, null);
    
    PlatformFile newFileLocation = null;
    FolderNode newParent = oldParent;
    // A null response, or a null path or parent in it, means the folder stays where it is.
    if ((response != null) && (response.localPath() != null)) {
      newFileLocation = response.localPath();
    }
    if ((response != null) && (response.parent() != null)) {
      newParent = 
      (FolderNode) DbNode.createFromHandle(oldParent, response.parent());
    }
    // Under DONT_CHANGE the local folder is never touched. A missing local folder is also left
    // alone.
    if (processLocalFile && p_localFile.exists()) {
      if (deleteLocalFile) {
        deleteLocalFile(p_localFile);
      }
      else {
        moveToNewLocation(p_localFile, newFileLocation);
      }
    }
    // Cached properties are dropped before the move or the update event, so listeners see the
    // post-undo state.
    p_node.properties().flushAll();
    // Compared by identity; this relies on createFromHandle returning the existing instance for an
    // unchanged parent.
    if (newParent != oldParent) {
      moveToNewParent(p_node, newParent);
    }
    else {
      NodeEventModel.getInstance().
        fireNodeUpdatedEvent(p_node, NodeEvent.PROPERTIES_UPDATED);
    }
  }
  /**
   * Moves a file to a new location.
   * 
   * @param p_currentLocation the current location
   * @param p_newLocation the new location
   * @throws CommandFailedException if the file cannot be moved
   */
  private void moveToNewLocation(PlatformFile p_currentLocation,
                                 PlatformFile p_newLocation)
    throws CommandFailedException
  {
    if (!p_currentLocation.exists()) {
      // nothing to move
      return;
    }
    if (p_newLocation == null) {
      // no new location
      return;
    }
    // An empty absolute path is treated like a missing target.
    if (p_newLocation.getAbsolutePath().equals("")) {
      // an empty path denotes no new location
      return;
    }
    if (p_newLocation.equals(p_currentLocation)) {
      // no change!
      return;
    }
    MoveUtilities.moveLocalFile(p_currentLocation, p_newLocation);
  }
  
  private void executeUndoCheckOutNoEvents(VersionControlFileNode p_node, 
                                           UndoCheckOutCommand p_param)
    throws CommandFailedException, OperationVetoException
  {
    // Items rejected by the filter raise a single-item veto, not a failure of the whole command.
    if (!p_param.getFilter().accept(p_node)) {
      throw new SingleOperationVetoException();
    }
    p_node.checkPermission(new UndoCheckOutPermission());
    
    FileTransaction transaction = null;
    boolean processLocalFile = 
    (p_param.getUpdatePolicy() != UndoCheckOutCommand.UpdatePolicy.DONT_CHANGE);
    boolean deleteLocalFile = 
    (p_param.getUpdatePolicy() == UndoCheckOutCommand.UpdatePolicy.DELETE);
    // this cannot be true at this point, since it is a versioned file
    boolean deleteImportedFile = false;
    
    Node parentNode = p_node.getParent();

    // retrieve the file info of the checked out version and
    // the last checkin time
    PrepareUndoCheckOutResponse prepareResponse = getNodeAccessor()
    .requests(p_node)
    .prepareUndoCheckOut()
    .execute();

    URL serverURL = prepareResponse.url();
    FileInfo fileInfoServer =
      new FileInfo(prepareResponse.modTime().toDate(),
                    prepareResponse.fileSize(), prepareResponse.checkSum());

    PlatformFile localFile = prepareResponse.localFile();
    
    // The path from the command takes priority over the checked-out path and the server's local
    // file.
    PlatformFile checkOutPath = getCheckOutPath(p_param, prepareResponse);
    
    boolean convertFile = isFileConversionEnabled(p_param.getConvertCRLF(),
                                                  prepareResponse);
    
    Instant checkInTime = prepareResponse.checkInTime();
    Instant creationTime = prepareResponse.creationTime();

    // Only a directly visited file saves its parent's touch time here. Under recursion the folder
    // visit already handles it.
    if (getDepth() == 0) {
      // remember the touch time of the parent folder
      TouchTimeManager.getInstance().
        updateTouchTimeInfo((VersionControlFolderNode) p_node.getParent());
    }

    // Local work is only needed when a file exists at the checkout path and differs from the
    // server version. Otherwise the server undo alone is enough.
    if ((checkOutPath.exists()) && (! equalFile(p_node,
                                                fileInfoServer,
                                                checkOutPath))) {
      // the local file differs from the server version

      if ((p_param.getUpdatePolicy() == UndoCheckOutCommand.UpdatePolicy.REVERT) &&
          !deleteLocalFile) {
        // Since we might get into trouble if something gets wrong, we make a
        // transaction.
        transaction = FileTransferUtilities.createFileTransaction(
                          getResponseHandler(),
                          p_node,
                          checkOutPath,
                          BundleOverwritePolicy.ASK);

        // If the user declines to overwrite the changed local file, it is kept and all later local
        // processing is skipped.
        if (isRevertLocalFileEnabled(p_node,checkOutPath)) {
          if (p_node.getParent() instanceof VersionControlFolderNode){
            ((VersionControlFolderNode)p_node.getParent()).createLocalDir();
          }
          downloadAndConvertFile(p_node,
                                 serverURL,
                                 fileInfoServer,
                                 transaction, convertFile);
        }
        else {
          // we don't want to overwrite the local file -> no import
          transaction.abort();
          processLocalFile = false;
        }
      }
      else if (deleteLocalFile) {
        // Under DELETE the changed local file is only deleted if the user confirms. Unchanged
        // files are deleted without asking.
        deleteLocalFile = isDeleteLocalFileEnabled(p_node,checkOutPath);
      }
    }
    // The server undo runs after the local download is prepared, so a server failure can still
    // roll the download back.
    UndoCheckOutResponse checkOutResponse = 
    executeUndoCheckOutOnServer(p_node, p_param, transaction);
    
    PlatformFile newFileLocation = null;
    FolderNode newParent = (FolderNode) parentNode;
    if ((checkOutResponse != null) && (checkOutResponse.localPath() != null)) {   
      newFileLocation = checkOutResponse.localPath();
    }
    if ((checkOutResponse != null) && (checkOutResponse.parent() != null)) {
      newParent = 
      (FolderNode) DbNode.createFromHandle(p_node, checkOutResponse.parent());
    }

    boolean localFileUpdated = false;
    if (processLocalFile) {
      // Commit only after the server call returns; an aborted transaction also leaves
      // processLocalFile false, so commit never runs on it.
      if (transaction != null){
        transaction.commit();
      }
      if (checkOutPath.exists()){

        // Under DELETE a declined confirmation leaves the file in place and localFileUpdated
        // false.
        if (p_param.getUpdatePolicy() == UndoCheckOutCommand.UpdatePolicy.DELETE) {
          if (deleteLocalFile) {
            deleteLocalFile(checkOutPath);
            localFileUpdated = true;
          }
        }
        else
        if (deleteImportedFile) {
          // the file was imported and should not be kept locally
          deleteLocalFile(checkOutPath);
          localFileUpdated = true;
        }
        else {
          //Set file to correct creation Time (not for delete)
          FileTransferUtilities.setCreationTime(p_node, getResponseHandler(), checkOutPath,
                                                creationTime.toDate(), fileInfoServer.getModificationTime());
          // either we are reverting a file or the file has not existed
          // before this operation. In both cases we have to set its
          // last modified time correctly
          setLastModified(p_node,
                          getResponseHandler(),
                          checkOutPath,
                          p_param.getFileTimePolicy(),
                          fileInfoServer.getModificationTime(),
                          checkInTime);
          // The parent's touch time is restored only on the revert/keep branch, and only when it
          // was saved above at depth 0.
          if (getDepth() == 0) {
            // restore the touch time of the parent folder
            TouchTimeManager.getInstance().flushTouchTimeInfo((VersionControlFolderNode) p_node.getParent());
          }
          localFileUpdated = true;
        }
      }
      // localFile is the server-known location. It may differ from checkOutPath and is moved to
      // the path the server returns, if any.
      if (localFile.exists()) {
        // move the local file to its new location
        moveToNewLocation(localFile, newFileLocation);
        localFileUpdated = true;
      }
    }  
    // This runs regardless of the update branch taken above, as long as local processing was
    // enabled and the file still exists.
    if (checkOutPath.exists() && processLocalFile) {
      // the file is no longer checked out, so remove the readonly flag
      FileTransferUtilities.setReadOnly(p_node, checkOutPath, false);
    }
    p_node.properties().flushAll();
    if (parentNode != newParent) {
      moveToNewParent(p_node, newParent);
    }
    // the event type is a bit field; LOCAL_CONTENT_UPDATED marks an updated local file
    NodeEventModel.getInstance().fireNodeUpdatedEvent
    (p_node, NodeEvent.PROPERTIES_UPDATED | (localFileUpdated ? NodeEvent.LOCAL_CONTENT_UPDATED : 0));
  }
  
  private boolean isRevertLocalFileEnabled(DbNode p_node,
                                           PlatformFile p_localFile)
  throws OperationVetoException, CommandFailedException
  {
  	// Bundles are overwritten without prompting the user.
  	if (p_node.getMimeType().equals("bundle")) {
            // without asking, always override file
             return true;
          }	
  	
    String messageID = "UndoCheckOut.LocalFileChanged";
    Object[] messageOptions = new Object[]{p_localFile};
    int response = getResponseHandler().
    fireLocalizedYesNoUserEvent(p_node,
                                JXDKLocalization.getInstance(),
                                messageID,
                                messageOptions,
                                true); // defaultYes
    // A response of 0 means yes. The dialog defaults to yes.
    return response == ResponseHandler.IDYES;
  }
  private boolean isDeleteLocalFileEnabled(Node p_node, PlatformFile p_localFile)
  throws OperationVetoException
  {
    String messageID = "UndoCheckOut.LocalFileChanged_DeleteLocal";
    Object[] messageOptions = new Object[]{p_localFile};
    int response = getResponseHandler().
    fireLocalizedYesNoUserEvent(p_node,
                                JXDKLocalization.getInstance(),
                                messageID,
                                messageOptions,
                                true); // defaultYes
    return response == ResponseHandler.IDYES;
  }
  
  private PlatformFile getCheckOutPath(UndoCheckOutCommand p_param,
                                       PrepareUndoCheckOutResponse p_response)
    throws MalformedDataException
  {
    if (p_param.getLocalFile() != null) {
      return p_param.getLocalFile();
    }
   
    if (p_response.checkOutPath() != null) {
      return p_response.checkOutPath();
    }
    // fall back to the local file known to the server
    return p_response.localFile();
  }
  /**
   * The transaction is rolled back only on CommandFailedException; other exceptions leave it open.
   */
  private UndoCheckOutResponse executeUndoCheckOutOnServer(DbNode p_node, 
                                                           UndoCheckOutCommand p_param, 
                                                           FileTransaction p_transaction)
  throws CommandFailedException
  {
    UndoCheckOutResponse response = null;
    
    try {
      // Now, after changing the local file, do the command on the server...
      response = 
      getNodeAccessor()
      .requests(p_node)
      .undoCheckOut()
      .allForBranch(p_param.isUndoFromAllUsersEnabled())
      .execute();
    }
    catch (CommandFailedException e) {
      if (p_transaction != null) {
        // and rollback if this fails.
        p_transaction.rollback();
      }
      // but rethrow the exception!
      throw e;
    }    
    // On success the node is marked modified in the current database transaction, if there is one;
    // getTransaction(false) returns null when none exists.
    Transaction transaction = 
    p_node.getConnection().getTransactionManager().getTransaction(false);
    if (transaction != null) {
      transaction.setModified(p_node.getHandle());
    }
    return response;
  }
  
  protected void executeUndoCheckOutAbstractAsset(DbNode p_node,
                                                  UndoCheckOutCommand p_param)
  throws CommandFailedException, OperationVetoException
  {
    checkNode(p_node);
    synchronized (p_node) {
      try {
        getResponseHandler().fireOperationEvent(p_node, getOperationID(), true);
        if (p_node.isChangedByAnyUser()) {
          // If the item is not checked out, nothing needs to be done.
          
          // fire an event, return a new param if someone changed our args
          p_param = NodeEventModel.getInstance().
          firePreUndoCheckOutEvent(p_node, getResponseHandler(), p_param);
          try {
            executeUndoCheckOutAbstractAssetNoEvents(p_node, p_param);
          }
          catch (CommandFailedException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
            (p_node,getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
            (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          catch (RuntimeException ex) {
            NodeEventModel.getInstance().fireFailedUndoCheckOutEvent
            (p_node, getResponseHandler(), ex, p_param);
            throw ex;
          }
          NodeEventModel.getInstance().firePostUndoCheckOutEvent
          (p_node,getResponseHandler(), p_param);
        }
      }
      finally {
        getResponseHandler().fireOperationEvent(p_node, getOperationID(), false);
      }
    }
  }
  private void executeUndoCheckOutAbstractAssetNoEvents(DbNode p_node,
                                                        UndoCheckOutCommand p_param)
  throws CommandFailedException, OperationVetoException
  {
    // Abstract assets and deleted items have no local file handling. Only the server undo and a
    // possible reparenting happen here.
    if (!p_param.getFilter().accept(p_node)) {
      throw new SingleOperationVetoException();
    }
    p_node.checkPermission(new UndoCheckOutPermission());
    FolderNode oldParent = (FolderNode) p_node.getParent();

    UndoCheckOutResponse response =
    getNodeAccessor()
    .requests(p_node)
    .undoCheckOut()
    .execute();

    Transaction databaseTransaction =
    p_node.getConnection().getTransactionManager().getTransaction(false);
    if (databaseTransaction != null) {
      databaseTransaction.setModified(p_node.getHandle());
    }
    
    p_node.properties().flushAll();
    // Unlike the file and folder cases, response is dereferenced without a null check.
    if (response.parent() != null) {
      Handle parentHandle = response.parent();
      FolderNode newParent = (FolderNode) DbNode.createFromHandle(oldParent, parentHandle);
      if (newParent != oldParent) {
        moveToNewParent(p_node, newParent);
      }
      else {
        NodeEventModel.getInstance().
        fireNodeUpdatedEvent(p_node, NodeEvent.PROPERTIES_UPDATED);
      }
    }
    else {
      NodeEventModel.getInstance().
      fireNodeUpdatedEvent(p_node, NodeEvent.PROPERTIES_UPDATED);
    }
  }
  @Override
  protected void visitChild(Node p_child)
  throws CommandFailedException, OperationVetoException
  {
    try {
      p_child.accept(this);
    }
    catch (ServerCommandFailedException e) {
      // this server error code is ignored, all others are rethrown
      if (e.getErrorCode() != -1986460927) {
        throw e;
      }
    }
  }
  @Override
  protected String getOperationID()
  {
    return "UndoCheckOut";
  }
  
  /**
   * Moves the node below a new parent.
   * 
   * @param p_node the node to move
   * @param p_newParent the new parent
   * @throws OperationVetoException if the operation is vetoed
   * @throws CommandFailedException if the node cannot be moved
   */
  private void moveToNewParent (DbNode p_node, FolderNode p_newParent)
    throws CommandFailedException, OperationVetoException
  {
    // The handle is taken before invalidation so the node can be recreated under the new parent
    // afterwards.
    Handle handle = p_node.getHandle();
    // The node is invalidated in its old parent first, then the recreated child is attached to the
    // new parent.
    getNodeAccessor().invalidate
      (p_node, getResponseHandler(),
        p_node.getParent(),
        null);
    DbNode newChild = DbNode.createFromHandle(p_newParent, handle);

    getNodeAccessor().setParent(newChild, p_newParent);
    p_newParent.children().add(newChild);
  }
}
