package net.lorrerel.JXDK.visitors;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.NoSuchVersionException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.CloakedItemsPolicy;
import net.lorrerel.JXDK.commands.FileTimePolicy;
import net.lorrerel.JXDK.connection.FileDownloadParam;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**  This class is the base class for all version control visitors.
 *   It is also a good place for base functionality common to all of these visitors.
 */

public abstract class VersionControlVisitor extends ResponseHandlerVisitor {
    protected VersionControlVisitor(ResponseHandler handler) {
        super(handler);
    }

    @Override
    public void visitVersionControlFolder(VersionControlFolderNode node)
      throws CommandFailedException, OperationVetoException {
        // Version control folders are handled entirely by the subclass's recursion, using its
        // command data.
        executeRecursion(node);
    }

    /* Performs the actual recursive visit of the folder in question using the
     * subclass's command data.
     */
    protected abstract void executeRecursion(FolderNode node)
      throws CommandFailedException, OperationVetoException ;

    /**  Gets the command data for the command currently executing. */
    protected abstract Object getCurrentParam();
    
    
    /* Recursion depth management methods. */
    protected abstract int getDepth();
    protected abstract void incrementDepth();
    protected abstract void decrementDepth();

    // ========== Version Control Methods ===================================
    
    protected void checkNode(DbNode node) {
        // Deleted or otherwise invalid nodes carry INVALID_HANDLE and must not be operated on.
        if (node.getHandle().equals(Handle.INVALID_HANDLE)) {
            throw new IllegalStateException("Node is invalid (e.g. deleted)");
        }
    }
    
    /** Visits a child node with normal semantics. */
    protected void visitChild(Node node) throws CommandFailedException, OperationVetoException  {
        // Veto and broken-link exceptions for one child are swallowed so the remaining siblings
        // are still visited; other exceptions propagate.
        try {
            node.accept(this);
        } catch (SingleOperationVetoException ex) {
            // Doesn't propagate up
        } catch (BrokenLinkException ex) {
            // Doesn't propagate up
        }
    }

    /**
     * Asks the server for the version of the node that was current at the given time and returns
     * its handle.
     */
    private Handle getVersionHandleByTime(DbNode node, Instant date, ParamList outParams)
        throws CommandFailedException {
        try {
            ParamList commandOut = node.runCommand(null, "GetVersionByTime", // NON-NLS
                         new ParamList().add("Time", date)); // NON-NLS

            // When outParams is given, the full command output is copied into it so the caller can
            // read extra tags besides the handle.
            if (outParams != null) {
                outParams.set(commandOut);
            }

            return commandOut.getHandle("ObjectHandle"); // NON-NLS
        } catch (ServerCommandFailedException ex) {
            // Server error codes that mean "no version at that time" are rethrown as
            // NoSuchVersionException, keeping the server failure as the cause, so callers can tell
            // a missing version from other server failures. Any other code is rethrown unchanged.
            if ((ex.getErrorCode() == -1986461130) ||
                (ex.getErrorCode() == -1986461183) ||
                (ex.getErrorCode() == -1986461632)) {
                NoSuchVersionException nsve = new NoSuchVersionException();
                nsve.initCause(ex);
                throw nsve;
            }

            throw ex;
        }
    }

    protected VersionNode getVersionByTime(DbNode node, Instant date, ParamList outParams)
        throws CommandFailedException {
        Handle versionHandle = getVersionHandleByTime(node, date, outParams);
        Node historyContainer = JXDKUtilities.findNode(node, "NxN:History"); // NON-NLS
        // The history container's children are refreshed first so that the version node built from
        // the handle can be found under it; the assert below relies on the version being its
        // child.
        historyContainer.children().updateIfNeeded(false);
        VersionNode version = (VersionNode) DbNode.createFromHandle(node, versionHandle);

        // A handle the server returned may still fail to map to a node here, which is reported as
        // a command failure rather than returned as null.
        if (version == null) {
            throw new CommandFailedException("No version with handle " + versionHandle + " found."); // NON-NLS
        }

        assert version.getParent() == historyContainer;

        return version;
    }
    
    /**
     * Builds the server-side file info from the SCRC checksum, SFSZ size and SMOT modification
     * time tags. A missing or badly formed tag raises MalformedDataException.
     */
    protected FileInfo getFileInfoServer(ParamList result)
        throws MalformedDataException {
            
        int checkSumServer = result.getInt("SCRC"); // NON-NLS
        long fileSizeServer = result.getLong("SFSZ"); // NON-NLS
        Instant modTimeServer = result.getTime("SMOT"); // NON-NLS

        return new FileInfo(modTimeServer.toDate(), fileSizeServer, checkSumServer);
    }
    
    /** See if the SCRT (Creation Time) tag came back from the server.  If so, use that.
     *  Otherwise, use the value from node.properties (from the cache).
     */
    protected Instant getCreationTime(ParamList result, DbNode node)
            throws CommandFailedException {
            Instant checkInTime;
        // A server tag takes precedence; the cached property is only used when the tag is absent
        // from the result.
        if (result.get("SCRT") != null) {
            checkInTime = result.getTime("SCRT");
        } else {
            checkInTime = node.properties().getInstant(PropertyKey.SCRT_DIRECT);
        }
        return checkInTime;
    }

    /** See if the SCIT (CheckIn Time) tag came back from the server.  If so, use that.
     *  Otherwise, use the value from node.properties (from the cache).
     */
    protected Instant getCheckInTime(ParamList result, DbNode node)
            throws CommandFailedException {
            Instant checkInTime;
        if (result.get("SCIT") != null) {
            checkInTime = result.getTime("SCIT");
        } else {
            checkInTime = node.properties().getInstant(PropertyKey.SCIT_DIRECT);
        }
        return checkInTime;
    }           
            
            
    /**
     * Returns true only when the local file exists, is not a symbolic link, and its recorded info
     * matches the server's info exactly. IO errors are wrapped in CommandFailedException.
     */
    protected boolean equalFile(VersionControlFileNode node, FileInfo serverInfo, PlatformFile localFile)
            throws CommandFailedException {
                
        try {
            if (!localFile.exists()) {
                return false;
            }

            // A symbolic link never counts as equal to the server file.
            if (localFile.isSymLink()) {
                return false;
            }

            // Local info comes from TouchTimeManager, so times and conversions recorded on earlier
            // downloads take part in the comparison.
            FileInfo localFileInfo = TouchTimeManager.getInstance().getFileInfo(node, localFile);

            return localFileInfo.equals(serverInfo);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }
    
    
    /**  Examines the result parameters to see if file should be
                 converted.  The logic for converting is that:

                 - If the server says that no conversion is to be done, don't convert.
                 - If the server says that CR/LF conversion is to be performed, and the server's
                   CR/LF style is different from the client's default CR/LF style, convert it.
                 - If the server does not have a CR/LF style to use, then convert it.

                 */
                             
    protected boolean isFileConversionEnabled(boolean paramFlag, ParamList result) throws CommandFailedException {
        // Conversion needs both the caller's flag and an explicit true DoCRLFConversion tag; a
        // missing tag counts as no conversion.
        boolean convertFile = paramFlag;

        if (convertFile) {
            if (result.get("DoCRLFConversion") != null) { // NON-NLS
                convertFile = result.getBoolean("DoCRLFConversion"); // NON-NLS
            } else {
                convertFile = false;
            }
        } else {
            convertFile = false;
        }

        CRLFStyle serverFormat = CRLFStyle.getFromParamList(result);
        return isFileConversionEnabled(convertFile, serverFormat);
    }

    /** Finds out if CR/LF style conversion is enabled from the file download parameters.
     */
    protected boolean isFileConversionEnabled(boolean paramFlag, FileDownloadParam param) throws CommandFailedException {
        boolean convertFile = paramFlag;

        if (convertFile) {
            // A null doCrlfConversion means the server gave no answer, which is treated as false,
            // the same as a missing tag.
            if (param.doCrlfConversion() != null) {
                convertFile = param.doCrlfConversion().booleanValue();
            } else {
                convertFile = false;
            }
        } else {
            convertFile = false;
        }

        CRLFStyle serverFormat = param.crlfStyle();
        return isFileConversionEnabled(convertFile, serverFormat);
    }
    
    /**
     * With conversion requested, it is skipped only when the server's style equals the client's
     * default style; with no server style it always converts. Example: a server style different
     * from the client style gives true, an identical style gives false.
     */
    private boolean isFileConversionEnabled(boolean convertFile, CRLFStyle serverFormat) {

        if (convertFile) {
            if (serverFormat != null) {
                CRLFStyle clientFormat = CRLFStyle.getCRLFStyle();
                convertFile = (serverFormat != clientFormat);
            } else {
                convertFile = true;
            }
        }

        return convertFile;
    }
    
            
    protected void downloadAndConvertFile(DbNode node, URL serverURL, FileInfo serverFileInfo,
                                          FileTransaction fileTransaction,
                                          boolean convertFile) throws CommandFailedException, OperationVetoException {

        try {
            // Bundles are unpacked archives, so CR/LF conversion is always turned off for them and
            // the uncompressed size is passed instead of the server file size.
            if (node.getMimeType().equals("bundle")) { // NON-NLS
                convertFile = false;
                long uncompressedSize = node.properties().getLong(PropertyKey.UNCOMPRESSEDSIZE_DIRECT);
                FileTransferUtilities.downloadAndUnpackArchive(node, getResponseHandler(), serverURL,
                                                               fileTransaction.destination(), uncompressedSize);
            } else {
                FileTransferUtilities.downloadFile(node, getResponseHandler(), serverURL, fileTransaction.destination(),
                                                   serverFileInfo.getFileSize());
            }
        }    // Rollback
        catch (OperationVetoException ex) {
            fileTransaction.rollback();
            throw ex;
        } catch (CommandFailedException ex) {
            fileTransaction.rollback();
            throw ex;
        }
    
        try {
            if (convertFile) {
                PlatformFile fileToConvert = fileTransaction.destination();
                FileTransferUtilities.convertFile(fileToConvert);


                // If all went well, remember the changes made to the file.

                    if (node instanceof VersionControlFileNode) {
                        // The conversion is recorded only after it succeeded and only for version
                        // control file nodes, so later equality checks can account for the changed
                        // contents.
                        TouchTimeManager.getInstance().setConversionInfo((VersionControlFileNode) node,
                            serverFileInfo, fileToConvert);
                    }
            }
        }    // Rollback
        catch (IOException ex) {
            // A failed conversion also rolls back the downloaded file.
            fileTransaction.rollback();
            throw new CommandFailedException(ex);
        }
    }
    
    
    /**  Sets the last modified time on a file/folder, according to the specified policy. */
    protected void setLastModified(DbNode node, ResponseHandler responseHandler,
                                            PlatformFile localFile, FileTimePolicy fileTimePolicy,
                                            Date modTime, Instant checkInTimeServer)
        throws CommandFailedException, OperationVetoException {
        // Only times that differ from the server modification time are stored; with
        // MODIFICATION_TIME the stored entry is removed because the file time already matches the
        // server.
        boolean storeTime = false;

        Date curModTime;

        if (fileTimePolicy == FileTimePolicy.CURRENT_TIME) {
            curModTime = new Date();
            storeTime = true;
        } else if (fileTimePolicy == FileTimePolicy.MODIFICATION_TIME) {
            curModTime = modTime;
        } else if (fileTimePolicy == FileTimePolicy.CHECKIN_TIME) {
            // checkInTimeServer must be non-null for CHECKIN_TIME, or this call fails.
            curModTime = checkInTimeServer.toDate();
            storeTime = true;
        } else {
            // Any policy other than the three handled ones is a programming error.
            throw new AssertionError(fileTimePolicy);
        }

        FileTransferUtilities.setLastModified(node, responseHandler, localFile, curModTime);

            if (node instanceof VersionControlFileNode) {
                VersionControlFileNode fileNode = (VersionControlFileNode) node;
            if (storeTime) {
                TouchTimeManager.getInstance().setModificationTime(fileNode, curModTime, modTime);
            } else {
                TouchTimeManager.getInstance().removeModificationTime(fileNode);
            }
        }
    }

    /** Deletes the local folder, but only if the folder is empty or holds
     *  nothing but a .DS_Store file.
     */
    protected boolean deleteLocalFolder(PlatformFile localFile)
        throws CommandFailedException {
        if (localFile.exists()) {
            String[] files = localFile.list();

            // list returns null for something that is not a folder, so calling this on a plain
            // file is treated as a caller error.
            if (files == null) {
                throw new IllegalArgumentException("Called for file"); // NON-NLS
            }

            boolean deleteFolder = false;

            if (files.length == 0) {
                deleteFolder = true;
            } else if ((files.length == 1) && files[0].equals(".DS_Store")) {

                // Invisible files are created by the Finder in Mac OS X
                PlatformFile finderInfo = PlatformManager.fileFromLocalPath(localFile, files[0]);
                deleteLocalFile(finderInfo);
                deleteFolder = true;
            }

            if (deleteFolder) {
                deleteLocalFile(localFile);
                return true;
            }
        }

        // Returns false when the folder is missing or still holds other entries.
        return false;
    }
    
    /**
     * Recursive delete; an IO failure becomes a localized DeleteFailed error with the file and
     * cause as message arguments.
     */
    protected void deleteLocalFile(PlatformFile file) throws CommandFailedException {
        try {
            DefaultFileDelegate.getInstance().recursiveDelete(file);
        } catch (IOException ex) {
            Object[] objects = {file, ex};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.DeleteFailed", objects);           // NON-NLS
            cfe.initCause(ex);
            throw cfe;
        }
    }
    
    /** This method is called after a server call.  It builds and prompts the user
     * with a yes/no question using the supplied string name to construct the
     * question.
     */
    protected CloakedItemsPolicy checkCloakStatus(DbNode node, ParamList result, CloakedItemsPolicy policy,
            @NonNls String responseId)
            throws CommandFailedException, OperationVetoException {

        boolean isCloaked = false;
        if (result.get("IsCloaked") != null) {
            isCloaked = result.getBoolean("IsCloaked");
        }
        
        return checkCloakStatus(node, isCloaked, policy, responseId);    
    }
    
    protected CloakedItemsPolicy checkCloakStatus(DbNode node, FileDownloadParam param, CloakedItemsPolicy policy,
            @NonNls String responseId)
            throws CommandFailedException, OperationVetoException {

        // A missing cloaked value counts as not cloaked.
        boolean isCloaked = param.cloacked() != null ? param.cloacked().booleanValue() : false;
        
        return checkCloakStatus(node, isCloaked, policy, responseId);    
    }

    private CloakedItemsPolicy checkCloakStatus(DbNode node, boolean cloaked, CloakedItemsPolicy policy,
            String responseId)
            throws CommandFailedException, OperationVetoException {
        // Uncloaked items always keep the current policy. For cloaked items, SKIP always vetoes
        // this item only, and ASK prompts only at depth 0.
        if (cloaked) {
            // If cloaking is set to ASK
            if (policy == CloakedItemsPolicy.ASK) {
                // Only the top-level item asks the user; cloaked items found deeper in a recursion
                // are skipped without asking.
                if (getDepth() == 0) {
                    Object[] messageOptions = { node.getDisplayName() };

                    int id = getResponseHandler().fireLocalizedYesNoUserEvent(node,
                        JXDKLocalization.getInstance(),
                        responseId,
                                messageOptions, true);

                    // 1 is the "no" answer
                    if (id == ResponseHandler.IDNO) {
                        throw new SingleOperationVetoException();
                    } else {
                        // A yes answer turns the policy into DONTSKIP, so later cloaked items in
                        // the same operation are not asked about again.
                        return CloakedItemsPolicy.DONTSKIP;
                    }
                } else {
                    throw new SingleOperationVetoException();
                }
            } else if (policy == CloakedItemsPolicy.SKIP) {
                throw new SingleOperationVetoException();
            }
        }
        
        return policy;        
    }
    
    @NonNls
    protected abstract String getOperationID();

}
