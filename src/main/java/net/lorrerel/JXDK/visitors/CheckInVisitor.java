package net.lorrerel.JXDK.visitors;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.connection.requests.CheckInRequest;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInRequest;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.CheckInPermission;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Checks items in for a CheckInCommand, dispatching on node kind. Version-control files take the
 * full content path: a prepare request decides whether the local file (or, for bundles, a
 * temporary zip of its files) must be uploaded, then a check-in request commits it. Folders,
 * deleted items and asset files take a metadata-only path that sends comment, version policy and
 * keep-checked-out flag. Both paths share one pattern: lock the node, fire operation start/end,
 * fire pre/failed/post check-in events, then flush cached properties and notify listeners. The
 * visitor's depth counter is shared state: depth 0 marks the top-level call and controls recursion
 * and touch-time refresh. Depth is raised while visiting an equivalent object that the server
 * reports.
 */
public class CheckInVisitor extends CheckedOutItemsVisitor {
    /**
     * Creates a new <code>CheckInVisitor</code>, which will be used for executing
     * <code>CheckInCommand</code> objects.
     *
     * @param responseHandler The ResponseHandler used to handler requests created
     *                        by this object.
     */
    protected CheckInVisitor(ResponseHandler responseHandler, CheckInCommand param) {
        super(responseHandler, param, CheckedOutItemsVisitor.SearchMode.CURRENT_USER);
    }

    @Override
    public void visitVersionControlFolder(VersionControlFolderNode node)
            throws CommandFailedException, OperationVetoException {
        visitFolder(node);//version control folder are a special type of folder.
    }

    @Override
    public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {

        // Refresh touch time information for this node, if available.

        TouchTimeManager touchTimeManager = TouchTimeManager.getInstance();

        // Touch-time info is refreshed before the folder's work and flushed in the finally below,
        // so the flush also runs when the check-in throws.
        touchTimeManager.updateTouchTimeInfo(node);

        try {
            // Only the top-level folder (depth 0) with recursion enabled walks its contents;
            // nested visits and non-recursive commands check in the folder itself as a
            // metadata-only item.
            if (this.getDepth() == 0 && getCheckInParam().isRecursionEnabled()) {
                this.executeRecursion(node);
            } else {
                executeCheckInCacheNode(node, getCheckInParam());
            }
        } finally {
            // Flush touch time info, if necessary.
            touchTimeManager.flushTouchTimeInfo(node);
        }
    }

    @Override
    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        CheckInCommand param = getCheckInParam();
        executeCheckIn(node, param);
    }

    @Override
    public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
        // The target is checked in first; the steps below then update the link's own identity,
        // whose handle and cached properties are separate from the target's.
        node.acceptOnTarget(this);

        Transaction transaction = node.getConnection().getTransactionManager()
                .getTransaction(false);

        // getTransaction(false) can return null when no transaction is open; only an open
        // transaction is told the handle changed.
        if (transaction != null) {
            transaction.setModified(node.getHandle());
        }

        // We still need to clear cached properties, since the node
        // identity is that of the LinkNode, not the target node.
        DbNode dbNode = node;
        dbNode.properties().flushAll();
        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.PROPERTIES_UPDATED);
    }

    @Override
    public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
        CheckInCommand param = getCheckInParam();
        executeCheckInCacheNode(node, param);
    }

    @Override
    public void visitDeletedFile(DeletedFileNode node) throws CommandFailedException, OperationVetoException {
        executeCheckInCacheNode(node, this.getCheckInParam());
    }

    @Override
    public void visitDeletedFolder(DeletedFolderNode node) throws CommandFailedException, OperationVetoException {
        executeCheckInCacheNode(node, this.getCheckInParam());
    }


    /**
     * Checks whether the check-in needs to take place for the
     * current item being visited.
     *
     * @param node the node to check
     * @return true if it is checked out, or the check-out info is to be ignored
     * @throws CommandFailedException
     */
    private boolean shouldExecuteCheckOut(DbNode node, CheckInCommand param) throws CommandFailedException {
        // Example: a node not checked out with ignoreCheckOutInfo false returns false, so the
        // caller skips it and fires only the operation start and end events.
        return node.isCheckedOut() || param.getIgnoreCheckOutInfo();
    }


    private CheckInCommand getCheckInParam() {
        // The current parameter is the CheckInCommand given to the constructor, so this cast holds
        // for commands this visitor was built with.
        return (CheckInCommand) this.getCurrentParam();
    }

    /**
     * Checks in the given file node, firing the check-in events.
     *
     * @param node the file node to check in.
     * @throws CommandFailedException  thrown when the check-in fails.
     * @throws OperationVetoException thrown when the check-in operation is vetoed.
     */
    private void executeCheckIn(VersionControlFileNode node, CheckInCommand param) throws CommandFailedException, OperationVetoException {
        checkNode(node);

        ResponseHandler responseHandler = this.getResponseHandler();
        // Locking the node serializes this check-in with any other code synchronized on the same
        // node object; the events and server calls all run inside the lock.
        synchronized (node) {
            try {
                responseHandler.fireOperationEvent(node, getOperationID(), true);
                if (shouldExecuteCheckOut(node, param)) {
                    // The pre-event may return a replaced command, which is then used for the
                    // check-in and the failed and post events.
                    param = NodeEventModel.getInstance().firePreCheckInEvent(
                            node, responseHandler, param);
                    PlatformFile localFile = null;
                    try {
                        localFile = executeCheckInNoEvents(node, param);
                    } catch (IOException ex) {
                        NodeEventModel.getInstance().fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw new CommandFailedException(ex);
                    } catch (CommandFailedException ex) {
                        NodeEventModel.getInstance().fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    } catch (OperationVetoException ex) {
                        NodeEventModel.getInstance().fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    } catch (RuntimeException ex) {
                        NodeEventModel.getInstance().fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    }

                    // The post event receives the local file actually used, which may come from
                    // the command rather than from the node.
                    NodeEventModel.getInstance().firePostCheckInEvent(
                            node, responseHandler, param, localFile);
                }
            } finally {
                responseHandler.fireOperationEvent(node, getOperationID(), false);
            }
        }
    }

    private PlatformFile executeCheckInNoEvents(VersionControlFileNode node, CheckInCommand param)
            throws CommandFailedException, OperationVetoException, IOException {

        // A filter rejection becomes a SingleOperationVetoException, which reaches the caller's
        // veto handler and fires a failed event.
        if (param.getFilter() != null && !param.getFilter().accept(node)) {
            throw new SingleOperationVetoException();
        }

        // The permission check is skipped when the command says to ignore check-out info.
        if (!param.getIgnoreCheckOutInfo()) {
            node.checkPermission(new CheckInPermission());
        }

        // A local file given in the command takes precedence over the node's own local file.
        PlatformFile localFile = param.getLocalFile() == null ? node.getLocalFile()
                : param.getLocalFile();

        FileCheckInParam checkInParam = getNodeAccessor().requests(node)
                .prepareCheckIn().initialParam();

        // For a bundle, the local file is listed recursively and a uniquely named temporary zip is
        // prepared; otherwise the list is empty and there is no archive.
        boolean isBundle = node.getMimeType().equals("bundle");
        List<PlatformFile> files = isBundle ? FileTransferUtilities.listFiles(localFile, true)
                : Collections.<PlatformFile>emptyList();

        PlatformFile archiveFile = isBundle ? PlatformManager.createTempFile(
                UUID.randomUUID().toString(), ".zip") : null;
        try {
            // The count sent is files.size() + 1, for example 4 for a bundle of 3 files and 1 for
            // a plain file.
            getResponseHandler().fireOperationEvent(node, getOperationID(), files.size() + 1);

            boolean contentUpdated;
            // Only this branch sends content. The other branch sends only the comment and reports
            // no content update.
            if (node.isCheckedOut() || param.getIgnoreCheckOutInfo()) {
                //treat for checked out file as normal.
                if (!localFile.exists()) {
                    Object[] objects = {localFile};
                    throw CommandFailedException.format(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.NoLocalFile", objects);
                }

                if (isBundle) {
                    long uncompressedSize = FileTransferUtilities.createArchive(
                            getResponseHandler(), node, archiveFile, files, localFile);

                    //The bundle gets the current time as modification time,
                    //and the archive file takes over the bundle's modification time.
                    localFile.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME, Instant.now().toDate());
                    archiveFile.setMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME,
                            localFile.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME));

                    // The server is told the upload is compressed and how large the content is
                    // once unpacked.
                    checkInParam.compressed(true);
                    checkInParam.uncompressedSize(uncompressedSize);
                    contentUpdated = executeCheckInPrepare(node, archiveFile, param, checkInParam);
                } else {
                    contentUpdated = executeCheckInPrepare(node, localFile, param, checkInParam);
                }
            } else {
                checkInParam.comment(param.getComment());
                contentUpdated = false;
            }


            getResponseHandler().fireOperationEvent(node, getOperationID(), true);

            // Set in both branches, so the final request always carries the command's ignore flag.
            checkInParam.ignoreCheckOutInfo(param.getIgnoreCheckOutInfo());
            executeCheckInOnServer(node, checkInParam);

            Transaction databaseTransaction = node.getConnection().getTransactionManager().getTransaction(false);
            if (databaseTransaction != null) {
                databaseTransaction.setModified(node.getHandle());
            }

            // The file is made read-only only when it is not kept checked out and still exists
            // locally.
            if (!param.getKeepCheckedOut() && localFile.exists()) {
                FileTransferUtilities.setReadOnly(node, localFile, true);
            }

            // Cached properties are dropped so that later reads fetch the state after check-in.
            node.properties().flushAll();

            // When content was uploaded, bundle metadata is written back, listeners get update
            // code 11 and stored modification info is removed; otherwise only a properties-updated
            // event fires.
            if (contentUpdated) {
                if (isBundle) {
                    FileTransferUtilities.setBundleMetaData(localFile, files).execute(getResponseHandler(), node);
                }

                NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 11);
                TouchTimeManager.getInstance().removeModificationInfo(node);
            } else {
                NodeEventModel.getInstance().fireNodeUpdatedEvent(node, NodeEvent.PROPERTIES_UPDATED);
            }

            // On this path the history container must exist; its absence raises an AssertionError
            // rather than being skipped.
            Node historyContainer = JXDKUtilities.findNode(node, "NxN:History");
            if (historyContainer == null) {
                throw new AssertionError("History Container == null");
            }
            historyContainer.children().updateIfNeeded(false);

            // At depth 0 this flush matches the touch-time refresh of the parent that
            // executeCheckInPrepare does at the same depth; the parent must be a
            // VersionControlFolderNode for the cast.
            if (this.getDepth() == 0) {
                TouchTimeManager.getInstance()
                        .flushTouchTimeInfo((VersionControlFolderNode) node.getParent());
            }

            getResponseHandler().fireOperationEvent(node, getOperationID(), false);
        } finally {
            // The temporary archive is deleted in finally, so it is removed on failure as well as
            // on success.
            if (archiveFile != null) {
                archiveFile.deleteFile();
            }
        }
        return localFile;
    }

    /** Sends the check-in parameters to the server and checks in an equivalent object, if reported. */
    private void executeCheckInOnServer(DbNode node, FileCheckInParam checkInInput) throws CommandFailedException, OperationVetoException {
        CheckInRequest request = getNodeAccessor().requests(node).checkIn();
        request.param(checkInInput);
        // The parameter object returned by the server replaces the one sent, and that returned
        // object is checked for an equivalent object.
        checkInInput = request.execute().param();

        //we should apply the same operations.
        if (checkInInput.equivalentObjectHandler() != null) {
            Handle conflictHandle = checkInInput.equivalentObjectHandler();
            DbNode conflictNode = DbNode.createFromHandle(node, conflictHandle);

            incrementDepth();
            conflictNode.accept(this);
            decrementDepth();
        }
    }

    /**
     * Prepares the check-in on the server and uploads the content file if required.
     *
     * @param node       The node for which to check in the file, can't be null.
     * @param localFile  the local file to upload.
     * @param param      Parameters associated with the command, can't be null.
     * @param requestParam the default parameter obtained from PrepareCheckInRequest
     * @return true if the content file was uploaded
     * @throws CommandFailedException
     */
    private boolean executeCheckInPrepare(VersionControlFileNode node, PlatformFile localFile, CheckInCommand param,
                                          FileCheckInParam requestParam) throws CommandFailedException, OperationVetoException {
        if (this.getDepth() == 0) {
            //at depth 0, refresh the touch time information of the parent folder.
            VersionControlFolderNode parent = (VersionControlFolderNode) node.getParent();
            TouchTimeManager.getInstance().updateTouchTimeInfo(parent);
        }

        TouchTimeManager.FileInfoTypeRef ref = new TouchTimeManager.FileInfoTypeRef();
        // getFileInfo fills ref with the kind of info returned; the assertion checks that it was
        // filled in.
        FileInfo localFileInfo = TouchTimeManager.getInstance().getFileInfo(node, localFile, ref);
        assert ref.getInfoType() != null : "ref not initialized";
        ResponseHandler responseHandler = getResponseHandler();
        PrepareCheckInRequest request = getNodeAccessor().requests(node).prepareCheckIn();

        requestParam.localFile(localFile);
        requestParam.checkSum(localFileInfo.getCheckSum());
        requestParam.fileSize(localFileInfo.getFileSize());
        requestParam.modTime(Instant.valueOf(localFileInfo.getModificationTime()));
        requestParam.createVersionPolicy(param.getCreateVersionPolicy());
        requestParam.ignoreCheckOutInfo(param.getIgnoreCheckOutInfo());
        requestParam.keepCheckOut(param.getKeepCheckedOut());
        requestParam.comment(param.getComment());
        request.param(requestParam);

        // The server's reply decides whether an upload is needed and supplies the upload URL.
        requestParam = request.execute().param();

        boolean upload = requestParam.uploadRequired();
        if (upload) {
            // Cached info is replaced by a LazyFileInfo, so the checksum is only computed if it is
            // actually read.
            if (ref.getInfoType() == TouchTimeManager.FileInfoType.CACHED) {
                //Cached info may not have an accurate checksum.
                //Use a LazyFileInfo, since we may not have to compute the checksum.
                localFileInfo = new LazyFileInfo(localFile);
            }

            FileCheckInParam finalParam = requestParam;
            URL serverURL = requestParam.url();
            FileTransferUtilities.uploadFile(node, responseHandler, localFile, serverURL, new RecreateFileTransferExceptionVisitor(node, finalParam));

        }

        // These two Date objects are passed to getFileTimes and read back into the request
        // afterwards, so their values after that call are what is sent; creation time starts at 0
        // ms.
        Date modTimeLocal = new Date(localFileInfo.getModificationTime().getTime());
        Date creationTimeLocal = new Date(0L);

        FileTransferUtilities.getFileTimes(node, responseHandler, localFile, modTimeLocal, creationTimeLocal, false);
        requestParam.checkSum(localFileInfo.getCheckSum());
        requestParam.fileSize(localFileInfo.getFileSize());
        requestParam.modTime(Instant.valueOf(modTimeLocal));
        requestParam.creationTime(Instant.valueOf(creationTimeLocal));
        requestParam.crlfStyle(CRLFStyle.getCRLFStyle());
        // The result reports whether content was uploaded, which the caller uses to choose the
        // update event.
        return upload;
    }

    /**
     * Mirrors executeCheckIn for items without local content; the post event receives a null local
     * file.
     */
    private void executeCheckInCacheNode(DbNode node, CheckInCommand param) throws CommandFailedException, OperationVetoException {
        checkNode(node);

        ResponseHandler responseHandler = this.getResponseHandler();
        synchronized (node) {
            try {
                responseHandler.fireOperationEvent(node, getOperationID(), true);
                if (shouldExecuteCheckOut(node, param)) {
                    param = NodeEventModel.getInstance().
                            firePreCheckInEvent(node, responseHandler, param);

                    try {
                        executeCheckInCacheNodeNoEvents(node, param);
                    } catch (CommandFailedException ex) {
                        NodeEventModel.getInstance().
                                fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    } catch (OperationVetoException ex) {
                        NodeEventModel.getInstance().
                                fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    } catch (RuntimeException ex) {
                        NodeEventModel.getInstance().
                                fireFailedCheckInEvent(node, responseHandler, ex, param);
                        throw ex;
                    }

                    NodeEventModel.getInstance().firePostCheckInEvent(
                            node, responseHandler, param, null);
                }
            } finally {
                responseHandler.fireOperationEvent(node, getOperationID(), false);
            }
        }
    }

    private void executeCheckInCacheNodeNoEvents(DbNode node, CheckInCommand param)
            throws CommandFailedException, OperationVetoException {
        // Unlike the file path, the permission check here runs even when check-out info is
        // ignored.
        node.checkPermission(new CheckInPermission());

        FileCheckInParam checkInParam = getNodeAccessor().requests(node).prepareCheckIn().
                initialParam();

        // Only version policy, comment and keep-checked-out flag are set; no file, checksum or
        // size is sent.
        checkInParam.createVersionPolicy(param.getCreateVersionPolicy());
        checkInParam.comment(param.getComment());
        checkInParam.keepCheckOut(param.getKeepCheckedOut());

        executeCheckInOnServer(node, checkInParam);

        Transaction databaseTransaction = node.getConnection().getTransactionManager().getTransaction(false);
        if (databaseTransaction != null) {
            databaseTransaction.setModified(node.getHandle());
        }

        node.properties().flushAll();

        // This path always fires update code 11, whatever the server changed.
        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 11);

        Node historyContainer = JXDKUtilities.findNode(node, "NxN:History");

        // A missing history container is tolerated here, unlike the file path.
        if (historyContainer != null) {
            historyContainer.children().updateIfNeeded(false);
        }

    }

    @Override
    protected String getOperationID() {
        // The operation ID sent with every operation start and end event raised by this visitor.
        return "CheckIn";
    }
}
