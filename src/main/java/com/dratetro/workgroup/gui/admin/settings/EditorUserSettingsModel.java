/*
 * Builds and persists the editor settings shown in an admin GUI for one user or user group: a list
 * of role permission rows plus video and audio working resolution items, all kept in a
 * PropertyGroup tree under the root group. load passes the node to the inherited initItems(node);
 * the override here fills the role rows from two GetRolesCommand queries, adds the resolution
 * items, and then stores a snapshot of all values in intState. save checks that the audio and
 * video settings agree and that mandatory items are filled. It then writes role rows through role
 * commands, and writes resolution items either to the node itself or, for a group, to every user
 * found under it. rolesOrResolutionsChanged compares a fresh snapshot with intState, and the
 * dynamicRelinkEnabled flag decides both whether resolution items can be edited and whether the
 * mandatory check runs.
 */
package com.dratetro.workgroup.gui.admin.settings;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.settings.AbstractUserSettingsModel;
import net.lorrerel.GUI.admin.settings.PropertyGroup;
import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValueEnumeration;
import net.lorrerel.GUI.admin.settings.SettingsModelItem;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;

import org.jetbrains.annotations.NonNls;

public class EditorUserSettingsModel extends AbstractUserSettingsModel {


    /**
     * Each role choice pairs a role modification with a localized label; GRANT and DENY reuse the
     * generic Yes and No button texts.
     */
    public static final RoleState REMOVE = new RoleState(RoleModificationCommand.REMOVE, AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsModel.REMOVE"));
    private static final RoleState GRANT = new RoleState(RoleModificationCommand.GRANT, AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.YesButtonText"));
    private static final RoleState DENY = new RoleState(RoleModificationCommand.DENY, AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.NoButtonText"));

    /**
     * Code below compares role values by identity (for example element.getValue() ==
     * PROPERTY_VALUE_REMOVE), so these shared instances must be used rather than new, equal
     * PropertyValue objects.
     */
    public static final PropertyValue PROPERTY_VALUE_REMOVE = new PropertyValue(REMOVE, REMOVE.name);
    public static final PropertyValue PROPERTY_VALUE_GRANT = new PropertyValue(GRANT, GRANT.name);
    public static final PropertyValue PROPERTY_VALUE_DENY = new PropertyValue(DENY, DENY.name);

    /**
     * The order here is the order of choices in every RoleModelElement's value enumeration.
     */
    private static PropertyValue[] ROLE_VALUES = {PROPERTY_VALUE_REMOVE, PROPERTY_VALUE_GRANT, PROPERTY_VALUE_DENY};


    /**
     * False by default, so resolution items stay read-only and precheckMandatoryItems returns at
     * once until setDynamicRelinkEnabled(true) is called; it must be set before load to affect
     * editability and group titles.
     */
    private boolean dynamicRelinkEnabled;
    /**
     * Created per model; getResolutionEnum casts it, so createResolutionEnum must return a
     * ResolutionValueEnumeration or that getter throws ClassCastException.
     */
    private PropertyValueEnumeration resolutionEnum = SettingsUtilities.createResolutionEnum();

    /* Snapshot of the settings as they were loaded */
    State intState; 

    SettingsUtilities.ResolutionValueEnumeration getResolutionEnum() {
        return (SettingsUtilities.ResolutionValueEnumeration) resolutionEnum;
    }


    /// Construction
    public EditorUserSettingsModel() {
    }

    /**
     * Roles are built before resolutions, and the snapshot is taken only after both are loaded, so
     * intState holds the values as read from the server; taking it earlier would make every loaded
     * value look like a change.
     */
    @Override
    protected List<Object> initItems(Node node, PropertyGroup rootGroup, ProjectNode ccsProject, UserBaseNode projectUserOrGroup) throws CommandFailedException, OperationVetoException {
        initAbRoleItems(rootGroup, ccsProject, projectUserOrGroup);
        initResolutionItems(node, rootGroup);

        intState = State.makeSnapshot(this);
        return rootGroup.getCollection();
    }


    /**
     * Adds a video group with one working resolution item and an audio group with a working
     * resolution item plus sample rate and bit depth items that depend on it. Each item's value is
     * loaded from the node and its editability follows the relink flag.
     */
    private void initResolutionItems(Node node, PropertyGroup rootGroup) throws CommandFailedException {
        // Copies the shared enum's items so the video item gets its own PropertyValueEnumeration
        // instance built from that list.
        List<PropertyValue> resolutionList = new ArrayList<PropertyValue>(resolutionEnum.getItems());

        // The format argument is 0 when relink is enabled and 1 otherwise, which lets the message
        // pick its title variant.
        PropertyGroup videoResolutionGroup = new PropertyGroup(
                AdminLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.videoResolution",
                        new Object[]{isDynamicRelinkEnabled() ? 0 : 1}), rootGroup);

        rootGroup.add(videoResolutionGroup);

        IASettingsPropertyItem resolutionItem = IASettingsPropertyItem.createString(
                "com.dratetro.workgroup.usersettings.WorkingResolution", AdminLocalization.getInstance().getString("com.dratetro.workgroup.usersettings.WorkingResolution"),
                new PropertyValueEnumeration(ArrayUtilities.createArray(resolutionList, PropertyValue.class)), IASettingsPropertyItem.TYPE.VIDEO
        );

        // Groups get NOT_SET_ENTRY here and users get their stored value; see
        // loadResolutionForUserOrGroup.
        loadResolutionForUserOrGroup(resolutionItem, node);
        videoResolutionGroup.add(resolutionItem);
        setEditableItem(resolutionItem, isDynamicRelinkEnabled());

        PropertyGroup audioResolutionGroup = new PropertyGroup(
                AdminLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.audioResolution",
                        new Object[]{isDynamicRelinkEnabled() ? 0 : 1}), rootGroup);

        rootGroup.add(audioResolutionGroup);

        IASettingsPropertyItem workingAudioResolutionItem = IASettingsPropertyItem.createString(
                AUDIO_WORKING_RESOLUTION_PROPERTYNAME, AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioWorkingResolution"),
                SettingsUtilities.AUDIO_WORKING_RESOLUTION_ENUM, IASettingsPropertyItem.TYPE.AUDIO
        );
        // Editability is set again after loading, and the later call with the relink flag is the
        // one that stays in effect.
        setEditableItem(workingAudioResolutionItem, true);

        audioResolutionGroup.add(workingAudioResolutionItem);
        loadResolutionForUserOrGroup(workingAudioResolutionItem, node);
        setEditableItem(workingAudioResolutionItem, isDynamicRelinkEnabled());

        // Audio sample rate
        IASettingsPropertyItem item = IASettingsPropertyItem.createString(
                AUDIO_WORKING_RESOLUTION_SAMPLERATE_PROPERTYNAME, AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioWorkingResolutionSampleRate"),
                SettingsUtilities.AUDIO_TARGET_RESOLUTION_SAMPLE_RATE, IASettingsPropertyItem.TYPE.AUDIO1
        );
        // Ties the sample rate item to the working audio item holding the first entry of
        // AUDIO_WORKING_RESOLUTION_ENUM; resolutionsDefined treats that same first entry as PCM
        // and requires this value then.
        item.setDependingPropertyItem(workingAudioResolutionItem, SettingsUtilities.AUDIO_WORKING_RESOLUTION_ENUM.getItems().get(0));

        loadResolutionForUserOrGroup(item, node);
        setEditableItem(item, isDynamicRelinkEnabled());

        audioResolutionGroup.add(item);

        // Audio bit depth
        item = IASettingsPropertyItem.createString(
                AUDIO_WORKING_RESOLUTION_BITDEPTH_PROPERTYNAME, AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.item.audioWorkingResolutionBitDepth"),
                SettingsUtilities.SAMPLE_BIT_DEPTH, IASettingsPropertyItem.TYPE.AUDIO2
        );
        // Same dependency as the sample rate: bit depth is only relevant when the working audio
        // item holds the first enum entry.
        item.setDependingPropertyItem(workingAudioResolutionItem, SettingsUtilities.AUDIO_WORKING_RESOLUTION_ENUM.getItems().get(0));

        loadResolutionForUserOrGroup(item, node);
        setEditableItem(item, isDynamicRelinkEnabled());

        audioResolutionGroup.add(item);

    }

    private void setEditableItem(SettingsPropertyItem<String> resolutionItem, boolean dynamicRelinkEnabled) {
        resolutionItem.setEditable(dynamicRelinkEnabled);
    }

    /**
     * A group never shows a stored value and starts at NOT_SET_ENTRY, because save pushes group
     * values down to each member user instead of reading them back from the group.
     */
    private void loadResolutionForUserOrGroup(SettingsPropertyItem<String> resolutionItem, Node node) throws CommandFailedException {
        if (node instanceof UserGroupNode) {
            resolutionItem.setValue(SettingsPropertyItem.NOT_SET_ENTRY);
        } else {
            resolutionItem.loadForUser(node);
        }
    }


    /**
     * Asks for the roles assigned directly on the user or group and, separately, the inherited
     * roles. It then adds one row per editor settings role except CanModifyPropertyValues.
     */
    private void initAbRoleItems(PropertyGroup rootGroup, ProjectNode ccsProject, UserBaseNode projectUserOrGroup) throws CommandFailedException, OperationVetoException {
        //get current roles on user
        GetRolesCommand cmd = GetRolesCommand.create();
        cmd.setInherited(false);
        final List<GetRolesCommand.RoleInfo> roleInfoList = cmd.executeGetRoles(new ResponseHandler(), projectUserOrGroup);

        cmd = GetRolesCommand.create();
        cmd.setInherited(true);
        final List<GetRolesCommand.RoleInfo> inheritedRoleInfoList = cmd.executeGetRoles(new ResponseHandler(), projectUserOrGroup);

        PropertyGroup roleGroup = new PropertyGroup(
                AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.SettingsPropertyModel.init.propertyGroup.rolePermissions"),
                rootGroup);
        rootGroup.add(roleGroup);
        for (AvConstants.EditorSettingsRole role : AvConstants.getEditorSettingsRoles()) {
            // CanModifyPropertyValues is not shown in these settings
            if (role == AvConstants.EditorSettingsRole.CanModifyPropertyValues) {
                continue;
            }


            // Each listed role must exist in the project; a missing one aborts initialization with
            // an AssertionError.
            RoleNode roleNode = RoleNode.getRoleNode(ccsProject, role.officialName());
            if (roleNode == null) {
                throw new AssertionError("Needed role not found: " + role.officialName());
            }

            // A new element starts as REMOVE and inherited. The inherited list is applied first
            // and the direct list second, so a direct entry overrides it and clears the inherited
            // flag. Example: inherited says granted and direct says denied, giving DENY with
            // inherited false.
            RoleModelElement element = new RoleModelElement(roleNode);

            // see if Role is Inherited?
            configElement(element, inheritedRoleInfoList, true);
            // see if Role granted on user?
            configElement(element, roleInfoList, false);

            // A role found in neither list is shown as PROPERTY_VALUE_DENY.
            if (element.getValue() == PROPERTY_VALUE_REMOVE) {
                // Replacing the REMOVE starting value here means a loaded row only ever shows
                // GRANT or DENY.
                element.setValue(PROPERTY_VALUE_DENY);
            }

            // Rows are added in the order returned by AvConstants.getEditorSettingsRoles.
            roleGroup.add(element);
        }
    }

    /**
     * Matches entries to the element by RoleNode identity. Every matching entry sets the value and
     * the inherited flag, so the last match in the list wins, and with no match the element is
     * left unchanged.
     */
    private void configElement(EditorUserSettingsModel.RoleModelElement element, List<GetRolesCommand.RoleInfo> roleInfoList, boolean inherited) {
        for (GetRolesCommand.RoleInfo roleInfo : roleInfoList) {
            if (roleInfo.getRole() == element.getRoleNode()) {
                if (roleInfo.isGranted()) {
                    element.setValue(PROPERTY_VALUE_GRANT);
                } else {
                    element.setValue(PROPERTY_VALUE_DENY);
                }
                element.setInherited(inherited);
            }
        }
    }

    /**
     * A null node is rejected at once. A veto from initialization is turned into an
     * AssertionError, so callers only have to handle CommandFailedException.
     */
    @Override
    public void load(Node node) throws CommandFailedException {
        if (node == null) {
            throw new NullPointerException("node");
        }
        try {
            initItems(node);
        } catch (OperationVetoException ex) {
            throw new AssertionError();
        }
    }


    /**
     * resolutionsDefined throws when audio and video disagree and returns false when both are
     * unset; precheckMandatoryItems can then reject empty items. Role rows are always saved on the
     * node itself. Resolution items on a group are copied to every member user, and only when
     * resolutions are defined. On a user they are saved directly.
     */
    @Override
    public void save(Node node) throws CommandFailedException {
        boolean audioVideoInNotSetState = !resolutionsDefined(); // mandatory fields check
        precheckMandatoryItems(audioVideoInNotSetState);

        for (SettingsModelItem item : getRootGroup().getSettingsPropertyItems()) {
            if (item instanceof RoleModelElement) {
                item.save(node);
            } else if (node instanceof UserGroupNode) {
                    if (!audioVideoInNotSetState) {
                        setSettingsRecursively((UserGroupNode) node, item);
                    }
            } else {
                item.save(node);
            }
        }

    }

    /**
     * Returns (rolesChanged, resolutionsChanged) by comparing a new snapshot with the one taken at
     * load time.
     */
    public Pair<Boolean, Boolean> rolesOrResolutionsChanged() {

        final State savedState = intState;
        final State lastStapshot = State.makeSnapshot(this);

        boolean rolesChanged = false;
        // Only role names in the current snapshot are checked; a name present only in the saved
        // snapshot is not compared.
        for (String propertyName : lastStapshot.roles.keySet()) {
            final PropertyValue propertyValue = lastStapshot.roles.get(propertyName);
            if (!propValueEquals(savedState.roles.get(propertyName), propertyValue)) {
                rolesChanged = true;
                break;
            }
        }

        boolean resChanged;
        // Any one of the four resolution values differing from its loaded value marks resolutions
        // as changed.
        if (!propValueEquals(lastStapshot.video, savedState.video)
                || !propValueEquals(lastStapshot.audio, savedState.audio)
                || !propValueEquals(lastStapshot.audio_1, savedState.audio_1)
                || !propValueEquals(lastStapshot.audio_2, savedState.audio_2)) {
            resChanged = true;
        } else {
            resChanged = false;
        }

        return new Pair<Boolean, Boolean>(rolesChanged, resChanged);
    }

    /**
     * Null-safe equality: null equals only null, otherwise the result comes from v1.equals(v2).
     */
    private boolean propValueEquals(PropertyValue v1, PropertyValue v2) {
        if (v1 == null) {
            if (v2 == null) {
                return true;
            } else {
                return false;
            }
        }
        return v1.equals(v2);
    }

    /**
     * Writes one resolution item to each user found under the group, including users in nested
     * subgroups.
     */
    private void setSettingsRecursively(UserGroupNode userGroupNode, SettingsModelItem item) throws CommandFailedException {
        // With the default true, every user is overwritten; when the setting is false, only users
        // that have no direct value for the item's property are written.
        boolean overwriteCurrentSettings = Configuration.getInstance().getBoolean(
                "com.dratetro.workgroup.gui.EditorUserSettingsModel.AllowOverwriteResolution", true);
        List<UserNode> allUsersInsideGroup;
        try {
            // A veto while walking the group becomes a CommandFailedException so save keeps its
            // declared exception type.
            allUsersInsideGroup = getUsersUnderGroup(userGroupNode);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e.getMessage(), e);
        }
        for (UserNode userNode : allUsersInsideGroup) {
            if (overwriteCurrentSettings || propertyNotSet((SettingsPropertyItem) item, userNode)) {
                item.save(userNode);// update settings for every user
            }
        }
    }

    /**
     * Check if property value is not set for given <code>userNode</code>
     *
     * @param item     user node item
     * @param userNode user
     * @return <code>true</code> if property on user does not exist
     * @throws CommandFailedException
     */
    private boolean propertyNotSet(SettingsPropertyItem<?> item, UserNode userNode) throws CommandFailedException {
        // Looks in the user's private settings directory, using only the first key of the item's
        // direct attribute; a null value there counts as not set.
        Node settingsNode = SettingsPropertyItem.getPrivateUserSettingsDirectory(userNode);
        PropertyKey propertyKey = item.getDirectAttribute().getKeys().iterator().next();
        Object value = settingsNode.properties().get(propertyKey, null);
        return value == null;
    }

    /**
     * Visits the group's direct children, collecting users and subgroups into separate lists, and
     * recurses into the subgroups only after that visit ends. The result lists the direct users
     * first and then each subgroup's users depth-first, with no duplicates removed.
     */
    private List<UserNode> getUsersUnderGroup(UserGroupNode userGroupNode) throws CommandFailedException, OperationVetoException {
        final List<UserNode> nodes = new ArrayList<UserNode>();
        final List<UserGroupNode> groups = new ArrayList<UserGroupNode>();
        userGroupNode.children().foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>() {
            @Override
            public void visitUser(UserNode userNode) throws CommandFailedException, OperationVetoException {
                nodes.add(userNode);
            }

            @Override
            public void visitUserGroup(UserGroupNode node) throws CommandFailedException, OperationVetoException {
                groups.add(node);
            }
        });

        for (UserGroupNode group : groups) {
            nodes.addAll(getUsersUnderGroup(group));
        }

        return nodes;
    }

    /**
     * Runs only when relink is enabled. An empty item fails the save when resolutions are defined,
     * or when it is a ROLE-typed item. When both audio and video are unset, empty non-role items
     * are allowed.
     */
    private void precheckMandatoryItems(boolean audioVideoInNotSetState) throws CommandFailedException {
        if (!isDynamicRelinkEnabled()) {
            return;
        }
        for (SettingsPropertyItem<?> item : getRootGroup().getSettingsPropertyItems()) {

            boolean isEditable = true;
            // An item counts as editable only while the item it depends on holds exactly its
            // trigger value (compared by identity).
            if (item.getDependingPropertyItem() != null) {
                if (item.getDependingPropertyItem().getValue() != item.getDependingPropertyValue())
                    isEditable = false;
            }
            
            if (!isEditable) {
                // The first item found not editable ends the whole check, so later items are not
                // examined.
                break;
            } else {
                if (item.getValue() == null || item.getValue() == SettingsPropertyItem.NOT_SET_ENTRY) {
                    //check if resolution not set in inconsistent / not set state
                    if (!audioVideoInNotSetState ||
                            (item instanceof IASettingsPropertyItem && ((IASettingsPropertyItem) item).getType().equals(IASettingsPropertyItem.TYPE.ROLE))) {
                        throw new CommandFailedException(
                                AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel.mandatoryItemNotSetError.message", new Object[]{item.getDisplayName()})
                        );
                    }
                }
            }
        }
    }


    /**
     * Unset means null, the NOT_SET_ENTRY instance itself, or any value whose text matches
     * NOT_SET_ENTRY's text.
     */
    private boolean propertyValueNotSet(PropertyValue value) {
        return value == null ? true :
                value == SettingsPropertyItem.NOT_SET_ENTRY || value.toString().equals(SettingsPropertyItem.NOT_SET_ENTRY.toString());
    }

    /**
     * A string settings item tagged with a TYPE; State and precheckMandatoryItems use the tag to
     * tell the video, audio, sample rate and bit depth items apart.
     */
    static class IASettingsPropertyItem extends SettingsPropertyItem<String> {
        private EditorUserSettingsModel.IASettingsPropertyItem.TYPE type;

        public enum TYPE {
            ROLE, VIDEO, AUDIO, AUDIO1, AUDIO2
        }

        protected IASettingsPropertyItem(String displayName, NodeAttribute<String> attribute, NodeAttribute<String> directAttribute, Comparator<? super String> comparator, PropertyValueEnumeration propertyValueEnum) {
            super(displayName, attribute, directAttribute, comparator, propertyValueEnum);
        }

        public static EditorUserSettingsModel.IASettingsPropertyItem createString(@NonNls String propertyName, String displayName,
                                                                                 PropertyValueEnumeration valuesEnum, EditorUserSettingsModel.IASettingsPropertyItem.TYPE type) {
            // Two keys are made from the same property name: the one built with 0 is passed as the
            // direct attribute and the one built with 17 as the general attribute. propertyNotSet
            // reads the direct one.
            final NodeAttribute<String> direct = new StringAttribute(PropertyKey.get(propertyName, 0));
            final NodeAttribute<String> inherit = new StringAttribute(PropertyKey.get(propertyName, 17));
            final EditorUserSettingsModel.IASettingsPropertyItem item = new EditorUserSettingsModel.IASettingsPropertyItem(
                    displayName, inherit, direct, Comparators.<String>stringComparator(), valuesEnum);
            // The type is assigned after construction, so items made through the constructor alone
            // have a null type; this file creates them only through createString.
            item.type = type;

            return item;
        }

        EditorUserSettingsModel.IASettingsPropertyItem.TYPE getType() {
            return type;
        }
    }

    /**
     * Copy of the on-screen values at one moment, used for change detection and consistency
     * checks.
     */
    private static class State {

        /**
         * Keyed by each role's localized display name, so roles sharing a display name would share
         * one entry.
         */
        HashMap<String, PropertyValue> roles = new HashMap<String, PropertyValue>(10);
        PropertyValue video;
        PropertyValue audio;
        PropertyValue audio_1;
        PropertyValue audio_2;


        /**
         * Role rows are stored by display name and resolution items by their TYPE. An
         * IASettingsPropertyItem of any other type, ROLE included, throws IllegalStateException,
         * and other item kinds are ignored.
         */
        public void init(EditorUserSettingsModel model) {
            for (SettingsPropertyItem<?> item : model.getRootGroup().getSettingsPropertyItems()) {
                if (item instanceof RoleModelElement) {
                    roles.put(item.getDisplayName(), item.getValue());
                } else if (item instanceof IASettingsPropertyItem) {
                    IASettingsPropertyItem resItem = (IASettingsPropertyItem) item;
                    if (resItem.getType().equals(IASettingsPropertyItem.TYPE.VIDEO)) {
                        video = resItem.getValue();
                    } else if (resItem.getType().equals(IASettingsPropertyItem.TYPE.AUDIO)) {
                        audio = resItem.getValue();
                    } else if (resItem.getType().equals(IASettingsPropertyItem.TYPE.AUDIO1)) {
                        audio_1 = resItem.getValue();
                    } else if (resItem.getType().equals(IASettingsPropertyItem.TYPE.AUDIO2)) {
                        audio_2 = resItem.getValue();
                    } else {
                        throw new IllegalStateException("some unknown items on screen Instinct/Assist Settings");
                    }
                }
            }
        }

        public static State makeSnapshot(EditorUserSettingsModel model) {
            State state = new State();
            state.init(model);
            return state;
        }
    }

    /**
     * Returns false when both video and audio are unset and throws when only one is set. It also
     * throws when audio is the first (PCM) entry but sample rate or bit depth is unset. Example:
     * video set, audio PCM, sample rate set, bit depth NOT_SET gives an exception, while all four
     * set gives true.
     */
    private boolean resolutionsDefined() throws CommandFailedException {
        final State state = State.makeSnapshot(this);

        // check consistence of audio/video settings
        if (propertyValueNotSet(state.video) && propertyValueNotSet(state.audio)) {
            return false;
        }
        boolean inconsistentState = false;

        // check settings in inconsistent state: one of the audio / video is not set
        if (propertyValueNotSet(state.video) || propertyValueNotSet(state.audio)) {
            inconsistentState = true;
        }
        // check sub  settings of audio: if audio is PCM then sample rate /bit depth must be set
        final String PCM_String = SettingsUtilities.AUDIO_WORKING_RESOLUTION_ENUM.getItems().get(0).getDisplayName();
        // PCM is detected by comparing display names, and the null check keeps an unset audio
        // value from reaching getDisplayName.
        boolean selectedFirstAudio = state.audio != null && PCM_String.equals(state.audio.getDisplayName());
        if (!propertyValueNotSet(state.audio) && selectedFirstAudio) {
            if (propertyValueNotSet(state.audio_1) || propertyValueNotSet(state.audio_2)) {
                inconsistentState = true;
            }
        }

        if (inconsistentState) {
            throw new CommandFailedException(
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.settings.AbstractSettingsPropertyModel.videoAudioSettingsInInconsistentState.message", new Object[]{})
            );

        }
        return true;
    }

    /**
     * States for role configuration
     */
    static final class RoleState {
        /**
         * The role command action this choice applies when a RoleModelElement is saved.
         */
        private RoleModificationCommand.Modification modification;

        private String name;

        /**
         * Both parts are required; a null modification or name throws NullPointerException.
         */
        public RoleState(RoleModificationCommand.Modification modification, String name) {
            if (modification == null) throw new NullPointerException();
            if (name == null) throw new NullPointerException();

            this.modification = modification;
            this.name = name;
        }

        /**
         * Returns the localized label as the RoleState's text.
         */
        @Override
        public String toString() {
            return name;
        }


        public RoleModificationCommand.Modification getModification() {
            return modification;
        }
    }

    /**
     * <p><code>RoleModelElement</code></p>
     * <p/>
     * represents a role with a name and a value
     */
    public static final class RoleModelElement extends SettingsPropertyItem<java.lang.String> {
        private final RoleNode role;
        /**
         * Holds the row's value itself; getValue and setValue below use this field instead of the
         * base class storage.
         */
        private PropertyValue value;

        /**
         * Roles are not stored as node properties, so both attributes use the placeholder name and
         * exist only to satisfy the base constructor; save goes through ModifyRoleOnUserCommand
         * instead.
         */
        private static final NodeAttribute<String> nodeAttribute = new StringAttribute(PropertyKey.get("dummy", 1));
        private static final NodeAttribute<String> nodeAttributeDirect = new StringAttribute(PropertyKey.get("dummy", 0));

        /**
         * The display name is the localized role name, and each row gets its own enumeration built
         * from ROLE_VALUES.
         */
        public RoleModelElement(RoleNode roleNode) throws CommandFailedException {
            super(AdminLocalization.getInstance().getString(roleNode.getName()), nodeAttribute, nodeAttributeDirect, Comparators.<String>stringComparator(),
                    new PropertyValueEnumeration(ArrayUtilities.createArray(Arrays.asList(ROLE_VALUES), PropertyValue.class)));

            this.role = roleNode;
            setInherited(true);
            value = PROPERTY_VALUE_REMOVE;
        }

        /**
         * A null value or an inherited row is reset to REMOVE before the command runs, so saving
         * an inherited row removes any direct assignment of that role on the user or group.
         */
        @Override
        public void save(Node node) throws CommandFailedException {
            try {
                if (getValue() == null || isInherited()) {
                    setValue(PROPERTY_VALUE_REMOVE);
                }

                UserBaseNode user = getUserFor(node);

                ModifyRoleOnUserCommand cmd = ModifyRoleOnUserCommand.create(role, getModification());
                cmd.executeModifyRoles(new ResponseHandler(), user);
            } catch (OperationVetoException ex) {
                throw new AssertionError(ex); // cannot happen
            }
        }

        public RoleNode getRoleNode() {
            return role;
        }

        /**
         * Falls back to REMOVE whenever the value is null or does not wrap a RoleState.
         */
        public RoleModificationCommand.Modification getModification() {
            if (getValue() != null && getValue().getValue() instanceof RoleState) {
                return ((RoleState) getValue().getValue()).getModification();
            }
            return RoleModificationCommand.REMOVE;
        }

        @Override
        public PropertyValue getValue() {
            return value;
        }

        @Override
        public void setValue(PropertyValue value) {
            this.value = value;
        }

        @Override
        public PropertyValue getDefaultValue() {
            return PROPERTY_VALUE_REMOVE;
        }

        @Override
        public int getMaxValueLength() {
            return -1;
        }
    }


    /**
     * Read when items are built (group titles, editability) and again at save time in
     * precheckMandatoryItems.
     */
    public void setDynamicRelinkEnabled(boolean dynamicRelinkEnabled) {
        this.dynamicRelinkEnabled = dynamicRelinkEnabled;
    }

    public boolean isDynamicRelinkEnabled() {
        return dynamicRelinkEnabled;
    }

    /**
     * Property names for the three audio items; the video item uses its own literal name in
     * initResolutionItems.
     */
    public static final String AUDIO_WORKING_RESOLUTION_PROPERTYNAME = "com.dratetro.workgroup.settings.audioResolution.audioWorkingResolution";
    public static final String AUDIO_WORKING_RESOLUTION_SAMPLERATE_PROPERTYNAME = "com.dratetro.workgroup.settings.audioResolution.audioWorkingResolutionSampleRate";
    public static final String AUDIO_WORKING_RESOLUTION_BITDEPTH_PROPERTYNAME = "com.dratetro.workgroup.settings.audioResolution.audioWorkingResolutionBitDepth";

}
