/*
 * Creates a synced project folder beneath a system folder or version-control folder when visited
 * with an AddSyncedProjectCommand. The visit clears the previous result, fires a pre-add event,
 * performs the creation, and then fires either a failed event or a post-add event. Creation checks
 * permission, requests the new folder from the server, and stamps it with synced-project type,
 * GUID and settings. It then grants access: no access for the project's Users folder and
 * read/write/delete for each owner group. The created folder is kept in a field for
 * getNewSyncedProject.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.syncedproject.AddSyncedProjectCommand;
import net.lorrerel.JXDK.commands.syncedproject.GrantUserAccessToSyncedProjectCommand;
import net.lorrerel.JXDK.commands.syncedproject.SyncedProjectUtilities;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.security.AddSyncedProjectPermission;

public class AddSyncedProjectVisitor extends CreateItemVisitor {

    private FolderNode newProject;
    private AddSyncedProjectCommand param;

    /**
     * The command is mandatory; a null is rejected here so later visits can read its fields
     * without checks.
     */
    protected AddSyncedProjectVisitor(ResponseHandler responseHandler, AddSyncedProjectCommand param) {
        super(responseHandler);
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }
        this.param = param;
    }

    private AddSyncedProjectCommand getParam() {
        return param;
    }

    /**
     * Creates a new synced project under the target.
     */
    @Override
    public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {

        // Clearing first means a visit that throws leaves getNewSyncedProject returning null
        // rather than a folder from an earlier visit.
        resetResults();

        createProject(node);

    }

    @Override
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        resetResults();
        createProject(node);
    }

    private void createProject(FolderNode parent) throws CommandFailedException, OperationVetoException {
        NodeEventModel eventModel = NodeEventModel.getInstance();
        ResponseHandler responseHandler = getResponseHandler();

        CreateParam param = getParam();
        // The pre-event may hand back a replacement parameter object; that returned object is the
        // one passed to the failed and post events.
        param = eventModel.firePreAddSyncedProjectEvent(parent, responseHandler, param);

        try {
            FolderNode newProject = createProjectNoEvents(parent);
            this.newProject = newProject;
        } catch (CommandFailedException ex) {
            eventModel.fireFailedAddSyncedProjectEvent(parent, responseHandler, ex, param);
            throw ex;
        } catch (OperationVetoException ex) {
            eventModel.fireFailedAddSyncedProjectEvent(parent, responseHandler, ex, param);
            throw ex;
        } catch (RuntimeException ex) {
            eventModel.fireFailedAddSyncedProjectEvent(parent, responseHandler, ex, param);
            throw ex;
        }

        // Reached only when creation succeeded, so the post event always receives the new non-null
        // folder.
        eventModel.firePostAddSyncedProjectEvent(parent, getNewSyncedProject(), responseHandler, param);

    }

    private FolderNode createProjectNoEvents(FolderNode parent) throws CommandFailedException, OperationVetoException {

        // The permission check comes before the server request so no folder is created when it
        // does not pass.
        parent.checkPermission(new AddSyncedProjectPermission());
        FolderNode node = getNodeAccessor()
                .requests(parent).addSyncedProject()
                .comment(param.getComment())
                .name(param.getName())
                .mimeType(param.getMimeType())
                .properties(param.getProperties())
                .execute()
                .node();

        // These two properties mark the new folder as a synced project and tie it to the command's
        // GUID.
        node.properties().set(PropertyKey.SYNCED_PROJECT_TYPE, JXDKConstants.SyncedProjectType.PROJECT);

        node.properties().set(PropertyKey.SYNCED_PROJECT_GUID, param.getGuid());

        SyncedProjectUtilities.setProjectSettings(node, param.getSettings());

        ProjectNode project = JXDKUtilities.getProjectNode(parent);

        //grant no access role for Users folder.
        GrantUserAccessToSyncedProjectCommand grantCmd = GrantUserAccessToSyncedProjectCommand.create();
        grantCmd.setGuid(param.getGuid());
        grantCmd.setPath(param.getName());
        grantCmd.setTargetNode(node);
        // The Users special folder is cast to a user group, so the project's Users folder entry
        // must be a UserGroupNode.
        grantCmd.setUser((UserGroupNode) project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
        grantCmd.setRole(ModifyRoleOnDbItemCommand.NOACCESSROLE);
        grantCmd.execute(getResponseHandler(), project);

        //grant read/write/delete role to all the owner groups.
        Set<UserGroupNode> groups = SyncedProjectUtilities.getOwnerGroups(node, getResponseHandler());
        // One command object is reused; only user and role change per group, while GUID, path and
        // target node stay as set above. With an empty owner set, only the Users grant runs.
        for (UserGroupNode group : groups) {
            grantCmd.setUser(group);
            grantCmd.setRole(RoleNode.getRoleNode(project, "ReadWriteDelete"));
            grantCmd.execute(getResponseHandler(), project);
        }

        return node;
    }

    public FolderNode getNewSyncedProject() {
        return newProject;
    }

    /**
     * @see net.lorrerel.JXDK.visitors.CreateItemVisitor#resetResults()
     */
    @Override
    protected void resetResults() {
        newProject = null;
    }
}
