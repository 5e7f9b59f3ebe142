package net.lorrerel.JXDK.merge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.params.BasicGetVersionParam;
import net.lorrerel.JXDK.util.DefaultFileTransaction;
import net.lorrerel.JXDK.util.FileTransaction;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.JXDK.visitors.GetVersionVisitor;
import net.lorrerel.JXDK.visitors.UnrestrictedGetVersionVisitor;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A conflict detected while merging branches.
 * <p>
 * The class contains the context of the merge as well as a possible merge result.
 * The context is:
 * <ol>
 * <li>the target branch which is the target of the merge.</li>
 * <li>the source branch which is the source of the merge</li>
 * <li>the common branch which is the common base of the target and the source branch</li>
 * </ol>
 * The source branch data must always be given. The target branch data may not
 * exist if the object does not exist on the target branch, the common branch
 * data may not exist either.
 * 
 * <p>
 * The conflict is categorized by one of the following types:
 * <dl>
 * <dt>[structure]</dt>
 * <dd>A change to the project structure</dd>
 * <dt>[name]</dt>
 * <dd>A name conflict between the involved branches</dd>
 * <dt>[content]</dt>
 * <dd>The objects' content was changed on more than one of the involved branches<dd>
 * <dt>[contentmultiplecheckedout]</dt>
 * <dd>A content conflict with multiple check-outs</dd>
 * </dl>
 * </p>
 * 
 * <p>
 * Merge conflicts have a result which consists of a structure result and / or a
 * content result. The content result can be taken from the target, source or
 * common branch, be merged automatically for text files or be merged manually
 * by the user.
 * </p>
 */
public class MergeConflict {
    /**
     * Internal logger.
     */
    private static final Logger LOG = 
        Logger.getLogger(MergeConflict.class.getName());
    
    /**
     * The patch executable used to apply diffs.
     */
    private static final String PATCH_EXECUTABLE = 
        Configuration.getInstance().getString("net.lorrerel.JXDK.merge.MergeConflict.patchbinary.name", "patch");
    
    /**
     * The diff executable used to compute the differences between file versions.
     */
    private static final String DIFF_EXECUTABLE = 
        Configuration.getInstance().getString("net.lorrerel.JXDK.merge.MergeConflict.diffbinary.name", "diff");
    
    /**
     * A boolean value which indicates if a member file is a text file.
     * This will be true if the file is not a binary file.
     */
    private static final PropertyKey IS_TEXT_FILE = PropertyKey.get("NXNServer_IsTextFile", 17);

    /**
     * Conflict in the project structure.
     */
    public static final int STRUCTURE_MERGE_FLAG = 0x01;

    /**
     * The objects have the same name.
     */
    public static final int NAME_MERGE_FLAG = 0x04;
    
    /**
     * The objects content has been changed on different branches.
     */
    public static final int CONTENT_MERGE_FLAG = 0x10;
    
    /**
     * Content conflict with multiple check-outs.
     */
    public static final int CONTENT_MULTIPLE_CHECKEDOUT_MERGE_FLAG = 0x20;

    /**
     * The result of the merge.
     */
    private MergeResult result;
    
    /**
     * Merge report data for the current (target) branch.
     */
    private MergeReportData currentData;
    /**
     * Merge report data for the common branch.
     */
    private MergeReportData commonData;
    /**
     * Merge report data for the other (source) branch.
     */
    private MergeReportData otherData;

    /**
     * The set of items changed in the merge.
     */
    private ParamList changeList;
    
    /**
     * The handle of the target node, or of the source node if there is no target.
     */ 
    private Handle handle;
    
    /**
     * Parent report. May be null if not available.
     */
    private MergeReport mergeReport;
    
    /**
     * Local path to store temporary files.
     */
    private String localpath;
    
    /**
     * Conflict resolution flags.
     * The conflict resolution flags determine conflict resolution
     * methods and procedures.
     * @see #STRUCTURE_MERGE_FLAG
     * @see #NAME_MERGE_FLAG
     * @see #CONTENT_MERGE_FLAG
     * @see #CONTENT_MULTIPLE_CHECKEDOUT_MERGE_FLAG
     */
    private int flags = 0x00;

    /**
     * Initializes a merge conflict with the given data.
     * 
     * @param current   the report data for the target branch or null if not available
     * @param other     the report data for the source branch
     * @param common    the report data for the common branch or null if not available
     * @param changeList the change list of the merge operation.
     * @param conflictType the conflict type, e.g. "structure", "name", "content"
     *                     or "contentmultiplecheckedout"
     * @param path the local path prefix to store temporary files if required for
     * 			   content and structure change.
     * @throws NullPointerException if other is null
     * @see #setMergeReport(MergeReport)
     * @see #calcFlags(String)
     */
    public MergeConflict(MergeReportData current, MergeReportData other, MergeReportData common, 
    					 ParamList changeList, String conflictType, String path) {
        // The source data is required because the handle, isTextBasedContent and mergeFile all
        // read it without a null check.
        if (other == null) {
            throw new NullPointerException();
        }
        currentData = current;
        otherData = other;
        commonData = common;
        localpath = path;
        
        this.changeList = changeList;
        
        result = null;
        if (current != null) {
            // The handle identifies the conflict by the target node when one exists, otherwise by
            // the source node. It is fixed here and does not follow later setData calls.
            handle = current.getDbNode().getHandle();
        } else {
            handle = other.getDbNode().getHandle();
        }
        
        // Flags accumulate with OR. An unknown type string adds nothing, and a null type string
        // throws.
        calcFlags(conflictType);
    }
  
    /**
     * Set the owning merge report.
     * @param report the new report or null to remove  
     */
    public void setMergeReport(MergeReport report) {
        this.mergeReport = report;
    }
    
    /**
     * Get the merge data for the given type.
     * @param type the conflict data type
     * @return the merge data for the given type or null if the type is unknown
     */
    public MergeData getData(DataType type) {
        if (type.equals(DataType.SOURCE_BRANCH_TYPE)) {
            return otherData;
        } else if (type.equals(DataType.TARGET_BRANCH_TYPE)) {
            return currentData;
        } else if (type.equals(DataType.COMMON_BRANCH_TYPE)) {
            return commonData;
        } else if (type.equals(DataType.RESULT_BRANCH_TYPE)) {
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Get the merge data for the given result type.
     * @param type the result type.
     * @return the merge data for this type
     * @throws IllegalArgumentException if type is invalid
     */
    private MergeReportData getData(ResultType type) {
        if (type == ResultType.TARGET_TYPE) {
            return currentData;
        } else if (type == ResultType.COMMON_TYPE) {
            return commonData;
        } else if (type == ResultType.SOURCE_TYPE) {
            return otherData;
        } else {
            throw new IllegalArgumentException("invalid type");
        }
    }
    
    /**
     * Sets the merge data for the given type.
     * @param type the corresponding type.
     * @param data the merge report data
     * @throws IllegalArgumentException if type is invalid
     */
    public void setData(DataType type, MergeReportData data) {
        if (type.equals(DataType.SOURCE_BRANCH_TYPE)) {
            otherData = data;
        } else if (type.equals(DataType.TARGET_BRANCH_TYPE)) {
            currentData = data;
        } else if (type.equals(DataType.COMMON_BRANCH_TYPE)) {
            commonData = data;
        } else {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * Get the handle of the seed node of the merge conflict.
     * @return the handle of the seed node
     */
    public Handle getHandle() {
        return handle;
    }
    
    /**
     * Get the list of change items in this merge conflict.
     * @return the change list
     */
    public ParamList getChangeList() {
        return changeList;
    }
    
    /**
     * Add the items of a change list to this merge conflict.
     * @param changeList the new change list to be added to this conflict
     */
	public void addChangeList(ParamList changeList) {
		// This adds into the list given at construction, so a null initial change list makes this
		// fail.
		this.changeList.addAll(changeList);
	}

    /**
     * Determine if the content is text based.
     * @return true if this is a text-based data object, false otherwise
     * @throws CommandFailedException if the type cannot be determined
     */
    public boolean isTextBasedContent() throws CommandFailedException {
        return isTextFile(otherData.getDbNode());
    }

    /**
     * Determine if the node is a text file.
     * @param node the node for which to determine the type.
     * @return true if this is a text file, false if not or if the property is not set
     */
    private boolean isTextFile(DbNode node) throws CommandFailedException {
        // Text-ness is a property of the file object, so a history entry is checked through its
        // parent.
        if (node instanceof HistoryNode) {
            node = ((HistoryNode) node).getDbParent();
        }
        // A missing property counts as binary, which rules out the automatic merge.
        return node.properties().getBoolean(IS_TEXT_FILE, false);
    }

    /**
     * Resets the merge result to null and deletes the local file.
     * @throws IOException if the file cannot be deleted
     */
    public void resetResult() throws IOException {
        if (result != null) {
            PlatformFile localFile = result.getContentFile();
            if (localFile != null && localFile.exists()) {
                // The file is deleted before the result is dropped, so no orphaned local file
                // keeps its path. A file already gone is skipped.
                deleteFile(localFile);
            }
        }
        result = null;
    }

    /**
     * Sets the structure result type to the given value.
     * The current structure result is overwritten. If the result type is CLEAR_TYPE
     * or the chosen branch has no data then the structure result node is reset to <i>null</i>.
     * @param responseHandler the handler for user events 
     * @param type the type of the structure result
     * @throws CommandFailedException the source item cannot be moved or renamed 
     *         to the target 
     * @throws OperationVetoException the user decides to cancel the operation
     */
    public void setStructureResult(ResponseHandler responseHandler, ResultType type) 
        throws CommandFailedException, OperationVetoException {
        
        if (result == null) {
            result = new MergeResult();
        }
        
        if (type.equals(ResultType.TARGET_TYPE)) {
            if (currentData != null) {
                responseHandler.fireOperationEvent(currentData.getDbNode(), "SetStructureResult", true);
                result.setDbNode(currentData.getDbNode());
                responseHandler.fireOperationEvent(currentData.getDbNode(), "SetStructureResult", false);
            } else {
                // no target on this branch - reset the result and type
                type = ResultType.CLEAR_TYPE;
                result.setDbNode(null);
            }
            
        } else if (type.equals(ResultType.SOURCE_TYPE)) {
            if (otherData != null) {
                responseHandler.fireOperationEvent(otherData.getDbNode(), "SetStructureResult", true);

                // user wants a source result - check if we can move/rename
                DbNode targetNode = null;
                if (currentData != null) {
                    targetNode = currentData.getDbNode();
                }
                // This needs a merge report set through setMergeReport, because mergeReport is
                // dereferenced here. The target node may be null when the object does not exist on
                // the target branch.
                if (MergeReport.ableToMoveOrRename(mergeReport.getTargetProject(), otherData.getDbNode(), targetNode)) {
                    result.setDbNode(otherData.getDbNode());
                } else {
                    String errorMsg =
                        JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.merge.targetitemexists");
                    // The end event is fired before throwing, so the begin event above is still
                    // paired.
                    responseHandler.fireOperationEvent(otherData.getDbNode(), "SetStructureResult", false);
                    throw new TargetItemExistsException(errorMsg);
                }
                
                responseHandler.fireOperationEvent(otherData.getDbNode(), "SetStructureResult", false);

            } else {
                // no source on this branch - reset the result and type
                type = ResultType.CLEAR_TYPE;
                result.setDbNode(null);
            }
        } else if (type.equals(ResultType.CLEAR_TYPE)) {
            result.setDbNode(null);
        } else {
            throw new IllegalArgumentException();
        }
        
        // The possibly downgraded type is stored, not the requested one.
        result.setStructureResultType(type);
    }

    /**
     * Checks if the overwritting of the current result is acceptible.
     * Currently only manual results are protected from overwriting.
     * @param responseHandler the response handler to handle user requests
     * @param node the object node used for user requests if necessary
     * @throws OperationVetoException if the result cannot be overwritten
     */
    private void checkForResultOverwrite(ResponseHandler responseHandler, DbNode node) throws OperationVetoException {
        // Only a manual result with a file prompts the user. Results taken from a branch can be
        // replaced without asking, because they can be fetched again.
        if (result != null && result.getContentFile() != null &&
            result.getContentResultType() == ResultType.MANUAL_TYPE) {
            
            // ask user if the result may be overwritten
            int response =
                responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(),
                                                            "MergeResultOverwrite.Warning", null, true);
            // Answer 1 is No. It aborts just this object with a single-operation veto, and the
            // existing result is kept.
            if (response == ResponseHandler.IDNO) {
                throw new SingleOperationVetoException();
            }
        }
    }

    /**
     * Creates an empty local file for the content result.
     * The file is placed at the local path of the target object, or of the
     * source object if there is no target.
     * This method implicitly changes the result type to manual.
     * @param responseHandler the handler for user events
     * @return the newly created, empty file intended to hold the
     * result of this operation
     * @throws CommandFailedException if the file cannot be created
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    public PlatformFile createEmptyResultFile(ResponseHandler responseHandler) 
        throws CommandFailedException, OperationVetoException {
            
        // The target is preferred for placing the file. The source is the fallback and is always
        // non-null after construction unless setData replaced it.
        MergeReportData data = getData(ResultType.TARGET_TYPE);
        if (data == null) {
            data = getData(ResultType.SOURCE_TYPE);
        }
        
        checkForResultOverwrite(responseHandler, data.getDbNode());
        
        PlatformFile localFile;
        localFile = getLocalPath(data.getDbNode(), null);
        try {
            boolean created = false;
            // The loop repeats until createNewFile succeeds. Each existing file is deleted only
            // after the user agrees, and refusing vetoes only this object.
            do {
                if (localFile.createNewFile()) {
                    created = true;
                } else {
                    // file already exists - ask user what to do
                    int response = 
                        responseHandler.fireLocalizedYesNoUserEvent(data.getDbNode(),
                                                                    JXDKLocalization.getInstance(),
                                                                    "Merge.mergeResultExists", null, true);
                    if (response == ResponseHandler.IDYES) {
                        // user wants to replace the existing file
                        deleteFile(localFile);
                    } else {
                        throw new SingleOperationVetoException();
                    }
                }
            } while (!created);
        } catch (IOException ex) {
            Object[] objects = { localFile };
            CommandFailedException cfe =
                CommandFailedException.format(JXDKLocalization.getInstance(), 
                                              "net.lorrerel.JXDK.ExceptionMessage.CreateFileFailed", objects);
            cfe.initCause(ex);
            throw cfe;
        }

        // Storing the empty file switches the result type to MANUAL, and any previous result file
        // reference is replaced.
        setContentResult(localFile);
        return localFile;
    }
    
    /**
     * Set the result to one of the defined types. 
     * This replaces any possible content and result information.
     * @param responseHandler response handler for user events
     * @param type the result by identifying the branch
     * @throws IOException if the old result file cannot be deleted
     * @throws CommandFailedException if the local file cannot be retrieved
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    public void setContentResult(ResponseHandler responseHandler, ResultType type) 
        throws IOException, CommandFailedException, OperationVetoException
    {
        if (result == null) {
            result = new MergeResult();
        }
        
        // CLEAR deletes the result file from disk as well as dropping the reference. Other types
        // fetch a fresh local copy of that branch.
        if (type != ResultType.CLEAR_TYPE) {
            MergeReportData data = getData(type);
            if (data != null) {
                int objectFlags = data.getDbNode().properties().getInt(PropertyKey.FLAGS_DIRECT);
                
                // skip objects whose flags don't allow a content result
                if ((objectFlags & DbNode.OBJECT_ABSTRACT) != 0
                        || (objectFlags & DbNode.OBJECT_VIRTUAL) != 0
                        || (objectFlags & DbNode.OBJECT_SYSTEM) != 0
                        || (objectFlags & DbNode.OBJECT_FILE) == 0) {
                    return;
                }
                							
                responseHandler.fireOperationEvent(data.getDbNode(), "SetContentResult", true);
                
                checkForResultOverwrite(responseHandler, data.getDbNode());
                
                result.setContentFile(getLocalFile(responseHandler, data.getDbNode(), type));
                
                responseHandler.fireOperationEvent(data.getDbNode(), "SetContentResult", false);
            } else {
                // no data
                result.setContentFile(null);
                
                // no object on this branch - reset the result and type
                type = ResultType.CLEAR_TYPE;
            }
        } else {
            // deleteFile ignores null and files that are already gone, so clearing twice does not
            // fail.
            deleteFile(result.getContentFile());
            result.setContentFile(null);
        }
                
        result.setContentResultType(type);
    }
    
    /**
     * Sets the merge result to a given file.
     * The result type is set to MANUAL_TYPE because the user has
     * supplied the appropriate file.
     * @param file the appropriate result
     */
    public void setContentResult(PlatformFile file) {
        if (file == null) {
            throw new NullPointerException("File should not be null");
        }
        if (result == null) {
            result = new MergeResult();
        }
        result.setContentFile(file);
        result.setContentResultType(ResultType.MANUAL_TYPE);
    }
    
    /**
     * Get the current structure result type.
     * This may 
     * <ul>
     * <li>use target</li>
     * <li>use source</li>
     * <li>use common</li>
     * <li>manual merge</li>
     * <li>clear</li>
     * </ul>
     * to indicate how to solve this conflict. 
     * @return the current result type or MANUAL_TYPE if none has
     *         been set.
     */
    public ResultType getStructureResultType() {
        if (result != null) {
            return result.getStructureResultType();
        } else {
            return ResultType.MANUAL_TYPE;
        }
    }
    
    /**
     * Get the current content result type.
     * This may 
     * <ul>
     * <li>use target</li>
     * <li>use source</li>
     * <li>use common</li>
     * <li>manual merge</li>
     * <li>clear</li>
     * </ul>
     * to indicate how to solve this conflict.
     * @return the current result type or MANUAL_TYPE if none has
     *         been set.
     */
    public ResultType getContentResultType() {
        if (result != null) {
            return result.getContentResultType();
        } else {
            return ResultType.MANUAL_TYPE;
        }
    }
    
    /**
     * Get the current merge result. The result may be null if no result has been set.
     * @return the current or last active merge result. 
     */
    public MergeResult getResult() {
        return result;
    }

    /**
     * Determine if the conflict is of the given type.
     * @param type the type to check for as bit flags, e.g. (STRUCTURE_MERGE_FLAG | CONTENT_MERGE_FLAG)
     * @return true if the conflict has any of the given types, false if not 
     */
    public boolean hasConflictType(int type) {
        // This matches if any bit of the mask is set. For example, hasConflictType(0x01 | 0x10) is
        // true for a pure content conflict.
        return (flags & type) != 0;
    }

    /**
     * Determine if this conflict is a structure or name conflict.
     * @return true if this is a structure conflict, false if not
     * @see #hasConflictType(int)
     * @see #STRUCTURE_MERGE_FLAG
     * @see #NAME_MERGE_FLAG
     */
    public boolean isStructureConflict() {
        return hasConflictType(STRUCTURE_MERGE_FLAG) || hasConflictType(NAME_MERGE_FLAG); 
    }

    /**
     * Determine if this conflict is a content conflict.
     * @return true if this is a content conflict, false if not
     * @see #hasConflictType(int)
     * @see #CONTENT_MERGE_FLAG
     * @see #CONTENT_MULTIPLE_CHECKEDOUT_MERGE_FLAG
     */
    public boolean isContentConflict() {
        return hasConflictType(CONTENT_MERGE_FLAG) || hasConflictType(CONTENT_MULTIPLE_CHECKEDOUT_MERGE_FLAG);
    }

    /**
     * Add the conflict resolution flag for the given conflict type.
     * The supported conflict types are:
     * <dl>
     * <dt>Structure</dt>
     * <dd>A structure conflict.</dd>
     * <dt>Name</dt>
     * <dd>A name conflict.</dd>
     * <dt>Content</dt>
     * <dd>A content conflict.</dd>
     * <dt>ContentMultipleCheckedOut</dt>
     * <dd>Multiple checked-out object conflict.</dd>
     * </dl>
     * The type is compared ignoring case; unknown types are ignored. 
     * @param type the conflict type
     * @see #hasConflictType(int)
     */
    public void calcFlags(String type) {
        if (type.equalsIgnoreCase("structure")) {
            flags |= STRUCTURE_MERGE_FLAG;
        } else if (type.equalsIgnoreCase("name")) {
            flags |= NAME_MERGE_FLAG;
        } else if (type.equalsIgnoreCase("content")) {
            flags |= CONTENT_MERGE_FLAG;
        } else if (type.equalsIgnoreCase("contentmultiplecheckedout")) {
            flags |= CONTENT_MULTIPLE_CHECKEDOUT_MERGE_FLAG;
        }
    }
    
    /**
     * Tries to automatically merge this content.
     * Asks the user if the content is not text based or the automatic merge fails.
     * 
     * @param responseHandler the handler for user events
     * @throws CommandFailedException if the merge fails
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    public void performAutoContentMerge(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        mergeFile(responseHandler, true);
    }

    /**
     * Asks the user how to merge the content.
     * @param responseHandler the handler for user events
     * @throws CommandFailedException if the merge fails
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    public void requestMergeFromUser(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        mergeFile(responseHandler, false);
    }

    /**
     * Merge a file using the interactive or automatic merge.
     * @param responseHandler the handler for the method
     * @param performAutoMerge     true to perform an automatic merge, false to perform an interactive merge
     * @throws CommandFailedException if the merge fails
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    private void mergeFile(ResponseHandler responseHandler, boolean performAutoMerge) 
    throws CommandFailedException, OperationVetoException {
        DbNode thisNode = otherData.getDbNode();
    
        try {
            // A history entry is replaced by its parent file node, so the type check below and the
            // events refer to the file object.
            if (thisNode instanceof HistoryNode) {
                thisNode = ((HistoryNode) thisNode).getDbParent();
            }
            
            responseHandler.fireOperationEvent(thisNode, "Merge", true);
                    
            // Only file-like nodes are merged. Other node kinds fire the begin and end events and
            // do nothing else.
            if (thisNode instanceof VersionControlFileNode || thisNode instanceof DeletedFileNode
                || thisNode instanceof AbstractAssetFileNode) {
                mergeFile(responseHandler, thisNode, performAutoMerge);
                return;
            } 
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        } catch (SingleOperationVetoException e) {
            // ignore
        } finally {
            // The end event fires on every path, including return, veto and failure, so begin and
            // end events stay paired.
            responseHandler.fireOperationEvent(thisNode, "Merge", false);
        }
    }

    /**
     * Get the local file name for this project node with an optional postfix.
     * @param node     the object node with the path information
     * @param postfix  a postfix that gets inserted before the file extension or null
     * @return the local file for this object
     */
    private PlatformFile getLocalPath(DbNode node, String postfix) throws CommandFailedException {

        String dbPath = node.getDbPath();
        // Object paths use '/', so the path is converted to the platform separator before it is
        // appended to localpath. localpath is prepended without a separator, so it has to end
        // where the object path begins.
        if (File.separatorChar != '/') {
            dbPath = dbPath.replace('/', File.separatorChar);
        }
        
        String path;
        if (postfix != null) {
            // attention: may not work right for paths with periods 
            String extension = "";

            // The extension is cut at the last period anywhere in the path. If only a directory
            // name has a period, the postfix is inserted inside that directory name instead. For
            // example, "/d.x/f" becomes "/d" + postfix + ".x/f".
            int extensionStart = dbPath.lastIndexOf('.');
            if (extensionStart >= 0) {
                extension = dbPath.substring(extensionStart);
                dbPath = dbPath.substring(0, extensionStart);
            }
            
            // The result is localpath + path-without-extension + postfix + extension. For example,
            // "tmp" with "/p/a.c" and ".target" gives "tmp/p/a.target.c".
            path = new StringBuffer(localpath).append(dbPath).append(postfix).append(extension).toString();
        } else {
            path = new StringBuffer(localpath).append(dbPath).toString();
        }
        return PlatformManager.fileFromLocalPath(path);
    }

    private void mergeFile(ResponseHandler responseHandler, DbNode fileNode, boolean performAutoMerge
                           ) throws CommandFailedException, OperationVetoException, IOException {
        // Content merging is refused unless a content flag was set by calcFlags, which keeps a
        // pure structure or name conflict from touching files.
        if (!isContentConflict()) {
            throw new IllegalStateException("No content merge possible on structure change");
        }

        PlatformFile resultFile;
        resultFile = getLocalPath(fileNode, null);
        // The overwrite question is asked only when a content file already exists.
        // checkForResultOverwrite itself also limits the question to manual results.
        if (result != null && result.getContentFile() != null) {
            checkForResultOverwrite(responseHandler, fileNode);
        }
        
        // Non-text content is never auto-merged. The user always picks the branch, as does a
        // caller that asks for an interactive merge.
        if (isTextBasedContent() && performAutoMerge) {
            autoContentMerge(responseHandler, fileNode, resultFile);
        } else {
            handleConflict(responseHandler, fileNode, resultFile);
        }
    }

    /**
     * Handle automatic merging of text-based content
     * @param responseHandler the response handler for user output
     * @param fileNode the object to merge
     * @param resultFile the local file for the object
     */
    private void autoContentMerge(ResponseHandler responseHandler, DbNode fileNode, PlatformFile resultFile)
    throws IOException, CommandFailedException, OperationVetoException {
        assert isContentConflict() : "Called for non-content conflict";

        StringBuffer diff = new StringBuffer();
        
        // get the local files
        PlatformFile targetFile = getLocalFile(responseHandler, fileNode, ResultType.TARGET_TYPE);
        PlatformFile sourceFile = getLocalFile(responseHandler, fileNode, ResultType.SOURCE_TYPE);
        PlatformFile commonFile = getLocalFile(responseHandler, fileNode, ResultType.COMMON_TYPE);
        
        // try to patch the content
        boolean conflictHandled = false;
        // diff exits with a non-zero code when the files differ, so true means the source changed
        // relative to the common version. Only then is that change applied to the target with
        // patch. Otherwise the target is already the answer.
        if (getDiffs(commonFile, sourceFile, diff)) {
            // do the automatic merge with patch
            String diffStr = diff.toString();
            // The diff and reject files sit next to the object's local path, with the postfix
            // inserted before the extension. For example, "/a/b.txt" becomes "/a/b.diff.txt" and
            // "/a/b.reject.txt".
            PlatformFile patchFile = getLocalPath(fileNode, ".diff");
            PlatformFile rejectFile = getLocalPath(fileNode, ".reject");
    
            writeString(patchFile, diffStr);    
            // patch applies the common-to-source changes onto the target, and writes to resultFile
            // rather than modifying the target copy. If any hunk is rejected, the user chooses the
            // result instead.
            if (!applyPatch(patchFile, targetFile, resultFile, rejectFile)) {
                // patch failed - let the user decide
                handleConflict(responseHandler, fileNode, resultFile);
                // The reject file is removed only on the failure path. After a successful patch,
                // patch may not have created it.
                deleteFile(rejectFile);
                // Marks that handleConflict already stored its own result, so the preset below
                // must not overwrite the content type and file the user chose.
                conflictHandled = true;
            }
            deleteFile(patchFile);
        } else {
            // no differences found, just move the target to the final
            // result
    
            // ensure it overwrites an existing result file
            deleteFile(resultFile);
            targetFile.moveFile(resultFile);
        }
        
        // preset result file - may be changed later by the user
        if (result == null) {
            result = new MergeResult(fileNode, null, resultFile, 
                ResultType.MANUAL_TYPE, ResultType.TARGET_TYPE);
        } else {
            if (!conflictHandled) {
                result.setContentResultType(ResultType.MANUAL_TYPE);
                result.setContentFile(resultFile);
            }
        }
    }

    /**
     * Read the diffs between the two local files and append them to the output.
     * @param file1  the first local file to diff
     * @param file2  the second local file to diff
     * @param output the output to which to append the diff
     * @return true if the diff executable reports a non-zero exit code, false if not
     */
    private boolean getDiffs(PlatformFile file1, PlatformFile file2, StringBuffer output) 
    throws IOException, CommandFailedException {
        String[] cmdLine = new String[] { DIFF_EXECUTABLE, "-d", "-c", file1.getAbsolutePath(),
                                            file2.getAbsolutePath() };
        Process diff = null;
        try {
            diff = startExternalExecutable(cmdLine);
        } catch (IOException e) {
            // Logs which inputs existed and the PATH before rethrowing. A missing executable and
            // missing input files are the usual reasons the process cannot start.
            LOG.severe("Couldn't create process 'diff'. file1 " + ((file1.exists())?("exists"):("doesn't exist"))
                       + ", file2 " + ((file2.exists())?("exists."):("doesn't exist.")));
            LOG.severe("Path env: " + System.getenv("PATH"));
            throw e;
        }
        
        // All output is read before waitFor. If the output were not drained, diff could block on a
        // full pipe and waitFor would never return.
        Reader in = new InputStreamReader(diff.getInputStream());
        final char[] buffer = new char[1024];
        int chars;
        while ((chars = in.read(buffer)) != -1) {
            output.append(buffer, 0, chars);
        }
        in.close();
        
        try {
            // Exit code 0 means no differences. Any other code, including diff's trouble code, is
            // reported as differing.
            int exitCode = diff.waitFor();
            return exitCode != 0;
        } catch (InterruptedException ex) {
            // Interruption is converted to the command exception type. The process is not
            // destroyed here.
            throw new InterruptedCommandException("Interrupted while waiting for external process", ex);
        }
    }
    
    private void writeString(PlatformFile file, String string) throws IOException {
        // This uses the platform default encoding, which should match how diff's output was read,
        // so the patch bytes stay consistent.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(file.getOutputStream()));
        out.write(string);
        out.close();
    }

    private boolean applyPatch(PlatformFile patchFile, PlatformFile originalFile, 
                               PlatformFile resultFile, PlatformFile rejectFile) throws IOException, CommandFailedException {
        String[] cmdLine = new String[] {
             PATCH_EXECUTABLE,
             "-s",
             "-c",
             "-i", patchFile.getAbsolutePath(),
             "-o", resultFile.getAbsolutePath(),
             "-r", rejectFile.getAbsolutePath(),
             originalFile.getAbsolutePath()
        };
        
        Process patch = startExternalExecutable(cmdLine);
        try {
            // Only exit code 0 counts as a clean patch. Partial application with rejects is
            // treated as failure. Unlike diff, the output is not read before waiting.
            return patch.waitFor() == 0;
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException("Interrupted while waiting for external process", ex);
        }
    }

    private void handleConflict(ResponseHandler responseHandler, DbNode fileNode, PlatformFile resultFile)
    throws IOException, CommandFailedException, OperationVetoException {
        // make sure all versions are available locally
        getLocalFile(responseHandler, fileNode, ResultType.TARGET_TYPE);
        getLocalFile(responseHandler, fileNode, ResultType.SOURCE_TYPE);
        if (commonData != null) {
            getLocalFile(responseHandler, fileNode, ResultType.COMMON_TYPE);
        }

        // ask user what to do
        Map actionMap = new HashMap();
        String[] options = getConflictActions(actionMap);
        // The default answer 0 selects the first pair, which is the target file. An answer with no
        // entry in the map yields null from get, and the cast and call then fail.
        int response = 
            responseHandler.fireUserEvent(fileNode, JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.Merge.Content",
                                                                                                 new Object[] { fileNode.getDbPath() }),
                                          "Merge.Content", options, 0);
        ((MergeAction) actionMap.get(new Integer(response))).performAction(responseHandler, fileNode, resultFile);
    }

    private String[] getConflictActions(Map actionMap) {
        // Labels and actions alternate in pairs. The label at index 2k becomes option k, and the
        // action at 2k+1 is stored under key k, so the user's answer index selects its action
        // directly. Reordering a pair changes both the shown option and the action bound to that
        // answer number, and the default answer 0 passed by handleConflict.
        Object[] actions = new Object[] {
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.current"), new UseTargetFileAction(),
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.other"), new UseSourceFileAction(),
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.common"), new UseCommonFileAction(),
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.manual"), new ManualMergeAction(),
            JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Cancel"), new CancelMergeAction(),
        };

        // An odd length would leave a label without an action and index past the end of the array
        // in the loop below.
        assert actions.length % 2 == 0 : "Must be even";

        int id;
        String[] options = new String[actions.length / 2];
        for (int i = 0; i < actions.length; i += 2) {
            // The map keys are 0, 1, 2, ... in pair order, matching the option indices passed to
            // fireUserEvent. With five pairs, the keys are 0 to 4.
            id = 0 + i / 2;
            actionMap.put(new Integer(id), actions[i + 1]);
            options[i / 2] = (String) actions[i];
        }
        return options;
    }

    /**
     * Get the local file of this type or null.
     * @param responseHandler the handler for user events
     * @param type the data type
     * @return the local file or null if there is no data for the type
     * @throws FileNotFoundException if the object cannot be downloaded to a local file
     */
    public PlatformFile getLocalFile(ResponseHandler responseHandler, DataType type)
        throws FileNotFoundException, CommandFailedException, OperationVetoException {
            
        MergeData data = getData(type);
        // The result has no branch node. Its file is returned directly, and it may be null if no
        // content result was set.
        if (data != null && type == DataType.RESULT_BRANCH_TYPE) {
                return ((MergeResult) data).getContentFile();    
        } else if (data != null) {
            // The data type is mapped to the matching result type so the branch postfix and the
            // download source agree.
            return getLocalFile(responseHandler, data.getDbNode(), ResultType.getResultType(type));
        } else {
            // don't have local file for this
            return null;
        }
    }

    /**
     * Get the local file of the given branch type, downloading it if necessary.
     * @return an existing local file
     * @throws CommandFailedException if the local file cannot be retrieved
     * @throws OperationVetoException if the user decides to cancel the operation
     */
    private PlatformFile getLocalFile(ResponseHandler responseHandler, DbNode node, ResultType type)
        throws CommandFailedException, OperationVetoException {
            
        String postfix;
        if (type == ResultType.TARGET_TYPE) {
            postfix = ".target";
        } else if (type == ResultType.COMMON_TYPE) {
            // Each branch version gets its own postfix, so the target, source and common copies
            // can coexist beside the unpostfixed result file.
            postfix = ".common";    
        } else if (type == ResultType.SOURCE_TYPE) {
            postfix = ".source";
        } else {
            // no such type
            throw new IllegalArgumentException("Invalid result type: " + type);
        }
        
        MergeReportData data = getData(type);
        
        PlatformFile localFile = getLocalPath(node, postfix);
        // An existing local copy is reused and not downloaded again. A stale file from an earlier
        // run at the same path is therefore returned as is.
        if (data != null && !localFile.exists()) {
            // not available locally - download the version
            // of the corresponding node
            downloadFile(responseHandler, data.getDbNode(), localFile);
        }
        
        // This is checked again after the download, because the visitor may finish without
        // producing a file. When there is no data for this branch and no leftover file, this
        // throws rather than returning null.
        if (localFile.exists()) {
            return localFile;
        } else {
            throw new CommandFailedException("Cannot get local version of file: " + node.getDbPath());
        }
    }

    /**
     * Download the file of the given node to the given local file.
     * @param responseHandler the handler for user events
     * @param node the node to download
     * @param file the local destination file
     * @throws OperationVetoException if the user decides to cancel the operation
     * @throws CommandFailedException if the download fails
     */
    private void downloadFile(ResponseHandler responseHandler, DbNode node, PlatformFile file)
        throws OperationVetoException, CommandFailedException {

        node.accept(new GetLocalFileVisitor(responseHandler, file));
    }
    
    /**
     * Delete the file.
     * @param file  the file to be deleted or null.
     * @throws IOException if the file cannot be deleted
     */
    private void deleteFile(PlatformFile file) 
    throws IOException {
        if (file == null) {
            return;
        }
        // A missing file counts as already deleted. Other delete failures propagate as
        // IOException.
        try {
            file.deleteFile();
        } catch (FileNotFoundException ex) {
            // nothing to do
        }
    }

    /**
     * Get the string representation of this conflict.
     * @return the string representation of this conflict
     */
    @Override
    public String toString() {
        return new ToStringHelper(this).
            append("currentData", currentData).
            append("otherData", otherData).
            append("commonData", commonData).
            append("changeList", changeList).
            append("result", result).
            toString();
    }
    
    /**
     * Visitor that gets exactly one file and stores it in the given location.
     */
    private static class GetLocalFileVisitor extends DefaultNodeVisitor {
        private PlatformFile file;
        private ResponseHandler responseHandler;
        
        public GetLocalFileVisitor(ResponseHandler responseHandler, PlatformFile file) {
            this.file = file;
            this.responseHandler = responseHandler;
        }

        @Override
        public void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException {
            BasicGetVersionParam param = new BasicGetVersionParam(file);
            GetVersionVisitor getVersionVisitor = new UnrestrictedGetVersionVisitor(responseHandler, param);
            node.accept(getVersionVisitor);
        }

        @Override
        public void visitVersionControlFile(VersionControlFileNode node) 
            throws CommandFailedException, OperationVetoException {
            // local path to put temporary data into
            GetLatestVersionCommand param = GetLatestVersionCommand.create();
            // The latest version is written to the given temporary file rather than to the
            // object's working location.
            param.setLocalFile(file);
            
            param.executeGetLatestVersion(responseHandler, node);
        }

        @Override
        public void visitDeletedFile(DeletedFileNode node) throws CommandFailedException, OperationVetoException {
            FileTransaction transaction = new DefaultFileTransaction(file);
            try {
                // first get the file size and URL
                long size = node.properties().getLong(PropertyKey.SFSZ_DIRECT);
                URL serverURL = new URL(node.properties().getString(PropertyKey.SERVERPATH_DIRECT));
                FileTransferUtilities.downloadFile(node, responseHandler, serverURL, transaction.destination(), size);
                
            } catch (OperationVetoException e) {
                // restore the original state
                transaction.rollback();
                throw e;
            } catch (CommandFailedException e) {
                // restore the original state
                transaction.rollback();
                throw e;
            } catch (MalformedURLException me) {
                transaction.rollback();
                CommandFailedException cfe =
                    new CommandFailedException("Cannot get local version of file: " + node.getDbPath()); 
                cfe.initCause(me);
                throw cfe;
            }

            // Commit is reached only when no exception was thrown, and it moves the download into
            // the requested file.
            transaction.commit();
        }

        @Override
        public void visitNode(Node node) throws CommandFailedException {
            // Any node kind without a specific visit method cannot be fetched, so getLocalFile
            // fails with a clear message.
            throw new CommandFailedException("Cannot get local version of file: " + node);
        }
        
    }

    /** 
     * Merge action abstract base class.
     * Handles result setup.
     */
    private abstract class AbstractMergeAction implements MergeAction {
        /**
         * Perform the merge and store the file in the merge result.
         * @param handler  the response handler for user-related requests
         * @param fileNode the node of the file to merge
         * @param resultFile the local destination file
         * @throws CommandFailedException
         * @throws OperationVetoException if the operation was aborted by the user
         */
        public void performAction(ResponseHandler handler, DbNode fileNode, PlatformFile resultFile)
        throws CommandFailedException, OperationVetoException, IOException  {
            ResultType type = getType();
            resultFile = getFile(handler, fileNode, resultFile);

            if (result == null) {
                // Properties come from the branch that was chosen. For MANUAL they stay those of
                // the target, or null when there is no target. TARGET and COMMON assume that
                // branch's data exists.
                PropertyList properties = currentData != null ? currentData.getPropertyList() : null;
                if (type == ResultType.TARGET_TYPE) {
                    properties = currentData.getPropertyList();
                } else if (type == ResultType.SOURCE_TYPE) {
                    properties = otherData.getPropertyList();
                } else if (type == ResultType.COMMON_TYPE) {
                    properties = commonData.getPropertyList();
                }
                // The structure result type defaults to TARGET when the first content action
                // creates the result.
                result = new MergeResult(fileNode, properties, resultFile, type, ResultType.TARGET_TYPE);
            } else {
                // With an existing result the file is replaced and the content result type is set
                // to this action's type.
                result.setContentFile(resultFile);
                result.setContentResultType(type);
            }
        }

        /**
         * Get the merge result type for this operation. 
         * @return the merge result type.
         */
        protected abstract ResultType getType();

        /**
         * Get the local file for this operation.
         * @param responseHandler for issuing user-related requests
         * @param fileNode the node of the result
         * @param resultFile the local destination file
         * @return the local file to be used as result
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        protected abstract PlatformFile getFile(ResponseHandler responseHandler, DbNode fileNode, PlatformFile resultFile)
            throws CommandFailedException, OperationVetoException, IOException;
    }

    /**
     * Uses the local file of one of the branches.
     */
    private abstract class UseBranchFileAction extends AbstractMergeAction {
        /**
         * Get the local file of the branch given by the type.
         * @param responseHandler
         * @param fileNode
         * @param resultFile
         * @return the local file to be used
         * @throws CommandFailedException
         * @throws OperationVetoException
         * @see #getType()
         */
        @Override
        protected PlatformFile getFile(ResponseHandler responseHandler, DbNode fileNode, PlatformFile resultFile)
            throws CommandFailedException, OperationVetoException {
            return getLocalFile(responseHandler, fileNode, this.getType());
        }
        
        @Override
        protected abstract ResultType getType();
    }

    private class UseCommonFileAction extends UseBranchFileAction {
        @Override
        protected ResultType getType() {
            return ResultType.COMMON_TYPE;
        }
    }

    private class UseSourceFileAction extends UseBranchFileAction {
        @Override
        protected ResultType getType() {
            return ResultType.SOURCE_TYPE;
        }
    }

    private class UseTargetFileAction extends UseBranchFileAction {
        @Override
        protected ResultType getType() {
            return ResultType.TARGET_TYPE;
        }
    }

    /**
     * Get the merge file for manual merges.
     * The user can make any type of modifications to the merge result. i.e. the resultFile.
     */
    private class ManualMergeAction extends AbstractMergeAction {
        /**
         * The result type of this merge action is manual.
         * @return MANUAL_TYPE
         */
        @Override
        public ResultType getType() {
            return ResultType.MANUAL_TYPE;
        }
    
        /**
         * Create the result by copying the target version to the resultFile
         * for manual merging.
         * The user can make any type of modifications to the resultFile.
         * @param responseHandler for any user events
         * @param fileNode the node of the result
         * @param resultFile the file that gets changed
         */
        @Override
        public PlatformFile getFile(ResponseHandler responseHandler, DbNode fileNode, PlatformFile resultFile)
            throws CommandFailedException, OperationVetoException, IOException {
            PlatformFile targetFile = getLocalFile(responseHandler, fileNode, ResultType.TARGET_TYPE);
            // lexists also catches a dangling link at the result path, so copyFile never writes
            // through or onto an old entry.
            if (resultFile.lexists()) {
                // result file already there - remove it
                deleteFile(resultFile);
            }
            // copy the file to the result file
            targetFile.copyFile(resultFile);
            // The copy may carry the target's read-only attribute, and the user has to edit this
            // file.
            resultFile.setReadOnly(false);
    
            // let the user resolve any conflicts
            String[] options = new String[] {
                    JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Merge.continue"),
                    JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.Options.Cancel"),
            };
            int response;
            // The prompt is repeated until the user answers continue (0) or cancel (1). Any other
            // answer asks again.
            do {
                response =
                    responseHandler.fireUserEvent(fileNode, JXDKLocalization.getInstance().formatMessage(
                        "net.lorrerel.JXDK.ErrorMessage.Merge.ContentContinue",
                        new Object[] { resultFile.getAbsolutePath() }), "Merge.ContentContinue", options, 0);
            } while (response != 0 && response != 1);
            
            if (response == 1) {
                // Cancel here vetoes the whole operation, not just this object. The edited result
                // file is left on disk.
                throw new OperationVetoException();
            }
            return resultFile;
        }
    }
    
    /**
     * Cancel action for the merge.
     */
    private static class CancelMergeAction implements MergeAction {
        public void performAction(ResponseHandler handler, DbNode fileNode, PlatformFile resultFile)
            throws CommandFailedException, OperationVetoException {
            throw new OperationVetoException();
        }
    }

    /**
     * Starts an external program with the given command line.
     * @param args the program and its arguments
     * @return the started process
     * @throws IOException if the process cannot be started
     */
    private static Process startExternalExecutable(final String[] args) throws IOException {
        // The arguments are passed as an array, so paths containing spaces reach the program
        // unsplit without shell quoting. The executable is resolved through PATH.
        return Runtime.getRuntime().exec(args);
    }

    /**
     * Conflict resolution generic action type.
     */
    private interface MergeAction {
        /**
         * Resolve the conflict.
         * @param handler the handler for any user events
         * @param fileNode the node of the file to merge
         * @param resultFile the local file that must contain the result
         * @throws CommandFailedException the operation cannot be performed
         * @throws OperationVetoException the operation was cancelled
         */
        void performAction(ResponseHandler handler, DbNode fileNode, PlatformFile resultFile)
            throws CommandFailedException, OperationVetoException, IOException ;        
    }
}
