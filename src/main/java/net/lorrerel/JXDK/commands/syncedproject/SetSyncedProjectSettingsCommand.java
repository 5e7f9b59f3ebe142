package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Sets the settings of a synced project, identified by guid and path.
 */
public class SetSyncedProjectSettingsCommand  extends AbstractCommand<Void>  {
    private String guid;
    private String path = null;
    private PropertyMap settings = null;
    /**
     * Stored and readable, but visitProject and visitDbItem never use it.
     */
    private Long modDate = null;

    public static SetSyncedProjectSettingsCommand create() {
        return CommandFactory.getInstance().createParam(SetSyncedProjectSettingsCommand.class);
    }

    public static SetSyncedProjectSettingsCommand create(String guid, String path, PropertyMap settings, Long modDate) {
        SetSyncedProjectSettingsCommand cmd = CommandFactory.getInstance().createParam(SetSyncedProjectSettingsCommand.class);
        cmd.setGuid(guid);
        cmd.setPath(path);
        cmd.setSettings(settings);
        cmd.setModDate(modDate);
        return cmd;
    }

    /**
     * Get the Guid of the synced project folder
     * @return the guid so that we can identify and find
     * the folder on the server's database.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Get the path for this command.
     * @return the path from the server's database
     * to be used for folder lookup.
     */
    public String getPath() {
        return path;
    }


    /**
     * Set the path to be used for folder lookup
     * @param path path of folder used for folder lookup.
     */
    public void setPath(String path) {
        this.path = path;
    }


    /**
     * Get the mod date/time for this node.
     * @return version of the node.
     */
    public Long getModDate() {
        return modDate;
    }

    public PropertyMap getSettings() {
        return settings;
    }

    public void setSettings(PropertyMap settings) {
        this.settings = settings;
    }


    /**
     * Set the version time stamp of the node.
     * @param modDate version date of the node.
     */
    public void setModDate(Long modDate) {
        this.modDate = modDate;
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {
            @Override
            public void visitProject(ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
                SyncedProjectUtilities.checkCapability(projectNode, SetSyncedProjectSettingsCommand.class);
                // The guid and path lookup may find several projects; uniqueNode reduces the
                // result to one node, or null, which leads to the exception below.
                GetSyncedProjectsCommand cmd = GetSyncedProjectsCommand.create(guid, path);
                FolderNode syncedproject = (FolderNode)Algorithms.uniqueNode(cmd.execute(getHandler(), projectNode));
                if (syncedproject != null) {
                    SyncedProjectUtilities.setProjectSettings(syncedproject, settings);
                }
                else {
                    throw new CommandFailedException("Cannot set settings on Synced Project: unknown Synced Project with guid: '" + guid + "'");
                }
            }
            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                ProjectNode project = JXDKUtilities.getProjectNode(node);
                // If getGuid() is null the comparison is false and the project path below is
                // taken.
                if (node.properties().getString(PropertyKey.SYNCED_PROJECT_GUID, "").equalsIgnoreCase(SetSyncedProjectSettingsCommand.this.getGuid())) {
                    SyncedProjectUtilities.checkCapability(project, SetSyncedProjectSettingsCommand.class);
                    // The cast assumes that any DbNode carrying a matching synced-project guid is
                    // a FolderNode.
                    SyncedProjectUtilities.setProjectSettings((FolderNode)node, settings);
                }
                else {
                    // Any other node falls back to the project lookup by guid and path.
                    project = JXDKUtilities.getProjectNode(node);
                    visitProject(project);
                }
            }
        };
    }

}
