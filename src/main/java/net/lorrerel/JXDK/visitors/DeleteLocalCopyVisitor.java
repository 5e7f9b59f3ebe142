/*
 * Deletes local copies of version-controlled files and folders. For a folder,
 * executeRecursion_DeleteLocalCopy checks permission, calls the inherited executeRecursion,
 * invalidates smart-get data and then deletes the folder's own local directory. Files are handled
 * in executeDeleteLocalCopy, which may ask the user before removing checked-out or writable files.
 * Each deletion is wrapped in pre, post and failed delete-local-copy events, and a failed
 * filesystem delete is retried, ignored or rethrown according to the command's retry policy.
 * Touch-time data of affected folders is flushed or removed after deletion.
 */
package net.lorrerel.JXDK.visitors;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.RetryPolicy;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.DeleteLocalCopyPermission;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.platform.PlatformFile;

public class DeleteLocalCopyVisitor extends RecursiveVersionControlVisitor
{
  /** 
   * Indicates whether a node updated event should be fired if a node is updated.
   * The default value is <code>true</code>.
   */
  private boolean updateEventFired = true;

  protected DeleteLocalCopyVisitor(ResponseHandler res, DeleteLocalCopyCommand param)
  {
    super(res, param);
  }

  public boolean isUpdateEventFired() {
    return updateEventFired;
  }

  /**
   * Turning this off suppresses only the node-updated events; the pre, post and failed delete
   * events still fire.
   */
  public void setUpdateEventFired(boolean fireNodeEvents) {
    this.updateEventFired = fireNodeEvents;
  }
  
  public void visitVersionControlFolder(VersionControlFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    // The whole recursion, including the folder's own deletion, finishes before the folder's
    // touch-time data is flushed.
    executeRecursion_DeleteLocalCopy(node);

    // Flush the touch time information of this folder.
    TouchTimeManager.getInstance().flushTouchTimeInfo(node);
    
  }

  public void visitVersionControlFile(VersionControlFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    executeDeleteLocalCopy(node);
  }

  protected DeleteLocalCopyCommand getDeleteLocalCopyParam()
  {
    return (DeleteLocalCopyCommand) getCurrentParam();
  }
  protected void executeRecursion_DeleteLocalCopy(VersionControlFolderNode folder)
          throws CommandFailedException, OperationVetoException
  {
    // The permission is checked before the recursion and before the folder's own deletion.
    folder.checkPermission(new net.lorrerel.JXDK.security.DeleteLocalCopyPermission());
    super.executeRecursion(folder);
    // Smart-get data is invalidated after the recursion and before the folder's own directory is
    // removed.
    SmartGetInfo.invalidateSmartGetInfo(folder, true);
    executeDeleteFolder(folder);
  }

  protected void executeDeleteFolder(VersionControlFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    DeleteLocalCopyCommand param = getDeleteLocalCopyParam();
    ResponseHandler rh = getResponseHandler();
    // Fire pre-delete event
    try {
      // Get params from event
      param = NodeEventModel.getInstance().firePreDeleteLocalCopyEvent(node, rh, param);
      PlatformFile localFile = param.getLocalFile();
      // Without an explicit local file in the command, the node's own local file is used.
      if (localFile == null)
      {
        localFile = node.getLocalFile();
      }
      boolean folderDeleted = deleteLocalFolder(node, localFile, rh);
      // No update event is sent when deleteLocalFolder returns false, which happens when the retry
      // policy ignores a failure.
      if (folderDeleted && isUpdateEventFired()) {
        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.LOCAL_CONTENT_UPDATED);
      }
    } catch (CommandFailedException ex) {
      // Fire failed event
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      // Each failure is reported through the failed event and rethrown unchanged, so the
      // post-delete event below fires only on success.
      throw ex;
    } catch (OperationVetoException ex) {
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      throw ex;
    } catch (RuntimeException ex) {
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      throw ex;
    }
    // Fire post-delete event
    NodeEventModel.getInstance().firePostDeleteLocalCopyEvent(node, rh, param);
  }

  protected void executeDeleteLocalCopy(VersionControlFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    ResponseHandler rh = getResponseHandler();
    checkNode(node);
    DeleteLocalCopyCommand param = getDeleteLocalCopyParam();
    try
    {
      // Holding the node's lock keeps the existence check, prompts, deletion and cache updates for
      // this file together against other threads synchronizing on the same node.
      synchronized (node) {
        rh.fireOperationEvent(node, getOperationID(), true);
        // Fire pre-delete event
        // Get params from event
        param = NodeEventModel.getInstance().firePreDeleteLocalCopyEvent(node, rh, param);
        PlatformFile localFile = param.getLocalFile();
        if (localFile == null)
        {
          localFile = node.getLocalFile();
        }
        // A missing local file is not an error: nothing is deleted and no update event fires, but
        // the post-delete and closing operation events still do.
        if (localFile.exists())
        {
          node.checkPermission(new net.lorrerel.JXDK.security.DeleteLocalCopyPermission());
          //
          // Checked out files may need confirmation before removal.
          //
          if (node.isCheckedOut())
          {
            if (param.getRemoveCheckedOut() == RemovePolicy.ASK)
            {
              Object[] messageOptions =
                {
                localFile
              };
              int r = rh.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(),
                      "DeleteLocalCopy.CheckedOut", messageOptions, false);
              if (r == ResponseHandler.IDNO) {
                // Answering no vetoes only this file, through SingleOperationVetoException, which
                // the catch below reports as a failure.
                throw new SingleOperationVetoException();
              }
            }
          } else if (!FileTransferUtilities.checkLocalFileWritable(rh, "DeleteLocalCopy.Writable", localFile, node,
                  param.getRemoveWritable()==RemovePolicy.ASK ? OverwritePolicy.ASK : OverwritePolicy.REPLACE)) {
            // The remove-writable policy is mapped to an overwrite policy for
            // checkLocalFileWritable, with ASK kept as ASK and every other value passed as
            // REPLACE; a false result vetoes this file.
            throw new SingleOperationVetoException();
          }
          deleteLocalFile(node, localFile, rh);
          TouchTimeManager.getInstance().removeModificationInfo(node);
          if (node.getParent() instanceof VersionControlFolderNode)
          {
            VersionControlFolderNode vcParent = (VersionControlFolderNode)node.getParent();
            SmartGetInfo.invalidateSmartGetInfo(vcParent, true);
            // When getDepth() is 0 the parent's touch-time data is flushed here; otherwise
            // visitVersionControlFolder flushes each folder once after its recursion.
            if (getDepth()==0) {
              TouchTimeManager.getInstance().flushTouchTimeInfo(vcParent);
            }
          }
          if (isUpdateEventFired()) {
            NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 5);
          }
        }
      }
    } catch (CommandFailedException ex)
    {
      // Fire failed event
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      rh.fireOperationEvent(node, getOperationID(), false);
      throw ex;
    } catch (OperationVetoException ex)
    {
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      rh.fireOperationEvent(node, getOperationID(), false);
      throw ex;
    } catch (RuntimeException ex)
    {
      NodeEventModel.getInstance().fireFailedDeleteLocalCopyEvent(node, rh, ex, param);
      rh.fireOperationEvent(node, getOperationID(), false);
      throw ex;
    }
    // Fire post-delete operation event
    NodeEventModel.getInstance().firePostDeleteLocalCopyEvent(node, rh, param);
    // When an exception is thrown, the catch blocks fire this operation event instead, matching
    // the pre-event fired inside the try.
    rh.fireOperationEvent(node, getOperationID(), false);
  }

  protected String getOperationID()
  {
    return "DeleteLocalCopy";
  }

  protected boolean deleteLocalFolder(Node node, PlatformFile localFile, ResponseHandler rh)
          throws CommandFailedException
  {
    // Loops until the delete returns or the policy says to stop: RETRY repeats the attempt with no
    // count limit, IGNORE returns false, and FAIL rethrows the original exception.
    while (true)
    {
      try
      {
        return super.deleteLocalFolder(localFile);
      } catch (CommandFailedException ex)
      {
        RetryPolicy policy = getRetryPolicy(node, localFile, rh);
        if (policy == RetryPolicy.RETRY)
        {
          continue;
        } else if (policy == RetryPolicy.IGNORE)
        {
          return false;
        } else if (policy == RetryPolicy.FAIL)
        {
          throw ex;
        } else
        {
          // Any value outside the three handled policies raises AssertionError.
          throw new java.lang.AssertionError(policy);
        }
      }
    }
  }

  protected void deleteLocalFile(Node node, PlatformFile localFile, ResponseHandler rh)
          throws CommandFailedException
  {
    // Same retry loop as deleteLocalFolder, but IGNORE simply returns, so the caller goes on to
    // clear caches and fire events as if the file had been deleted.
    while (true)
    {
      try
      {
        super.deleteLocalFile(localFile);
        return;
      } catch (CommandFailedException ex)
      {
        RetryPolicy policy = getRetryPolicy(node, localFile, rh);
        if (policy == RetryPolicy.RETRY)
        {
          continue;
        } else if (policy == RetryPolicy.IGNORE)
        {
          return;
        } else if (policy == RetryPolicy.FAIL)
        {
          throw ex;
        } else
        {
          throw new java.lang.AssertionError(policy);
        }
      }
    }
  }

  private RetryPolicy getRetryPolicy(Node node, PlatformFile localFile, ResponseHandler rh)
  {
    // The policy is read from the current command each time a deletion fails, not once per visit.
    RetryPolicy policy = ((DeleteLocalCopyCommand)getCurrentParam()).getRetryPolicy();
    if (policy == RetryPolicy.ASK)
    {
      String message = JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.DeleteLocalCopy.Failure.Retry",
              new Object[]
              {
                localFile.getName()
              });
      // With ASK the user sees a localized retry message naming the file, and
      // RetryPolicy.fromResponse turns the answer into a concrete policy.
      return RetryPolicy.fromResponse(node, message, rh);
    } else
    {
      return policy;
    }
  }
  private static final Logger LOG = Logger.getLogger(DeleteLocalCopyVisitor.class.getName());
}
