/*
 * Finds the synced project folder under the visited project by guid and path and returns the users
 * who hold a granted role on it. The visitor first checks the project's capability for this
 * command and resolves the folder through SyncedProjectUtilities. It then runs GetRolesCommand on
 * that folder with the same handler. Guid and path are read only when the visitor runs, so they
 * must be set before the command is executed.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.collections.EmptyNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetRolesCommand;

/**
 * Returns the users that have a granted role on the synced project
 * identified by guid and path.
 */
public class GetUsersOfSyncedProjectCommand extends AbstractCommand<NodeCollection> {
    /**
     * Guid and path start as null and are passed unchanged to the lookup, so the caller has to
     * fill both, through create(guid, path) or the setters.
     */
    private String guid = null;
    private String path = null;

    /**
     * Builds the command through CommandFactory and fills both lookup keys, ready to execute.
     */
    public static GetUsersOfSyncedProjectCommand create(String guid, String path) {
        GetUsersOfSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(GetUsersOfSyncedProjectCommand.class);
        cmd.setGuid(guid);
        cmd.setPath(path);
        return cmd;
    }

    /**
     * Returns a command with no guid or path, which the caller must fill through the setters
     * before executing.
     */
    public static GetUsersOfSyncedProjectCommand create() {
        return CommandFactory.getInstance().createParam(GetUsersOfSyncedProjectCommand.class);
    }

    /**
     * Get the Guid for this command.
     * This identifies the synched project.
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Get the path for this command.
     * This is the path on the database that we are requesting
     * for the given synched project.
     * @return the path
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand() {
        return new AbstractVisitorCommand<NodeCollection>() {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                // The capability check comes before the lookup, so a project without this
                // capability fails before any folder is searched.
                SyncedProjectUtilities.checkCapability(node, GetUsersOfSyncedProjectCommand.class);
                FolderNode syncedProject = SyncedProjectUtilities.getProjectByGuidAndPath(node, guid, path);
                if (syncedProject!=null) {
                    Set<UserBaseNode> result = null;
                    GetRolesCommand command = GetRolesCommand.create();
                    // The role query runs on the synced folder, not on the visited project, and
                    // reuses this command's handler.
                    List<GetRolesCommand.RoleInfo> roleList = command.execute(getHandler(), syncedProject);
                    // An empty role list yields an EmptyNodeCollection, while a non-empty list
                    // with no granted roles yields a NodeListNodeCollection over an empty set.
                    if (roleList.size() > 0) {
                        result = new HashSet<UserBaseNode>();
                        // For example, roles granted to A and B and a non-granted role for C give
                        // a collection of A and B, and a user granted two roles is kept once by
                        // the set.
                        for (GetRolesCommand.RoleInfo role : roleList) {
                            if (role.isGranted()) {
                                result.add(role.getUser());
                            }
                        }
                        setResult(new NodeListNodeCollection(result));
                    }
                    else {
                        setResult(new EmptyNodeCollection());
                    }
                }
                else {
                    // A missing folder is reported as a failure rather than as an empty result.
                    throw new CommandFailedException("Synced Project not found");
                }
            }

        };
    }

}
