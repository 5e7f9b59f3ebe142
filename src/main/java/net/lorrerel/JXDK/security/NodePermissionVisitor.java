package net.lorrerel.JXDK.security;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Visit a permission and process a specific node.
 * 
 */
public interface NodePermissionVisitor {
    /**
     * Process encountered {@link SetPropertyPermission}.
     */
    boolean checkSetProperty(Node n, SetPropertyPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CheckOutPermission}.
     */
    boolean checkCheckOut(Node n, CheckOutPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CheckInPermission}.
     */
    boolean checkCheckIn(Node n, CheckInPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link UndoCheckOutPermission}.
     */
    boolean checkUndoCheckOut(Node n, UndoCheckOutPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link DeleteLocalCopyPermission}.
     */
    boolean checkDeleteLocalCopy(Node n, DeleteLocalCopyPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link GetLatestVersionPermission}.
     */
    boolean checkGetLatestVersion(Node n, GetLatestVersionPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link GetVersionPermission}.
     */
    boolean checkGetVersion(Node n, GetVersionPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link RenamePermission}.
     */
    boolean checkRename(Node n, RenamePermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link ImportPermission}.
     */
    boolean checkImport(Node n, ImportPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link RollbackPermission}.
     */
    boolean checkRollback(Node n, RollbackPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link EditPermission}.
     */
    boolean checkEdit(Node n, EditPermission p) throws CommandFailedException;

    /**
     * Process encountered {@link ViewPermission}.
     */
    boolean checkView(Node n, ViewPermission p) throws CommandFailedException;

    /**
     * Process encountered {@link ViewVersionPermission}.
     */
    boolean checkViewVersion(Node n, ViewVersionPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link MovePermission}.
     */
    boolean checkMove(Node n, MovePermission p) throws CommandFailedException;

    /**
     * Process encountered {@link CopyPermission}.
     */
    boolean checkCopy(Node n, CopyPermission p) throws CommandFailedException;

    /**
     * Process encountered {@link DeletePermission}.
     */
    boolean checkDelete(Node n, DeletePermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link DestroyPermission}.
     */
    boolean checkDestroy(Node n, DestroyPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link PreviewPermission}.
     */
    boolean checkPreview(Node n, PreviewPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CreateFolderPermission}.
     */
    boolean checkCreateFolder(Node n, CreateFolderPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CreateFilePermission}.
     */
    boolean checkCreateFile(Node n, CreateFilePermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CreateAbstractAssetPermission}.
     */
    boolean checkCreateAbstractAsset(Node n, CreateAbstractAssetPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link CreateLinkPermission}.
     */
    boolean checkCreateLink(Node n, CreateLinkPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link AddDependencyPermission}.
     */
    boolean checkAddDependency(Node n, AddDependencyPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link RemoveDependencyPermission}.
     */
    boolean checkRemoveDependency(Node n, RemoveDependencyPermission p)
            throws CommandFailedException;

    /**
     * Process encountered {@link UndeletePermission}.
     */
    boolean checkUndelete(Node n, UndeletePermission p)
            throws CommandFailedException;
    
    /**
     * Process encountered {@link RemoveUserPermission}.
     */
    boolean checkRemoveUser(Node n, RemoveUserPermission p)
    		throws CommandFailedException;

    /**
     * Process encountered {@link AddSyncedProjectPermission}.
     */
	boolean checkAddSyncedProject(Node n, AddSyncedProjectPermission p) 
		throws CommandFailedException;

}
