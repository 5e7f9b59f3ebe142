/*
 * Sets up a workgroup database on a project root. execute first checks that the node is a
 * ProjectNode. On ALIENBRAIN servers it then registers the typed system properties, builds the
 * default folder hierarchy and stores the editor default settings, in that order. On other server
 * types it only logs a warning and returns the project unchanged. Each property group is
 * registered by registerProperties, which maps every key in the group to one type and runs a
 * single RegisterPropertiesCommand. createDefaultStructure and createPropertyGroups are protected
 * so that a subclass can supply another folder layout and reuse the rest. The class keeps no
 * instance state, so clone is a plain shallow copy.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.abplugins.util.AvSettingsUtil;
import com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.attributes.ContentFrozenAttribute;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.FreezeCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.RegisterPropertiesCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.connection.requests.RegisterPropertiesRequest;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.ToStringHelper;

/**
 * Command and factory to create the workgroup database structure.
 */
public class CreateWorkgroupStructureCommand implements Command<ProjectNode>, Param {
    private static final Logger LOG = Logger.getLogger(CreateWorkgroupStructureCommand.class.getName());

    /**
     * Registered with PROPERTYTYPE_STRING by registerStringProperties.
     */
    static final PropertyKey[] STRING_PROPERTIES = new PropertyKey[]{
            PropertyKey.STREAMING_SERVER_SHARE,
            PropertyKey.STREAMING_SERVER_NAME
    };

    /**
     * Registered with PROPERTYTYPE_DATETIME by registerDateProperties.
     */
    static final PropertyKey[] DATEPROPERTIES = new PropertyKey[]{
            AvPropertyKeys.CREATION_DATE,
            AvPropertyKeys.MODIFIED_DATE,
            AvPropertyKeys.WG4ARCHIVEDDATEFORWARD,
            AvPropertyKeys.LASTRESTOREDDATEFORWARD
    };

    /**
     * Registered with PROPERTYTYPE_STRING by registerFloatProperties.
     */
    static final PropertyKey[] FLOATPROPERTIES = new PropertyKey[]{
            AvPropertyKeys.AUDIO_SR,
            AvPropertyKeys.CFPS,
            AvPropertyKeys.FPS
    };

    /**
     * Registered with PROPERTYTYPE_INT by registerIntProperties.
     */
    static final PropertyKey[] INTPROPERTIES = new PropertyKey[]{
            AvPropertyKeys.AUDIO_BIT_DEPTH
    };

    /**
     * Callers obtain instances through CommandFactory; the constructor is protected.
     */
    public static CreateWorkgroupStructureCommand create() {
        return CommandFactory.getInstance().createParam(CreateWorkgroupStructureCommand.class);
    }

    protected CreateWorkgroupStructureCommand() {
    }


    /**
     * Executes the Command on the given node, which must be a project node.
     *
     * @param responseHandler the response handler
     * @param node            the project node
     * @return the project node
     */
    public ProjectNode execute(ResponseHandler responseHandler, Node node)
            throws CommandFailedException, OperationVetoException {
        // A null node also fails here, because instanceof is false for null.
        if (!(node instanceof ProjectNode)) {
            throw new CommandFailedException("Wrong node. CreateWorkgroupProjectStructure is only possibly on the database root.");
        }
        ProjectNode project = (ProjectNode) node;
        // On any other server type, no property, folder or setting work is done at all.
        if (project.getProject().getServerType() != Project.ServerType.ALIENBRAIN) {
            LOG.warning("CreateWorkgroupStructureCommand is implemented for 1.x servers only!!!");
        } else {
            // The property groups are registered in the order float, int, timecode, date, string;
            // each group is one server command.
            registerFloatProperties(responseHandler, project);
            registerIntProperties(responseHandler, project);
            registerTimecodeProperties(responseHandler, project);
            registerDateProperties(responseHandler, project);
            registerStringProperties(responseHandler, project);

            // This calls the subclass override when there is one, so a subclass changes only the
            // folder layout.
            createDefaultStructure(responseHandler, project);
            setEditorDefaultSettings(responseHandler, project);
        }
        // The project is returned in both branches, so the result alone does not show whether any
        // work was done.
        return project;
    }

    /**
     * Registers settings in four stages: application data settings, the editor user settings model
     * loaded from the project and written back, two CLOB string settings for streamed user
     * properties, and finally fifteen plain string settings.
     */
    private void setEditorDefaultSettings(ResponseHandler responseHandler, ProjectNode projectNode)
            throws CommandFailedException, OperationVetoException {

        // register application data for the settings
        AvSettingsUtil.registerApplicationDataSettings(responseHandler, projectNode);
        // create a model with default application settings
        EditorUserSettingsModel userSettingsModel = new EditorUserSettingsModel();
        userSettingsModel.load(projectNode);
        // save settings to the database
        AvSettingsUtil.registerWorkgroupSettings(responseHandler, userSettingsModel, projectNode);

        //register StreamedProperties Global and Server with Clob types
        registerClobSetting("StreamedProperty_UserSettings.Global", responseHandler, projectNode);
        registerClobSetting("StreamedProperty_UserSettings.Server", responseHandler, projectNode);

        // Fifteen keys, each registered below as its own String setting.
        Collection<PropertyKey> additionalSettings = new ListBuilder<PropertyKey>()
                .add(PropertyKey.get("com.dratetro.integrations.protools.settings.EditorExport.AudioMixdownType"))
                .add(PropertyKey.get("com.dratetro.integrations.protools.settings.EditorExport.ConvertAudioBitDepth"))
                .add(PropertyKey.get("com.dratetro.integrations.protools.settings.EditorExport.ConvertAudioFileFormat"))
                .add(PropertyKey.get("com.dratetro.integrations.protools.settings.EditorExport.ConvertAudioSampleRate"))
                .add(PropertyKey.get("com.dratetro.integrations.protools.settings.EditorExport.TranscodeVideoResolution"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.MediaIndexer"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.RequiredProperties"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.SendToPlayback.PlaybackDevices"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.WorkgroupName"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.AMASharedStorage"))
                .add(PropertyKey.get("com.dratetro.workgroup.SharedStorageServerName"))
                .add(PropertyKey.get("com.dratetro.workgroup.tm.TMServerList"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.RTLAlignmentByAnyChar"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.ClientTimeout"))
                .add(PropertyKey.get("com.dratetro.workgroup.settings.ShotlistStartTimecode"))
                .create();

        registerAdditionalKnownSettings(responseHandler, projectNode, additionalSettings);
    }

    /**
     * Register additional known settings to the database
     *
     * @param handler     the response handler
     * @param projectNode the project node
     * @param keys        The property keys to register
     */
    private void registerAdditionalKnownSettings(ResponseHandler handler, ProjectNode projectNode, Collection<PropertyKey> keys)
            throws CommandFailedException, OperationVetoException {
        // One RegisterSettingCommand runs per key; if one throws, the keys after it are not
        // attempted.
        for (PropertyKey key : keys) {
            RegisterSettingCommand cmd = RegisterSettingCommand.create(key, String.class);
            cmd.execute(handler, projectNode);
        }
    }

    /**
     * Works like an ordinary String setting registration except that setClob(true) is set before
     * execution.
     */
    private void registerClobSetting(String propertyName, ResponseHandler handler, ProjectNode projectNode)
            throws CommandFailedException, OperationVetoException {
        RegisterSettingCommand cmd = RegisterSettingCommand.create(PropertyKey.get(propertyName), String.class);
        cmd.setClob(true);
        cmd.execute(handler, projectNode);
    }

    /**
     * creates the default structure for database layout.
     *
     * @param responseHandler the response handler
     * @param projectNode     the project node
     */
    protected void createDefaultStructure(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        if (projectNode == null) {
            throw new CommandFailedException("Project does not exist!");
        }
        //unfreeze project content
        if(Boolean.TRUE == ContentFrozenAttribute.getInstance().get(projectNode, Boolean.TRUE)) {
            FreezeCommand unfreeze = FreezeCommand.create();
            unfreeze.setContentFrozen(Boolean.FALSE);
            unfreeze.executeFreeze(responseHandler, projectNode);
        }

        
        // the default workgroup hierarchy
        // create all location frozen folders - filled with safe names and display names
        createSubfolder(responseHandler, projectNode, "Projects", "com.dratetro.workgroup.rootnames.Projects", AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT);
        createSubfolder(responseHandler, projectNode, "Catalogs", "com.dratetro.workgroup.rootnames.Catalogs", AvConstants.AB_PROPERTY_MIME_TYPE_CATALOG);
        createSubfolder(responseHandler, projectNode, "Incoming Media", "com.dratetro.workgroup.rootnames.Workspaces", AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE);
        createSubfolder(responseHandler, projectNode, "Sent to Playback", "com.dratetro.workgroup.rootnames.PBDevices", AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE);
        // add orphan folder
        FolderNode orphanClipsFolder = createSubfolder(responseHandler, projectNode, "Orphan Clips", "com.dratetro.workgroup.rootnames.Disassociated", AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA);
        // add local bins folder
        FolderNode localBinsFolder = createSubfolder(responseHandler, projectNode, "Unchecked-in Avid Assets", "com.dratetro.workgroup.rootnames.LocalBin", AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN);
        //freeze project content
        FreezeCommand contentFreeze = FreezeCommand.create();
        // This refreeze runs before the role changes, so the roles are applied to subfolders under
        // already frozen project content.
        contentFreeze.setContentFrozen(Boolean.TRUE);
        contentFreeze.executeFreeze(responseHandler, projectNode);

        // modify roles for local bins folder
        ModifyRoleOnDbItemCommand cmd = AvModifyRoleOnDbItemCommand.create(
                RoleNode.getRoleNode(projectNode, "Read"),
                getUsers(projectNode),
                RoleModificationCommand.GRANT);
        // Grants the project's users group the Read role on the local bins folder.
        cmd.execute(responseHandler, localBinsFolder);
        // modify roles for orphan clips folder
        ModifyRoleOnDbItemCommand cmdNA = AvModifyRoleOnDbItemCommand.create(
                AvModifyRoleOnDbItemCommand.NOACCESSROLE,
                getUsers(projectNode),
                RoleModificationCommand.GRANT);
        // Grants the users group the no-access role on the orphan clips folder.
        cmdNA.execute(responseHandler, orphanClipsFolder);
        // create property groups
        createPropertyGroups(projectNode);
    }

    /**
     * The freeze command is configured before the folder exists and applied to it afterwards; only
     * the location flag is set on it.
     */
    private FolderNode createSubfolder(ResponseHandler responseHandler, ProjectNode projectNode, String name, String displayNameKey, String type) throws CommandFailedException, OperationVetoException {
        FreezeCommand freezeLocation  = FreezeCommand.create();
        freezeLocation.setLocationFrozen(Boolean.TRUE);
        
        FolderNode subFolder = AvFolder.createFolderNode(projectNode, name,
                GuiLocalization.getInstance().getString(displayNameKey),
                type);

        freezeLocation.executeFreeze(responseHandler, subFolder);

        return subFolder;
    }

    /**
     * The cast relies on getSpecialFolder returning a UserGroupNode for FOLDER_USERS.
     */
    protected static UserGroupNode getUsers(ProjectNode project) throws CommandFailedException {
        return (UserGroupNode) project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
    }

    /**
     * Writes the list of Avid system properties into the project node,
     * unless it is already set.
     *
     * @param node the project node
     * @throws CommandFailedException if the node is null
     */
    protected static void createPropertyGroups(ProjectNode node) throws CommandFailedException {
        // This check is needed because the method is static and is also called by subclasses.
        if (node == null) {
            throw new CommandFailedException("Cannot create property groups. Node handed in was Null.");
        }

        // check that System Property Group does not exist already
        try {
            // A non-empty stored value ends the method, so an existing list is never overwritten.
            // An empty string or an unset property, which throws PropertyNotSetException, lets the
            // list be written.
            String currentValues = node.properties().getString(AvPropertyKeys.AVID_CONFIGURATION_SYSTEM_PROPERTY_LIST_DIRECT);
            if ((currentValues != null) && !currentValues.equals("")) {
                LOG.log(Level.SEVERE, "Avid system properties already exist. Not updated.");
                return;
            }
        } catch (PropertyNotSetException pnse) {
            // expected when the system properties are not set yet
        }

        // Each name is followed by a pipe, including the last: for names A and B the stored value
        // is "A|B|". An empty system list stores an empty string, which a later call treats as not
        // yet set.
        List<String> systemList = AvPropertyModel.getSystemProperties();
        StringBuilder buffer = new StringBuilder();
        for (String aSystemList : systemList) {
            buffer.append(aSystemList);
            buffer.append("|");
        }
        node.properties().set(AvPropertyKeys.AVID_CONFIGURATION_SYSTEM_PROPERTY_LIST_DIRECT, buffer.toString());
    }

    private void registerStringProperties(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        registerProperties(STRING_PROPERTIES, RegisterPropertiesCommand.PROPERTYTYPE_STRING, responseHandler, projectNode);
    }

    private void registerDateProperties(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        registerProperties(DATEPROPERTIES, RegisterPropertiesCommand.PROPERTYTYPE_DATETIME, responseHandler, projectNode);
    }

    private void registerTimecodeProperties(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {

        // register time code properties
        Collection<PropertyKey> keyList = AvConstants.getTimeCodePropertyKeys();
        // toArray with a zero-length array returns a new array sized to the collection.
        PropertyKey[] keys = new PropertyKey[0];
        keys = keyList.toArray(keys);
        // Timecode keys are registered with the string type.
        registerProperties(keys, RegisterPropertiesCommand.PROPERTYTYPE_STRING, responseHandler, projectNode);
    }

    private void registerFloatProperties(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        registerProperties(FLOATPROPERTIES, RegisterPropertiesCommand.PROPERTYTYPE_STRING, responseHandler, projectNode);
    }
    private void registerIntProperties(ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        registerProperties(INTPROPERTIES, RegisterPropertiesCommand.PROPERTYTYPE_INT, responseHandler, projectNode);
    }

    /**
     * Every key is mapped to the same type and sent in one command as SYSTEM_PROPERTY usage.
     * Through the HashMap, duplicate keys collapse into one entry and the array order is not kept.
     * An empty key array still runs a command, with an empty map.
     */
    private void registerProperties(PropertyKey[] keys, RegisterPropertiesCommand.Type<?> type, ResponseHandler responseHandler, ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
        Map<PropertyKey, RegisterPropertiesCommand.Type<?>> map = new HashMap<PropertyKey, RegisterPropertiesCommand.Type<?>>();
        for (PropertyKey key : keys) {
            //no I18n
            LOG.fine("CreateWorkgroupStructureCommand.registerProperties: key" + key.getPropertyName() + " with type: " + type.getType().getName());
            map.put(key, type);
        }
        RegisterPropertiesCommand command = RegisterPropertiesCommand.create(map, RegisterPropertiesRequest.PropertyUsageType.SYSTEM_PROPERTY);
        command.execute(responseHandler, projectNode);
    }


    @Override
    public Object clone() {
        Object result;
        try {
            // Any CloneNotSupportedException becomes an AssertionError, so callers never handle a
            // checked exception.
            result = super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }

        return result;
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output carries only what ToStringHelper
        // derives from the instance.
        ToStringHelper helper = new ToStringHelper(this);

        return helper.toString();
    }
}
