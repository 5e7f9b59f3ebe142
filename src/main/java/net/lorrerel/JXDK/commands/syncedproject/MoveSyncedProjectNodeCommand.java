/*
 * Moves a synced folder under a new parent folder within the same project and returns the moved
 * folder. Visiting any folder, the command climbs to its project and checks that project's
 * capability for moving. It then resolves the destination parent and the source folder, each by
 * guid and database path, and checks the synced project type of each against a fixed list. Only
 * when both checks pass does SyncedProjectUtilities perform the move, optionally under a new name.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants.SyncedProjectType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

public class MoveSyncedProjectNodeCommand extends AbstractCommand<FolderNode> {

    /**
     * The source and destination parent are each identified by a guid plus an optional database
     * path, both handed to SyncedProjectUtilities.getFolder.
     */
    private String srcGUID;
    private String dstParentGUID;
    private String srcDbPath =null;
    private String newName;
    private String dstParentDbPath = null;

    private String srcModifiedDate;
    private String dstParentModifiedDate;

    /**
     * A null new name is passed on to the move as is.
     */
    private MoveSyncedProjectNodeCommand() {
        this.newName = null;
    }

    /**
     *
     * @param srcGUID guid of the source Folder. The folder we will move from its current location.
     * @param dstGUID guid of the destination parent Folder the source folder is moved into.
     * @return the command
     */
    public static MoveSyncedProjectNodeCommand create(String srcGUID, String dstGUID) {
        // The factory builds the instance, and the two guids are then written straight into its
        // fields.
        MoveSyncedProjectNodeCommand command = CommandFactory.getInstance().createParam(MoveSyncedProjectNodeCommand.class);
        command.srcGUID = srcGUID;
        command.dstParentGUID = dstGUID;
        return command;
    }

    /**
     * Returns a command with no source or destination, to be filled through the setters before
     * executing.
     */
    public static MoveSyncedProjectNodeCommand create() {
        return CommandFactory.getInstance().createParam(MoveSyncedProjectNodeCommand.class);
    }

    public void setSrcDbPath(String srcDbPath) {
        this.srcDbPath = srcDbPath;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setDstParentDbPath(String dstParentDbPath) {
        this.dstParentDbPath = dstParentDbPath;
    }

    public void setSrcModifiedDate(String srcModifiedDate) {
        this.srcModifiedDate = srcModifiedDate;
    }

    public void setDstParentModifiedDate(String dstParentModifiedDate) {
        this.dstParentModifiedDate = dstParentModifiedDate;
    }

    public void setSrcGUID(String srcGUID) {
        this.srcGUID = srcGUID;
    }

    public void setDstParentGUID(String dstParentGUID) {
        this.dstParentGUID = dstParentGUID;
    }

    @Override
    protected AbstractVisitorCommand<FolderNode> internalCommand() {
        return new AbstractVisitorCommand<FolderNode>() {
            @Override
            public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
                FolderNode moved = moveFolder(node, srcGUID, srcDbPath, dstParentGUID, dstParentDbPath, newName, getHandler());
                setResult(moved);
            }
        };
    }

    /**
     * The parent is resolved and checked before the source folder, so when both types are wrong,
     * the parent error is the one reported.
     */
    private static FolderNode moveFolder(FolderNode node, String srcGUID, String srcDbPath, String dstParentGUID, String dstParentDbPath, String newPossibleName, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        SyncedProjectUtilities.checkCapability(projectNode, MoveSyncedProjectNodeCommand.class);
        FolderNode newParentNode = SyncedProjectUtilities.getFolder(projectNode, dstParentGUID, dstParentDbPath, handler, true);
        FolderNode nodeToMove = SyncedProjectUtilities.getFolder(projectNode, srcGUID, srcDbPath, handler, true );

        // For example, moving a BIN into a PROJECT passes both checks, while moving any folder
        // into a BIN fails here and moving a PROJECT fails on the next line.
        checkParentFolderType(newParentNode, allowedTypesOfParentFolder());
        checkMovedFolderType(nodeToMove, allowedTypesOfMovedFolder());

        return SyncedProjectUtilities.moveFolder(nodeToMove, newParentNode, newPossibleName, handler);
    }

    private static  void checkParentFolderType(FolderNode parent, List<SyncedProjectType> allowedTypes) throws CommandFailedException {
        // A missing type property reads as null, and that null is passed to fromString unchanged.
        String parentFolderType = parent.properties().getString(PropertyKey.SYNCED_PROJECT_TYPE, null);
        SyncedProjectType parentType = SyncedProjectType.fromString(parentFolderType);
        // The message shows the raw property string, not the parsed enum value.
        if (!allowedTypes.contains(parentType)) {
            throw new CommandFailedException("Cannot move folder to the another SyncedFolder node with type: '" + parentFolderType + "'");
        }
    }

    private static  void checkMovedFolderType(FolderNode moved, List<SyncedProjectType> allowedTypes) throws CommandFailedException {
        String movedFolderType = moved.properties().getString(PropertyKey.SYNCED_PROJECT_TYPE, null);
        SyncedProjectType parentType = SyncedProjectType.fromString(movedFolderType);
        if (!allowedTypes.contains(parentType)) {
            throw new CommandFailedException("Cannot move SyncedFolder node with type: '" + movedFolderType + "'");
        }
    }



    /**
     * A new list is built on each call, so a caller that changes the returned list does not affect
     * later checks. Only FOLDER and BIN nodes may be moved.
     */
    public static List<SyncedProjectType> allowedTypesOfMovedFolder() {
        List<SyncedProjectType> list = new ArrayList<>();
        list.add(SyncedProjectType.FOLDER);
        list.add(SyncedProjectType.BIN);
        return list;
    }

    /**
     * Only PROJECT and FOLDER nodes may receive a moved folder, and each call returns a fresh
     * list.
     */
    public static List<SyncedProjectType> allowedTypesOfParentFolder() {
        List<SyncedProjectType> list = new ArrayList<>();
        list.add(SyncedProjectType.PROJECT);
        list.add(SyncedProjectType.FOLDER);
        return list;
    }


}
