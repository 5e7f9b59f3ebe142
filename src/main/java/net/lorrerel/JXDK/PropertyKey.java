/*
 * PropertyKey pairs a property name with a bit set of flags and hands out instances through get,
 * which caches them in a fixed array of hash slots so repeated requests usually return the same
 * object. The public constants below are all built through get while the class initializes, and
 * deriveKey and getAllKeys build other flag variants of a name the same way. The private
 * constructor rejects the resolve, per-object and per-user bits. Equality and hashing rest only on
 * name and flags, so separate instances for the same pair still compare equal, and toString spells
 * the flags out as words.
 */
package net.lorrerel.JXDK;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * A key for a Cortex property.
 */
@NonNls
public final class PropertyKey implements Serializable {

    /**
     * Fixed serial version for Serializable; changing it makes keys written before the change
     * unreadable. Deserialized keys are rebuilt by serialization rather than by get, so they are
     * not the cached instances and must be compared with equals.
     */
    private static final long serialVersionUID = -837480376321545260L;

    // Cache of keys, indexed by hash of name and flags.
    private static final PropertyKey lookup[] = new PropertyKey[11111];

    /**
     * Zero means no bits set, so a direct key neither inherits nor forwards.
     */
    public static final int DIRECT = 0; // the property on exactly this object
    public static final int INHERIT = 0x01; // inherit from parent
    /**
     * These three bits remain defined only so the constructor can detect and name them; any key
     * built with one of them throws.
     */
    static final int RESOLVE = 0x02; // unsupported
    static final int PER_OBJECT = 0x04; // unsupported
    static final int PER_USER = 0x08; // unsupported
    private static final int UNSUPPORTED = RESOLVE | PER_OBJECT | PER_USER;
    /**
     * Highest defined bit; DEFAULT_FLAGS below combines it with INHERIT to give 0x11.
     */
    public static final int FORWARD_TO_TARGET = 0x10;
    public static final int DEFAULT_FLAGS = INHERIT | FORWARD_TO_TARGET;
    /**
     * Equals the FORWARD_TO_TARGET bit; getAllKeys doubles it to 32 so that its loop covers every
     * combination of the five defined bits.
     */
    private static final int FLAGS_MAX_VALUE = 16;

    /**
     * Name prefixes; the constants further down append to them to form full property names.
     */
    public final static String STREAMED_PROPERTY_PREFIX = "StreamedProperty";
    public final static String INTERPLAY_PROPERTY_BASE_PREFIX = "com.dratetro.workgroup.Property";
    public final static String INTERPLAY_PROPERTY_SYSTEM_PREFIX = INTERPLAY_PROPERTY_BASE_PREFIX + ".System";

    /**
     * Every constant from here on calls get during class initialization, which works only because
     * the lookup array is declared and assigned above; placed below them, lookup would still be
     * null here and get would throw a NullPointerException.
     */
    public final static PropertyKey PROJECT_IS_CMS_DIRECT = PropertyKey
            .get("NXN_SERVER_PROPERTY_IS_CMS", PropertyKey.DIRECT);
    public final static PropertyKey PROJECT_GUID = PropertyKey.get("CMS_NS_Property_Project_GUID",
            PropertyKey.DIRECT);
    public final static PropertyKey CCS_GUID = PropertyKey
            .get("NXN_SERVER_PROPERTY_CCS_GUID", PropertyKey.DIRECT);
    public final static PropertyKey CMOT_DIRECT = get("CMOT", DIRECT);
    public final static PropertyKey CFSZ_DIRECT = get("CFSZ", DIRECT);
    public final static PropertyKey HANDLE_DIRECT = get("Handle", DIRECT);
    public final static PropertyKey PARENTHANDLE_DIRECT = get("ParentHandle", DIRECT);
    public final static PropertyKey NAME_DIRECT = get("Name", DIRECT);
    public final static PropertyKey DISPLAY_NAME_FORWARD = get("NXN_Display_Name", FORWARD_TO_TARGET);
    public final static PropertyKey VALUE_DIRECT = get("Value", DIRECT);
    public final static PropertyKey FLAGS_DIRECT = get("Flags", DIRECT);
    public final static PropertyKey DESCRIPTION_DIRECT = get("Description", DIRECT);
    /**
     * The same name with three different flag sets gives three keys that are not equal to one
     * another, so a map holding one of them is not found by the others.
     */
    public final static PropertyKey MIMETYPE_INHERIT = get("Mime Type", INHERIT);
    public final static PropertyKey MIMETYPE_FORWARD = get("Mime Type", DEFAULT_FLAGS);
    public final static PropertyKey MIMETYPE_DIRECT = get("Mime Type", DIRECT);
    public final static PropertyKey CHANGEDBY_DIRECT = get("Changed By", DIRECT);
    public final static PropertyKey LOCKEDBY_DIRECT = get("Locked By", DIRECT);
    public final static PropertyKey LOCKEDBYALL_DIRECT = get("Locked By_All", DIRECT);
    public final static PropertyKey LOCKEDON_DIRECT = get("Locked On", DIRECT);
    public final static PropertyKey CREATEDBY_DIRECT = get("Created By", DIRECT);
    public final static PropertyKey CHECKINCOMMENT_DIRECT = get("CheckInComment", DIRECT);
    public final static PropertyKey CHECKOUTCOMMENT_DIRECT = get("CheckOutComment", DIRECT);
    public final static PropertyKey DELETECOMMENT_DIRECT = get("Delete_Comment", DIRECT);
    public final static PropertyKey DELETEBY_DIRECT = get("Delete_By", DIRECT);
    public final static PropertyKey CLOAKINGSTATUS_DIRECT = get("NxNServer_CloakingStatus", DIRECT);
    public final static PropertyKey CLOAKINGSTATUS_INHERIT = get("NxNServer_CloakingStatus", INHERIT);
    public final static PropertyKey SERVERPREVIEWPATH_DIRECT = get("ServerPreviewPath", DIRECT);
    public final static PropertyKey LINKBROKEN_DIRECT = get("NxNLinkBroken", DIRECT);
    public final static PropertyKey LINKTARGET_DIRECT = get("NxNLinkTargetHandle", DIRECT);
    public final static PropertyKey LINKTARGETEDBY_FORWARD = get("NxNLinkTargetedBy", FORWARD_TO_TARGET);
    public final static PropertyKey VCTIME_DIRECT = get("NxNVersionControl_Time", DIRECT);
    public final static PropertyKey VCFLAGS_DIRECT = get("NxNVersionControl_Flags", DIRECT);
    public final static PropertyKey VCCOMMENT_DIRECT = get("NxNVersionControl_Comment", DIRECT);
    public final static PropertyKey VCUSER_DIRECT = get("NxNVersionControl_User", DIRECT);
    public final static PropertyKey VCNAME_DIRECT = get("NxNVersionControl_Name", DIRECT);
    public final static PropertyKey MESSAGESTATUSREAD_DIRECT = get("NxNServer_MessageStatusRead", DIRECT);
    public final static PropertyKey MESSAGESTATUSVIEWED_DIRECT = get("NxNServer_MessageStatusViewed", DIRECT);
    public final static PropertyKey MESSAGESTATUSREPLIED_DIRECT = get("NxNServer_MessageStatusReplied", DIRECT);
    public final static PropertyKey MESSAGESTATUSFORWARDED_DIRECT = get("NxNServer_MessageStatusForwarded", DIRECT);
    public final static PropertyKey MESSAGECONTENT_DIRECT = get("NxNServer_MessageContent", DIRECT);
    public final static PropertyKey MESSAGESUBJECT_DIRECT = get("NxNServer_MessageSubject", DIRECT);
    public final static PropertyKey MESSAGESENDER_DIRECT = get("NxNServer_MessageSender", DIRECT);
    public final static PropertyKey MESSAGERECIPIENTS_DIRECT = get("NxNServer_MessageRecipients", DIRECT);
    public final static PropertyKey MESSAGETIME_DIRECT = get("NxNServer_MessageTime", DIRECT);
    public final static PropertyKey MESSAGEPROJECT_DIRECT = get("NxNServer_MessageProject", DIRECT);
    public final static PropertyKey MESSAGEATTACHMENTCOUNT_DIRECT = get("AttachmentCount", DIRECT);

    public final static PropertyKey SYNCED_PROJECT_TYPE = get("SyncedProject_Type", DIRECT);
    public final static PropertyKey SYNCED_PROJECT_GUID = get("SyncedProject_GUID", DIRECT);
    public final static PropertyKey SYNCED_PROJECT_SETTINGS = get("SyncedProject_Settings", DIRECT);
    public final static PropertyKey SYNCED_PROJECT_DISABLED = get("SyncedProjectsDisabled", DIRECT);
    public static final PropertyKey AMA_STATUS = get("NxNServer_WG_AMAStatus", FORWARD_TO_TARGET);

    public final static PropertyKey BRANCHINDEPENDENTHANDLE_DIRECT = get("NxN_BranchIndependentHandle", DIRECT);

    /**
     * Built with DEFAULT_FLAGS, so this key carries FORWARD_TO_TARGET as well as INHERIT.
     */
    public final static PropertyKey COLOR_INHERIT = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".Color", DEFAULT_FLAGS);

    public final static PropertyKey DBPATH_DIRECT = get("DbPath", DIRECT);
    public final static PropertyKey FULLDBPATH_DIRECT = get("FullDbPath", DIRECT);

    public final static PropertyKey TARGETNODE_DIRECT = get("TargetNode", DIRECT);
    public final static PropertyKey ACTION_DIRECT = get("Action", DIRECT);
    public final static PropertyKey ACTION_LIST_DIRECT = get("NxNServer_ActionList", DIRECT);

    public final static PropertyKey ROLLBACK_FROM_DIRECT = PropertyKey.get("VersionControl_RollbackFrom", DIRECT);

    public final static PropertyKey SCCT_DIRECT = PropertyKey.get("SCCT", DIRECT);
    public final static PropertyKey SMOT_DIRECT = PropertyKey.get("SMOT", DIRECT);
    public final static PropertyKey SFSZ_DIRECT = PropertyKey.get("SFSZ", DIRECT);
    public final static PropertyKey SCRC_DIRECT = PropertyKey.get("SCRC", DIRECT);
    public final static PropertyKey SCRT_DIRECT = PropertyKey.get("SCRT", DIRECT);
    public final static PropertyKey SCIT_DIRECT = PropertyKey.get("SCIT", DIRECT);
    public final static PropertyKey SIMT_DIRECT = PropertyKey.get("SIMT", DIRECT);
    public final static PropertyKey LOCALPATH_DIRECT = PropertyKey.get("LocalPath", DIRECT);
    public final static PropertyKey SERVERPATH_DIRECT = PropertyKey.get("ServerPath", DIRECT);
    public final static PropertyKey CHECKOUTPATH_DIRECT = PropertyKey.get("CheckOutPath", DIRECT);

    public final static PropertyKey VERSIONNUM_DIRECT = PropertyKey.get("NxN_VersionNumber", DIRECT);
    public final static PropertyKey KEYWORDS_DIRECT = PropertyKey.get("Keywords", DIRECT);
    public final static PropertyKey ISONLINE_DIRECT = PropertyKey.get("NXN_IsOnline", DIRECT);
    public final static PropertyKey COMMENT_FORWARD_TO_TARGET = get("Comments", FORWARD_TO_TARGET);

    public final static PropertyKey EFFECTIVE_ROLE = get("NxNServer_EffectiveRoles", DIRECT);
    public final static PropertyKey ROLE_ID = get("NxNServer_AuthRoleId", DIRECT);

    public final static PropertyKey RESERVATION_EXPIRATION_AGGREGATE = get("NxNServer_WG_ContainerReservationExipirations_Aggregate", INHERIT);
    /**
     * The name is assembled as the streamed prefix, an underscore, then the suffix.
     */
    public final static PropertyKey SCREENSHOT = get(PropertyKey.STREAMED_PROPERTY_PREFIX + "_" + "Screenshot", DIRECT);

    public final static PropertyKey UNCOMPRESSEDSIZE_DIRECT = get("UncompressedSize", DIRECT);
    public final static PropertyKey STREAMABLE_RESOLUTION_LIST = get("Streamable_Resultion_List", INHERIT);


    public final static PropertyKey STREAMING_SERVER_SHARE = get("net.lorrerel.media.StreamingServerShare", INHERIT);
    public final static PropertyKey STREAMING_SERVER_NAME = get("net.lorrerel.media.StreamingServer", INHERIT);


    public final static PropertyKey IS_ADMINISTRATOR = get("com.dratetro.cortex.calculated.IsAdministrator", DIRECT);
    public final static PropertyKey EFFECTIVE_PERMISSIONS = get("com.dratetro.cortex.calculated.EffectivePermissions", DIRECT);
    public final static PropertyKey REFERENCED_MEDIA = get("ReferencedMedia", FORWARD_TO_TARGET);
    public static final PropertyKey RESOLUTION_UID = get("resolutionUID", DIRECT);

    public static final PropertyKey EFFECTIVE_SITEWIDE_PERMISSIONS = get("com.dratetro.interplay.calculated.EffectiveSitewidePermissions", DIRECT);

    public static final String SYSTEM_ATTRNAME_CONTAINER_RESERVATION_EXPIRATION = "NxNServer_WG_ContainerReservationExipirations";
    /**
     * Uses the bare attribute name, whereas RESERVATION_EXPIRATION_AGGREGATE adds an "_Aggregate"
     * suffix, so the two keys differ by name as well as by use.
     */
    public static final PropertyKey RESERVED_PROPERTY_INHERIT = get(SYSTEM_ATTRNAME_CONTAINER_RESERVATION_EXPIRATION, INHERIT);
    /**
     * Whether the media has audio only.
     */
    public static final PropertyKey AUDIOONLY = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".audioonly",FORWARD_TO_TARGET);
    
    public static final PropertyKey FPS = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".FPS",FORWARD_TO_TARGET);
    public static final PropertyKey START = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".Start",FORWARD_TO_TARGET);
    public static final PropertyKey MARK_IN = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".MarkIN",FORWARD_TO_TARGET);
    public static final PropertyKey MARK_OUT = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".MarkOUT",FORWARD_TO_TARGET);
    
    public static final PropertyKey DURATION = get(INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".Duration",FORWARD_TO_TARGET);
    public final static PropertyKey PROXY_DURATION = get("Proxy.Duration", FORWARD_TO_TARGET);
    public final static PropertyKey PROXY_START = get("Proxy.Start", FORWARD_TO_TARGET);
    
    public static final String INITIAL_START_TIMECODE = "01;00;00;00";
    /**
     * The one-argument get applies DEFAULT_FLAGS, so this key inherits and forwards.
     */
    public final static PropertyKey START_TIMECODE_KEY = get("com.dratetro.workgroup.settings.ShotlistStartTimecode");
    
    public final static PropertyKey OWNER_NAME = get("NxNServer_AuthOwner", DIRECT);

    public final static PropertyKey PHONETIC_RESULT_SCORE_DIRECT = get("NxNServer_PhoneticResultScore", DIRECT);
    public final static PropertyKey PHONETIC_RESULT_HITS_DIRECT = get("NxNServer_PhoneticResultHits", DIRECT);

    /**
     * The local part of the property key's name.
     */
    private final String propName;
    
    /** Flag combination. */
    private final int flags;

    /**
     * Computed once in the constructor as the name's hash XOR the flags, the same mix get uses to
     * choose a cache slot.
     */
    private final int hashCode;

    /**
     * Retrieve the key for a given property name with the default flags. Keys are cached,
     * so names which have been used before usually return the same instance.
     *
     * @param propName the attribute name
     * @return the key for the attribute
     */
    public static PropertyKey get(String propName) {
        // Applies DEFAULT_FLAGS, that is INHERIT plus FORWARD_TO_TARGET, value 0x11.
        return get(propName, DEFAULT_FLAGS);
    }

    /**
     * Retrieve the key for a given property name and flags. Keys are cached, so
     * combinations which have been used before usually return the same instance.
     *
     * @param propName the attribute name
     * @param flags property flags
     * @return the key for the attribute
     */
    public static PropertyKey get(String propName, int flags) {
        // Mixes name hash and flags and folds the result into the array; for example a mix of
        // -22223 becomes 22223, and 22223 % 11111 gives slot 1.
        int index = Math.abs(propName.hashCode() ^ flags) % lookup.length;
        // Locking the shared array makes the read, compare and replace of a slot one step, so two
        // threads cannot interleave while filling the same slot.
        synchronized (lookup) {
            PropertyKey propertyKey = lookup[index];
            // A slot holds one key; when a different name or flag set hashes there, the old
            // occupant is replaced and a later get for it creates a fresh instance, so callers
            // cannot rely on identity. If the constructor throws, the slot keeps its previous key.
            if (propertyKey == null || propertyKey.flags != flags || !propertyKey.propName.equals(propName)) {
                propertyKey = new PropertyKey(propName, flags);
                lookup[index] = propertyKey;
            }
            return propertyKey;
        }
    }

    /**
     * Creates a key. Unsupported flags are rejected.
     *
     * @param propName name
     * @param flags flags
     */
    private PropertyKey(String propName, int flags) {
        if (propName == null) {
            throw new NullPointerException("propName");
        }
        // Any resolve, per-object or per-user bit fails here; the message lists the bits, for
        // instance flags 0x03 read "inherit, resolve (unsupported)". Bits above the five defined
        // ones are not caught by this test.
        if ((flags & UNSUPPORTED) != 0) {
            StringBuffer f = new StringBuffer();
            flagsToString(flags, f);
            throw new UnsupportedOperationException("Flags contains no longer supported combintation: " +  f.toString());
        }
        this.propName = propName;
        this.flags = flags;
        // Kept in step with the index formula in get and with equals, which compares the same two
        // fields.
        this.hashCode = propName.hashCode() ^ flags;
    }

    public String getPropertyName() {
        return propName;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Derive a key with new flags.
     *
     * @param addFlags flags to apply
     * @param removeFlags flags to remove
     * @return a key with new flags
     */
    public PropertyKey deriveKey(int addFlags, int removeFlags) {
        // Removal is applied after addition, so a bit named in both ends up cleared; for example
        // DEFAULT_FLAGS 0x11 with addFlags 0 and removeFlags INHERIT gives 0x10, a forward-only
        // key. Adding an unsupported bit reaches the constructor and throws.
        int newFlags = (getFlags() | addFlags) & ~removeFlags;
        // When nothing changes, the same object is returned without touching the cache.
        if (newFlags != getFlags()) {
            return get(getPropertyName(), newFlags);
        } else {
            return this;
        }
    }

    /**
     * Create a list of keys for the given property name, one for each supported
     * combination of flags.
     *
     * @param propName the property name to build keys for.
     */
    public static List<PropertyKey> getAllKeys(String propName) {

        // For each possible set of flags (except for those unsupported), create a PropertyKey
        // and append it to the list.
        int count = FLAGS_MAX_VALUE << 1;
        List<PropertyKey> keys = new ArrayList<PropertyKey>(count);
        // The loop runs i from 0 to 31; dropping every i with bit 0x02, 0x04 or 0x08 leaves 0, 1,
        // 16 and 17, so the list holds four keys: direct, inherit, forward, and inherit plus
        // forward.
        for (int i = 0; i < count; i++) {
            if ((i & UNSUPPORTED) == 0) {
                keys.add(PropertyKey.get(propName, i));
            }
        }

        // Wrapped so callers cannot add or remove entries in the returned list.
        return Collections.unmodifiableList(keys);
    }

    /**
     * The identity check is only a shortcut; name-and-flags equality is still needed because cache
     * eviction and deserialization can produce distinct instances for the same pair.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PropertyKey) {
            PropertyKey other = (PropertyKey) o;
            return other.propName.equals(propName) && other.flags == flags;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Returns the value stored at construction, which matches equals since both use only name
        // and flags.
        return hashCode;
    }

    public String toString() {
        // The extra 30 characters leave room for the flag text, such as "inherit, forward"; the
        // buffer grows if more is needed.
        StringBuffer sb = new StringBuffer(propName.length() + 30);
        sb.append(propName);
        sb.append(" (");
        flagsToString(flags, sb);
        sb.append(")");
        return sb.toString();
    }
    
    private void flagsToString(int flags, StringBuffer sb) {
        // A zero flag set prints "direct", so NAME_DIRECT renders as "Name (direct)".
        if (flags == 0) {
            sb.append("direct");
        } else {
            // Bits are tested in this order, so DEFAULT_FLAGS prints "inherit, forward". Bits
            // outside these five add no text.
            int[] flagValues = { INHERIT, RESOLVE, PER_OBJECT, PER_USER, FORWARD_TO_TARGET };
            Object[] flagNames = { "inherit", "resolve (unsupported)" , "per object (unsupported)", "per user (unsupported)", "forward" };
            // Keeps the two arrays parallel by index; the check runs only when assertions are
            // enabled.
            assert (flagValues.length == flagNames.length);

            // Suppresses the separator before the first name so that only later names are preceded
            // by a comma.
            boolean first = true;
            for (int i = 0; i < flagValues.length; i++) {
                if ((flags & flagValues[i]) != 0) {
                    if (!first) {
                        sb.append(", ");
                    }
                    sb.append(flagNames[i]);
                    first = false;
                }
            }
        }
    }
}
