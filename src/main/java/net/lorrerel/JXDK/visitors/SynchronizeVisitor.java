/*
 * Synchronizes a version-controlled folder tree with its local copy, using the settings of one
 * SynchronizeCommand. Visiting a folder first collects the local files that no child node maps to.
 * It then visits each child, which recurses into subfolders and lets files run check-in and then
 * get-latest. Next it runs get-latest on the folder itself and finally deletes or imports the
 * leftover local files. Progress goes through fireOperationEvent: a step count when a node starts,
 * true for each local file, and false when a node or file finishes.
 */
package net.lorrerel.JXDK.visitors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CloakedItemsPolicy;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.commands.SynchronizeCommand;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

public class SynchronizeVisitor extends ResponseHandlerVisitor {
    /**
     * A null command is rejected here, so getParam callers can dereference the result without
     * checks.
     */
    protected SynchronizeVisitor(final ResponseHandler responseHandler, SynchronizeCommand param) {
        super(responseHandler);
        if (param == null)
            throw new IllegalArgumentException("param == null");

        _param = param;
    }

    private SynchronizeCommand getParam() {
        return _param;
    }
    private @NonNls String getOperationID() { return "Synchronize"; }

    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        Children children = node.children();
        // The refreshed children serve both to filter the local listing and as the nodes visited
        // below.
        children.updateIfNeeded(false);
        
        List localChildren = getLocalFiles(node.getLocalFile());
        // Maps each child to its local file, or to null when the child is not a FileCommands. Null
        // results match no listed file, so removeAll ignores them.
        Command getLocalPath = new Command() {
            public Object execute( final ResponseHandler handler, Node node ) throws CommandFailedException, OperationVetoException {
                    if ( !(node instanceof FileCommands) )
                        return null;

                    return((FileCommands)node).getLocalFile();
                }
        };

        // keep only the local files that are not under version control
        if ( localChildren.size() != 0 )
            localChildren.removeAll(children.foreach(getResponseHandler(), getLocalPath).results().values());

        // Announces the expected step count before any work. Example: get-latest and check-in both
        // on, 3 children, 2 unversioned files and action DELETE gives 3 + 1 + 2 = 6.
        getResponseHandler().fireOperationEvent(node, getOperationID(), getOperationCount(children, localChildren));
        
        // A SingleOperationVetoException from one child is swallowed so its siblings are still
        // visited. Any other veto or failure propagates and ends this folder.
        children.foreach(getResponseHandler(), new Command() {
                public Object execute( final ResponseHandler handler, net.lorrerel.JXDK.Node node ) throws CommandFailedException, OperationVetoException {
                    try {
                        node.accept(SynchronizeVisitor.this);
                    } catch ( SingleOperationVetoException ex ) {
                        // a veto for a single child does not stop the others
                    }
                    
                    return null;
                }
        });

        // The folder's own get-latest runs after all children are visited and is not recursive.
        performGetLatest(node);
        
        handleLocalFiles(node, localChildren);
        
        getResponseHandler().fireOperationEvent(node, getOperationID(), false);
    }

    /**
     * Children are counted once if either get-latest or check-in is enabled. One more step is
     * added for the folder's own get-latest, plus one per unversioned file unless the action is
     * NONE.
     */
    private int getOperationCount(Children children, List localFiles) throws CommandFailedException {
        SynchronizeCommand param = getParam();
        int count = 0;
        
        if ( param.getGetLatest() || param.getCheckIn() )
            count += children.size();
        
        if ( param.getGetLatest() )
            ++count;
        
        if ( param.getLocalFileAction() != SynchronizeCommand.LocalFileAction.NONE )
            count += localFiles.size();
        
        return count;
    }

    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        SynchronizeCommand param = getParam();
        
        // Announces 2 steps when both check-in and get-latest apply. Otherwise it announces 1,
        // even when neither is enabled.
        if ( param.getCheckIn() && param.getGetLatest() )
            getResponseHandler().fireOperationEvent(node, getOperationID(), 2);
        else
            getResponseHandler().fireOperationEvent(node, getOperationID(), 1);
        
        if ( param.getCheckIn() ) {
            CheckInCommand checkIn = getCheckInParam();
            checkIn.executeCheckIn(getResponseHandler(), node);
        }
        
        performGetLatest(node);
        
        getResponseHandler().fireOperationEvent(node, getOperationID(), false);
    }

    private void performGetLatest(VersionControlCommands node) throws CommandFailedException, OperationVetoException {
        SynchronizeCommand param = getParam();
        
        // With only-existing set, nodes that have no local file are skipped.
        if (param.getGetLatest() && (!param.getOnlyExisting() || node.getLocalFile().exists())) {
            GetLatestVersionCommand getLatest = getGetLatestVersionParam();
            getLatest.executeGetLatestVersion(getResponseHandler(), (Node) node);
        }
    }

    /**
     * Each unversioned file is wrapped in a true/false event pair. An action value other than
     * DELETE, IMPORT or IMPORT_WRITABLE raises AssertionError.
     */
    private void handleLocalFiles(VersionControlFolderNode node, List list) throws CommandFailedException, OperationVetoException {
        SynchronizeCommand param = getParam();
        
        if ( param.getLocalFileAction() == SynchronizeCommand.LocalFileAction.NONE )
            return;
        
        for( Iterator iter = list.iterator(); iter.hasNext(); ) {
            PlatformFile file = (PlatformFile) iter.next();

            getResponseHandler().fireOperationEvent(node, getOperationID(), true);
            
            if ( param.getLocalFileAction() == SynchronizeCommand.LocalFileAction.DELETE )
                deleteFile(file);
            else if ( param.getLocalFileAction() == SynchronizeCommand.LocalFileAction.IMPORT ) {
                // Plain IMPORT keeps ImportCommand's default recursion, whereas IMPORT_WRITABLE
                // turns recursion off and walks the tree itself.
                ImportCommand importParam = ImportCommand.create(file);
                importParam.setComment(param.getComment());
                importParam.executeImport( getResponseHandler(), node );
            }
            else if ( param.getLocalFileAction() == SynchronizeCommand.LocalFileAction.IMPORT_WRITABLE )
                importWritableFiles(node, file);
            else
                throw new AssertionError("Invalid enumeration value");

            getResponseHandler().fireOperationEvent(node, getOperationID(), false);
        }
    }

    /**
     * A fresh command is built on each call. It is non-recursive because the visitor drives the
     * traversal, and it skips cloaked items.
     */
    private GetLatestVersionCommand getGetLatestVersionParam() {
        GetLatestVersionCommand getLatest = GetLatestVersionCommand.create();
        getLatest.setRecursionEnabled(false);
        getLatest.setCloakedItemsPolicy( CloakedItemsPolicy.SKIP );
        return getLatest;
    }

    /**
     * Copies the synchronize comment and keep-checked-out flag onto a new non-recursive check-in,
     * so each file node is handled alone.
     */
    private CheckInCommand getCheckInParam() {
        SynchronizeCommand param = getParam();
        CheckInCommand checkIn = CheckInCommand.create();
        checkIn.setComment(param.getComment());
        checkIn.setKeepCheckedOut(param.getKeepCheckedOut());
        checkIn.setRecursionEnabled(false);
        return checkIn;
    }

    /**
     * A null listing yields an empty list. Each name passing the import filter is resolved against
     * the folder.
     */
    private List getLocalFiles(PlatformFile localFolder) {
        ArrayList localChildren = new ArrayList();
        
        String[] files = localFolder.list(FileTransferUtilities.getImportFilenameFilter());
        if ( files != null ) {
            localChildren.ensureCapacity(files.length);
        
            for ( int i = 0; i < files.length; i++ )
                localChildren.add(PlatformManager.fileFromLocalPath(localFolder, files[i]));
        }
        
        return localChildren;
    }

    /**
     * A file that is not writable is skipped. For a directory, that also skips its whole subtree,
     * because the recursion below is only reached after this check.
     */
    private void importWritableFiles(Node node, PlatformFile file) throws CommandFailedException, OperationVetoException {
        if ( !file.canWrite() )
            return;
        
        SynchronizeCommand param = getParam();
        
        ImportCommand importParam = ImportCommand.create(file);
        importParam.setComment(param.getComment());
        importParam.setRecursionEnabled(false);
        // The node returned by the import becomes the parent for importing this directory's own
        // entries.
        Node importedNode = importParam.executeImport(getResponseHandler(), node);
        
        if ( file.isDirectory() ) {
            // Entries are found with the same import filter as the top-level listing.
            for( Iterator children = getLocalFiles(file).iterator(); children.hasNext(); ) {
                importWritableFiles(importedNode, (PlatformFile) children.next());
            }
        }
    }

    /**
     * Deletes the file or directory recursively. An IOException becomes a localized
     * CommandFailedException that carries the file and the original exception as its cause.
     */
    private void deleteFile(PlatformFile file) throws CommandFailedException {
        try {
            DefaultFileDelegate.getInstance().recursiveDelete( file );
        } catch ( IOException ex ) {
            Object[] objects = { file, ex };
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.DeleteFailed", objects);
            cfe.initCause(ex);
            throw cfe;
        }
    }

    /**
     * Set once in the constructor and never null afterwards.
     */
    private SynchronizeCommand _param;
}
