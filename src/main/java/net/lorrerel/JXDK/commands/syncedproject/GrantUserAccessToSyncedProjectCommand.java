package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;

/**
 * Grants a user access to a synced project by granting the user a role on it.
 * The synced project is either the target node, if set, or is looked up by guid and path.
 * Without an explicit role the "ReadWriteDelete" role is granted.
 */
public class GrantUserAccessToSyncedProjectCommand extends AbstractCommand<Void> {
    private String guid = null;
    private String path = null;
    /**
     * When set, this node is used as is and guid and path are ignored.
     */
    private FolderNode targetNode = null;
    private UserBaseNode user;
    private Long modDate;
    /**
     * Null means the "ReadWriteDelete" role of the project is granted.
     */
    private RoleNode role = null;

    /**
     * Builds a command that looks the synced project up by guid and path. modDate is only stored
     * here; visitProject never reads it.
     */
    public static GrantUserAccessToSyncedProjectCommand create(String guid, String path, UserBaseNode user, Long modDate) {
        GrantUserAccessToSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(GrantUserAccessToSyncedProjectCommand.class);
        cmd.setGuid(guid);
        cmd.setPath(path);
        cmd.setUser(user);
        cmd.setModDate(modDate);
        return cmd;
    }
    public static GrantUserAccessToSyncedProjectCommand create() {
        return CommandFactory.getInstance().createParam(GrantUserAccessToSyncedProjectCommand.class);
    }
    /**
     * Get the id for this command.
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
    public void setTargetNode(FolderNode targetNode){
        this.targetNode = targetNode;
    }

    public UserBaseNode getUser() {
        return user;
    }
    public void setUser(UserBaseNode user) {
        this.user = user;
    }

    /**
     * Get the modification date of the synced node.
     * @return the modification date
     */
    public Long getModDate() {
        return modDate;
    }

    /**
     * Set the modification date of the synced node.
     * @param modDate the modification date
     */
    public void setModDate(Long modDate) {
        this.modDate = modDate;
    }

    public void setRole(RoleNode role){
        this.role = role;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                FolderNode syncedProject = null;
                SyncedProjectUtilities.checkCapability(node, GrantUserAccessToSyncedProjectCommand.class);
                // The lookup happens only without an explicit target; a target node skips it,
                // while the capability check above always runs.
                if(targetNode == null){
                    syncedProject = SyncedProjectUtilities.getProjectByGuidAndPath(node, guid, path);
                }
                else{
                    syncedProject = targetNode;
                }
                if (syncedProject!=null) {
                    RoleNode roleNode = role;
                    if (roleNode == null) {
                        // The default role is resolved per project, so the same name can give
                        // different role nodes in different projects.
                        roleNode = RoleNode.getRoleNode(node, "ReadWriteDelete");
                    }
                    // The grant goes through the node accessor with GRANT; the user is passed as
                    // set and may be null if setUser was never called.
                    getNodeAccessor().requests(node).modifyAccessToSyncedProject()
                            .setTargetNode(syncedProject)
                            .setUser(user)
                            .setRole(roleNode)
                            .setModification(ModifyRoleOnDbItemCommand.GRANT)
                            .execute();
                }
                else {
                    throw new CommandFailedException("Synced Project not found");
                }
            }

        };
    }

}
