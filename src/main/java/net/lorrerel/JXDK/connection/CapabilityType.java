/*
 * Defines a fixed set of named server capabilities as a type-safe enumeration, each constant
 * holding the exact string the server uses for it. Every constant registers itself in a shared
 * static list as it is built, and valueOf scans that list to turn a received capability string
 * back into its constant. Because the constructor is private, the constants declared here are the
 * only instances, so callers can compare them with ==.
 */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class CapabilityType {
    /**
     * Must stay declared above every constant. Static fields initialize in source order and each
     * constructor call appends to this list, so moving it lower would leave it null when the first
     * constant is built. It is filled during class initialization and only read afterwards, by
     * valueOf.
     */
    private static final List<CapabilityType> types = new ArrayList<CapabilityType>();

    /**
     * A constant's field name and its capability string are independent. Only the string is
     * matched by valueOf and returned by toString, so renaming a field changes nothing on the
     * wire, but editing a string changes which server name is recognized.
     */
    public static final CapabilityType TRANSACTION_CAPABLE = new CapabilityType("TransactionCapable");
    public static final CapabilityType CHANGESET_CAPABLE = new CapabilityType("ChangesetCapable");
    public static final CapabilityType DISKAAFOLDER_CAPABLE = new CapabilityType("DiskAAFolderCapable");
    public static final CapabilityType COPYONROLLBACK_CAPABLE = new CapabilityType("CopyOnRollbackCapable");
    public static final CapabilityType AA_STREAMED_PROPERTY_PREVIEW_ONLY_CAPABLE = new CapabilityType("AAExplicitServerPreviewOnly");
    public static final CapabilityType LINK_REDIRECTION_CAPABLE = new CapabilityType("LinkRedirectionFlags");
    public static final CapabilityType ENUM_PROPERTIES_USES_REGISTRATION = new CapabilityType("EnumPropViaPropReg");
    public static final CapabilityType BULK_DEPENDENCY_CAPABLE = new CapabilityType("BulkDependencyCommandsCapable");
    public static final CapabilityType PER_OBJECT_AUTHORIZATION_CAPABLE = new CapabilityType("PerObjectAuthorization");
    public static final CapabilityType USERS_IN_MULTIPLE_GROUPS_CAPABLE = new CapabilityType("UsersInMultipleGroups");
    public static final CapabilityType SEARCH_EXTENDIONS_FOR_RESTRICTIONS_CAPABLE = new CapabilityType("SearchExtensionsForRestrictions");
    public static final CapabilityType SEARCH_EXTENDIONS_FOR_RESERVATIONS_CAPABLE = new CapabilityType("SearchExtentionsForReservations");
    public static final CapabilityType SUPPORTS_JMDK_4_5_CAPABLE = new CapabilityType("SupportsJMDK4_5");
    public static final CapabilityType MOVE_MOB_LINK_CAPABLE = new CapabilityType("WgmoveAtomicallyCapable");
    public static final CapabilityType MOVE_MOB_LINK_CAPABLE_V2 = new CapabilityType("NondestructiveMoveex2Capable");
    public static final CapabilityType GET_ROLE_ASSIGNMENTS_FILTERING_CAPABLE = new CapabilityType("GetRoleAssignmentsExtention");
    public static final CapabilityType OWNERSHIP_CREATED_BY_MODE_CAPABLE = new CapabilityType("CreatedByModeAvailable");
    public static final CapabilityType ADD_REFERENCED_MOBS_COMMAND = new CapabilityType("AddReferencedMobsCommand");
    public static final CapabilityType IN_USE_FLAG_UPDATES = new CapabilityType("InUseFlagUpdates");
    public static final CapabilityType CANCEL_ITERATOR_CAPABLE = new CapabilityType("CancelIterationCapable");
    public static final CapabilityType FORCE_DELETE_LOCKED_CAPABLE = new CapabilityType("ForceDeletionLockedCapable");
    public static final CapabilityType PURGE_MMOB_RETURNS_PARENTS_CAPABLE = new CapabilityType("PurgeMobRetursParentsCapable");
    public static final CapabilityType GET_DBOBJECT_STATS_COMMAND_CAPABLE = new CapabilityType("GetDbObjectStatsCommand");
    public static final CapabilityType PERMISSION_MANAGEMENT_CAPABLE = new CapabilityType("PermissionManagementCapable");
    public static final CapabilityType MULTIPLE_CHECKOUT_CAPABLE = new CapabilityType("MultipleCheckoutCapable");
    public static final CapabilityType MOBOFFMOB_SEARCH_CAPABLE = new CapabilityType("MOBOFFMOBpredicate");
    public static final CapabilityType FOLDER_VERSIONING_CAPABLE = new CapabilityType("FolderVersioningCapable");
    public static final CapabilityType LABEL_MANAGEMENT_CAPABLE = new CapabilityType("LabelManagementCapable");
    public static final CapabilityType STRUCTURE_VERSIONING_CAPABLE = new CapabilityType("StructureVersioningCapable");
    public static final CapabilityType MOB_RENAME_CAPABLE = new CapabilityType("MobRenameCapable");
    public static final CapabilityType ENHANCED_DELETE_INFO_CAPABLE = new CapabilityType("EnhancedDeleteInfoCapable");
    public static final CapabilityType DELETE_UPDATES_RECURSIVELY = new CapabilityType("DeleteUpdatesRecursively");
    public static final CapabilityType FIND_MEDIA_CAPABLE = new CapabilityType("FindMediaCapable");
    public static final CapabilityType SEARCH_WITHOUT_CONTAINMENT_CAPABLE = new CapabilityType("SearchWithoutContainmentCapable");
    public static final CapabilityType SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE = new CapabilityType("SetFileMobInfoWithDependencyCapable");
    public static final CapabilityType MANAGE_MULTIPLE_PROJECTS_CAPABLE = new CapabilityType("ManageMultipleProjectsCapable");
    public static final CapabilityType EMULATE_REFERENCED_ASSETS_CAPABLE = new CapabilityType("EmulateReferencedAssetsCapable");
    public static final CapabilityType DO_BACKUP_NOW_CAPABLE = new CapabilityType("DoBackupNowCapable");
    public static final CapabilityType DIRECT_STREAMING_SUPPORTED = new CapabilityType("DirectStreamingSupport");
    public static final CapabilityType SCHEDULED_DELETION_CAPABLE = new CapabilityType("ScheduledDeletionCapable");
    public static final CapabilityType SCHEDULED_DELETIONDAYBASED_CAPABLE = new CapabilityType("ScheduledDeletionDayBased");
    public static final CapabilityType REFASSET_DELETION_CAPABLE = new CapabilityType("ReferencedAssetDeletionCapable");
    public static final CapabilityType EXCLUSIVE_ACCESS_CAPABLE = new CapabilityType("ExclusiveAccessCapable");
    public static final CapabilityType STEREOSCOPIC_CAPABLE = new CapabilityType("StereoscopicCapable");
    public static final CapabilityType PHONETIC_SEARCH_CAPABLE = new CapabilityType("PhoneticSearchCapable");

    public static final CapabilityType USER_TREE_VALIDATION_CAPABLE = new CapabilityType("UserTreeValidationCapable");
    public static final CapabilityType ASSIGNED_ROLES_VALIDATING_CAPABLE = new CapabilityType("AssignedRolesValidationCapable");
    public static final CapabilityType BACKUP_STATE_CAPABLE = new CapabilityType("BackupStateCapable");

    public static final CapabilityType DATABASE_STAT_CAPABLE = new CapabilityType("DatabaseStatCapable");

    public static final CapabilityType SEARCH_ONE_LINK_MODE_CAPABLE = new CapabilityType("SearchOneLinkModeCapable");

    /**
     * The string here is just X64, and matching ignores case, so valueOf("x64") also returns this
     * constant.
     */
    public static final CapabilityType X64_BIT_CAPABLE = new CapabilityType("X64");
    public static final CapabilityType VALIDATE_PROPERTY_OBJECTS_CAPABLE = new CapabilityType("ValidatePropertyObjects");

    /**
     * Scans the constants in declaration order, comparing the argument with each capability string
     * while ignoring case. For example, valueOf("transactioncapable") returns TRANSACTION_CAPABLE.
     * The first match wins, so if two strings ever differed only in case, the later one could
     * never be returned.
     */
    public static CapabilityType valueOf(String s) {
        for (CapabilityType type : types) {
            // equalsIgnoreCase returns false for a null argument, so null falls through to the
            // exception below rather than throwing NullPointerException.
            if (type.toString().equalsIgnoreCase(s))
                return type;
        }
        // An unknown string is an error rather than a null result. Callers parsing a server's
        // capability list must catch IllegalArgumentException to tolerate capabilities this class
        // does not declare.
        throw new IllegalArgumentException("Unknown capability " + s);
    }

    /**
     * The server-side capability string, fixed at construction.
     */
    private final String capability;
    private CapabilityType(@NonNls String cap) {
        capability = cap;
        // Self-registration is what makes a new constant visible to valueOf, so no separate table
        // has to be updated.
        types.add(this);
    }

    /**
     * Returns the raw capability string, which is also the key valueOf matches, so
     * valueOf(c.toString()) yields c for every constant.
     */
    public String toString() {
        return capability;
    }


}
