/*
 * Builds a smaller layout in place of the default workgroup layout. Under the project it creates
 * only an Incoming Media folder and an Orphan Clips folder, each with a localized display name and
 * a type. It then grants the project's users group the no-access role on Orphan Clips and writes
 * the system property list. Only createDefaultStructure is overridden, so the inherited execute
 * still registers the typed properties before this runs and stores the editor settings after it.
 * Unlike the parent, this layout does no content unfreeze or refreeze and no location freezing of
 * the new folders.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.common.ToStringHelper;

public class CreateArchiveStructureCommand extends CreateWorkgroupStructureCommand {
    public static CreateArchiveStructureCommand create() {
        // Instances come from CommandFactory; the protected constructor keeps callers from calling
        // new directly.
        return CommandFactory.getInstance().createParam(CreateArchiveStructureCommand.class);
    }

    protected CreateArchiveStructureCommand() {
    }

    @Override
    protected void createDefaultStructure(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        // Checked here as well, because this override is the entry point for the layout step.
        if (projectNode == null) {
            throw new CommandFailedException("Project does not exist!");
        }
        // add workspace folder
        AvFolder.createFolderNode(projectNode, "Incoming Media",
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.rootnames.Workspaces"),
                AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE);
        // add orphan folder
        FolderNode orphanClipsFolder = AvFolder.createFolderNode(projectNode, "Orphan Clips",
                GuiLocalization.getInstance().getString("com.dratetro.workgroup.rootnames.Disassociated"),
                AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA);
        // modify roles for orphan clips folder
        ModifyRoleOnDbItemCommand cmd = AvModifyRoleOnDbItemCommand.create(
                AvModifyRoleOnDbItemCommand.NOACCESSROLE,
                getUsers(projectNode),
                RoleModificationCommand.GRANT);
        // The role change is applied to the folder node that createFolderNode returned, not to the
        // project.
        cmd.execute(responseHandler, orphanClipsFolder);
        // create property groups
        createPropertyGroups(projectNode);
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output carries only what ToStringHelper
        // derives from the instance itself.
        ToStringHelper helper = new ToStringHelper(this);

        return helper.toString();
    }
}
