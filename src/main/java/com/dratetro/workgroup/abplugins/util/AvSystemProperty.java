/*
 * Builds a fixed catalogue of system properties, each an identifier, a search key and a writable
 * flag, and collects the registered ones in a static list in declaration order. Most names come
 * from SYS or from the names of AvPropertyKeys and PropertyKey constants, so this class's setup
 * first initializes AvPropertyKeys. The stereoscopic and synced project entries stay out of the
 * registry list and are added only when getSystemPropertyList builds its copy, which keeps each
 * entry once in that result.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

/**
 * A system property of the workgroup assets: the identifier of the property on the server, the key
 * searches use for it and whether a user may edit it.
 */
public class AvSystemProperty
{
	/**
	 * Built exactly as in AvPropertyKeys, so SYS + "UNCPath" and SYS + "Format" here give the same
	 * names as the keys there.
	 */
	private static final String SYS = PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".";

	/**
	 * Must stay above every constant: static fields initialize in textual order, and each
	 * registering constructor adds to this list, so declaring it later would leave it null and
	 * make class setup fail.
	 */
	private static final List<AvSystemProperty> ALL = new ArrayList<AvSystemProperty>();

	/**
	 * Each constant from here down registers itself as it is created, so this order is the order
	 * of the list getSystemPropertyList returns; all 118 constants through
	 * SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR use package constructors that register.
	 */
	public static final AvSystemProperty SYSTEM_ATTRNAME_MOB_ID = new AvSystemProperty(PropertyKey.NAME_DIRECT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_AFD = new AvSystemProperty(SYS + "AFD", false);
	/**
	 * Only the name of the AvPropertyKeys key is kept and its mode is dropped; the key equals the
	 * identifier because the two-argument constructor reuses it.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_AMA_STATUS = new AvSystemProperty(AvPropertyKeys.AMA_STATUS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_BIT_DEPTH = new AvSystemProperty(AvPropertyKeys.AUDIO_BIT_DEPTH.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_FORMAT = new AvSystemProperty(AvPropertyKeys.AUDIO_FORMAT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_SR = new AvSystemProperty(AvPropertyKeys.AUDIO_SR.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_AUTO_TRANSCODE_STATUS = new AvSystemProperty(SYS + "AutoTranscodeStatus", false);
	public static final AvSystemProperty SYSTEM_ATTR_AUTO_TRANSFER_STATUS = new AvSystemProperty(SYS + "AutoTransferStatus", false);
	/**
	 * The second argument is the writable flag; from here on, the auxiliary ink and time code
	 * entries are writable, while the status entries above are not.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_INK = new AvSystemProperty(SYS + "AuxiliaryInk", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC1 = new AvSystemProperty(SYS + "AuxiliaryTc1", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC2 = new AvSystemProperty(SYS + "AuxiliaryTc2", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC3 = new AvSystemProperty(SYS + "AuxiliaryTc3", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC4 = new AvSystemProperty(SYS + "AuxiliaryTc4", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC5 = new AvSystemProperty(SYS + "AuxiliaryTc5", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_DUR = new AvSystemProperty(SYS + "AuxInkDur", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_EDGE = new AvSystemProperty(SYS + "AuxInkEdge", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_END = new AvSystemProperty(SYS + "AuxInkEnd", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_FILM = new AvSystemProperty(SYS + "AuxInkFilm", true);
	public static final AvSystemProperty SYSTEM_ATTR_AUX_TC_24 = new AvSystemProperty(SYS + "AuxTC24", true);
	public static final AvSystemProperty SYSTEM_ATTR_CADENCE = new AvSystemProperty(SYS + "Cadence", false);
	public static final AvSystemProperty SYSTEM_ATTR_CAMERA = new AvSystemProperty(SYS + "Camera", true);
	public static final AvSystemProperty SYSTEM_ATTR_CAMROLL = new AvSystemProperty(SYS + "Camroll", true);
	public static final AvSystemProperty SYSTEM_ATTR_CFPS = new AvSystemProperty(AvPropertyKeys.CFPS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_CHANGEDBY_DIRECT = new AvSystemProperty(PropertyKey.CHANGEDBY_DIRECT.getPropertyName(), false);
	/**
	 * Takes the name of the INHERIT color key from PropertyKey, again without its mode.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_COLOR = new AvSystemProperty(PropertyKey.COLOR_INHERIT.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_COMMENT_FORWARD_TO_TARGET = new AvSystemProperty(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_CONTAINER_RESERVATION_EXPIRATIONS_AGGREGATE = new AvSystemProperty(PropertyKey.RESERVATION_EXPIRATION_AGGREGATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_CREATION_DATE = new AvSystemProperty(AvPropertyKeys.CREATION_DATE.getPropertyName(), false);
	/**
	 * Identifier and key differ here: the identifier is a full dotted name and the key a short
	 * one, so searches ask for the short name; SYSTEM_ATTR_MODIFICATION_TIME follows the same
	 * pattern.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_CREATION_TIME = new AvSystemProperty("com.dratetro.workgroup.Property.SCRT", "SCRT", false);
	public static final AvSystemProperty SYSTEM_ATTR_CURRENT_VIDEO_RESOLUTION = new AvSystemProperty(AvPropertyKeys.CURRENT_VIDEO_RES.getPropertyName(), false);
	/**
	 * A bare name with no prefix, like AccessControlIcon further down.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_DATABASE = new AvSystemProperty("Database", false);
	public static final AvSystemProperty SYSTEM_ATTR_DBPATH = new AvSystemProperty(PropertyKey.DBPATH_DIRECT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_ORIGINAL_PATH = new AvSystemProperty(AvPropertyKeys.DELETION_ORIGINAL_PATH.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_TIME = new AvSystemProperty(AvPropertyKeys.DELETION_TIME.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_USER = new AvSystemProperty(AvPropertyKeys.DELETION_USER.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DISK_LABEL = new AvSystemProperty(SYS + "DiskLabel", true);
	public static final AvSystemProperty SYSTEM_ATTR_DPX = new AvSystemProperty(SYS + "DPX", false);
	public static final AvSystemProperty SYSTEM_ATTR_DRM = new AvSystemProperty(AvPropertyKeys.DRM_STATUS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DURATION = new AvSystemProperty(AvPropertyKeys.DURATION.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_END = new AvSystemProperty(AvPropertyKeys.END.getPropertyName(), false);
	/**
	 * Built from SYS directly, while the known media duration at the end of the list reuses the
	 * AvPropertyKeys name; both names start with an underscore after the dot.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_EWC_EXPECTED_DUR = new AvSystemProperty(SYS + "_EWC_EXPECTED_DUR", false);
	public static final AvSystemProperty SYSTEM_ATTR_FILM_TC = new AvSystemProperty(SYS + "FilmTc", true);
	public static final AvSystemProperty SYSTEM_ATTR_FOLDER_OWNER = new AvSystemProperty(AvPropertyKeys.FOLDER_OWNER.getPropertyName(), false);
	/**
	 * Same name as AvPropertyKeys.FILEMOBFORMATDIRECT, but built here from SYS rather than read
	 * from that key.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_FORMAT = new AvSystemProperty(SYS + "Format", false);
	public static final AvSystemProperty SYSTEM_ATTR_FPS = new AvSystemProperty(AvPropertyKeys.FPS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN = new AvSystemProperty("AccessControlIcon", false);
	public static final AvSystemProperty SYSTEM_ATTR_INITIAL_CHECKIN_TIME = new AvSystemProperty(AvPropertyKeys.INITIAL_CHECKIN_DATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_INK_DUR = new AvSystemProperty(SYS + "InkDur", true);
	public static final AvSystemProperty SYSTEM_ATTR_INK_EDGE = new AvSystemProperty(SYS + "InkEdge", true);
	public static final AvSystemProperty SYSTEM_ATTR_INK_END = new AvSystemProperty(SYS + "InkEnd", true);
	public static final AvSystemProperty SYSTEM_ATTR_INK_FILM = new AvSystemProperty(SYS + "InkFilm", true);
	public static final AvSystemProperty SYSTEM_ATTR_INK_NUMBER = new AvSystemProperty(SYS + "InkNumber", true);
	public static final AvSystemProperty SYSTEM_ATTR_IN_OUT = new AvSystemProperty(AvPropertyKeys.IN_OUT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_KN_DUR = new AvSystemProperty(AvPropertyKeys.KN_DUR.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_END = new AvSystemProperty(SYS + "KNEnd", true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_FILM = new AvSystemProperty(SYS + "KNFilm", true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_IN_OUT = new AvSystemProperty(SYS + "KNInOut", true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_MARK_IN = new AvSystemProperty(AvPropertyKeys.KN_MARK_IN.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_MARK_OUT = new AvSystemProperty(AvPropertyKeys.KN_MARK_OUT.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_KN_START = new AvSystemProperty(SYS + "KNStart", true);
	public static final AvSystemProperty SYSTEM_ATTR_LABROLL = new AvSystemProperty(SYS + "Labroll", true);
	public static final AvSystemProperty SYSTEM_ATTR_LASTRESTOREDDATE = new AvSystemProperty(AvPropertyKeys.LASTRESTOREDDATEFORWARD.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_LAST_CHECKIN_TIME = new AvSystemProperty(AvPropertyKeys.LAST_CHECKIN_DATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_LUT = new AvSystemProperty(SYS + "LUT", false);
	public static final AvSystemProperty SYSTEM_ATTR_MARK_IN = new AvSystemProperty(AvPropertyKeys.MARK_IN.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_MARK_OUT = new AvSystemProperty(AvPropertyKeys.MARK_OUT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_DUR = new AvSystemProperty(SYS + "MasterDur", false);
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_EDGE = new AvSystemProperty(SYS + "MasterEdge", true);
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_END = new AvSystemProperty(SYS + "MasterEnd", false);
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_FILM = new AvSystemProperty(SYS + "MasterFilm", true);
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_START = new AvSystemProperty(SYS + "MasterStart", false);
	public static final AvSystemProperty SYSTEM_ATTR_MEDIA_FILE_FORMAT = new AvSystemProperty(AvPropertyKeys.MEDIA_FILE_FORMAT.getPropertyName(), false);
	/**
	 * The only entry whose key comes from an AvPropertyKeys name while its identifier is a
	 * different, written-out name; searches therefore use the MEDIA_STATUS name.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_MEDIA_STATUS = new AvSystemProperty("NXN_Workgroup_Status", AvPropertyKeys.MEDIA_STATUS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_METADATA_TYPE = new AvSystemProperty(AvPropertyKeys.META_DATA_TYPE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_MIME_TYPE = new AvSystemProperty(PropertyKey.MIMETYPE_DIRECT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_MOB_COMPLETE = new AvSystemProperty(AvPropertyKeys.MOB_COMPLETE_FORWARD.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_MODIFICATION_TIME = new AvSystemProperty("com.dratetro.workgroup.Property.SMOT", "SMOT", false);
	public static final AvSystemProperty SYSTEM_ATTR_MODIFIED_DATE = new AvSystemProperty(AvPropertyKeys.MODIFIED_DATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_BIN = new AvSystemProperty(SYS + "OriginalBin", false);
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_MACHINE_NAME = new AvSystemProperty(AvPropertyKeys.ORIGINAL_HOST.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_PROJECT = new AvSystemProperty(AvPropertyKeys.ORIGINAL_PROJECT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_PERF = new AvSystemProperty(SYS + "Perf", true);
	public static final AvSystemProperty SYSTEM_ATTR_PLAYABLE = new AvSystemProperty(AvPropertyKeys.ISPLAYABLE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_PLAYABLE_DIRECT = new AvSystemProperty(AvPropertyKeys.ISPLAYABLE_DIRECTLY.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_PROPERTY_SIZE = new AvSystemProperty(AvPropertyKeys.MEDIA_SIZE_FORWARD.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_PULLIN = new AvSystemProperty(SYS + "Pullin", true);
	public static final AvSystemProperty SYSTEM_ATTR_PULLOUT = new AvSystemProperty(SYS + "Pullout", true);
	public static final AvSystemProperty SYSTEM_ATTR_REEL = new AvSystemProperty(SYS + "Reel", true);
	public static final AvSystemProperty SYSTEM_ATTR_SCENE = new AvSystemProperty(SYS + "Scene", true);
	public static final AvSystemProperty SYSTEM_ATTR_SHOOT_DATE = new AvSystemProperty(SYS + "ShootDate", true);
	public static final AvSystemProperty SYSTEM_ATTR_SLIP = new AvSystemProperty(SYS + "Slip", true);
	public static final AvSystemProperty SYSTEM_ATTR_SOUNDROLL = new AvSystemProperty(SYS + "Soundroll", true);
	public static final AvSystemProperty SYSTEM_ATTR_SOUND_TC = new AvSystemProperty(SYS + "SoundTc", true);
	public static final AvSystemProperty SYSTEM_ATTR_SOURCE_FILE = new AvSystemProperty(SYS + "SourceFile", false);
	public static final AvSystemProperty SYSTEM_ATTR_SRC_HOST_NAME = new AvSystemProperty(SYS + "SourceHostName", false);
	public static final AvSystemProperty SYSTEM_ATTR_START = new AvSystemProperty(AvPropertyKeys.START.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_TAKE = new AvSystemProperty(SYS + "Take", true);
	public static final AvSystemProperty SYSTEM_ATTR_TAPEID = new AvSystemProperty(AvPropertyKeys.TAPE_ID.getPropertyName(), true);
	public static final AvSystemProperty SYSTEM_ATTR_TAPENAME = new AvSystemProperty(AvPropertyKeys.TAPE_NAME.getPropertyName(), true);
	/**
	 * TC24 through TC60 are writable and are among the 24 entries that AvConstants lists as time
	 * code properties.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_TC24 = new AvSystemProperty(SYS + "TC24", true);
	public static final AvSystemProperty SYSTEM_ATTR_TC25 = new AvSystemProperty(SYS + "TC25", true);
	public static final AvSystemProperty SYSTEM_ATTR_TC25P = new AvSystemProperty(SYS + "TC25P", true);
	public static final AvSystemProperty SYSTEM_ATTR_TC30 = new AvSystemProperty(SYS + "TC30", true);
	public static final AvSystemProperty SYSTEM_ATTR_TC30NP = new AvSystemProperty(SYS + "TC30NP", true);
	public static final AvSystemProperty SYSTEM_ATTR_TC60 = new AvSystemProperty(SYS + "TC60", true);
	public static final AvSystemProperty SYSTEM_ATTR_TRACKING_STATE = new AvSystemProperty(AvPropertyKeys.TRACKING_STATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_TRACKS = new AvSystemProperty(AvPropertyKeys.TRACKS.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_TRACK_FORMAT = new AvSystemProperty(SYS + "TrackFormat", false);
	public static final AvSystemProperty SYSTEM_ATTR_TRANSFER = new AvSystemProperty(SYS + "Transfer", false);
	/**
	 * Same name as AvPropertyKeys.FILE_MOB_LOCATORDIRECT, built here from SYS.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_UNC_PATH = new AvSystemProperty(SYS + "UNCPath", false);
	public static final AvSystemProperty SYSTEM_ATTR_VERSION_COMMENT = new AvSystemProperty(PropertyKey.VCCOMMENT_DIRECT.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_VFX = new AvSystemProperty(SYS + "VFX", false);
	public static final AvSystemProperty SYSTEM_ATTR_VFX_REEL = new AvSystemProperty(SYS + "VFXReel", true);
	public static final AvSystemProperty SYSTEM_ATTR_VITC = new AvSystemProperty(SYS + "VITC", true);
	public static final AvSystemProperty SYSTEM_ATTR_WG4ARCHIVEDDATE = new AvSystemProperty(AvPropertyKeys.WG4ARCHIVEDDATEFORWARD.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_WG4ARCHIVETAPEGROUP = new AvSystemProperty(AvPropertyKeys.WG4ARCHIVETAPEGROUPFORWARD.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_WORKSPACE = new AvSystemProperty(AvPropertyKeys.WORKSPACE.getPropertyName(), false);
	/**
	 * Last registered constant; any entry added after it registers the same way unless it calls a
	 * constructor that passes false.
	 */
	public static final AvSystemProperty SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR = new AvSystemProperty(AvPropertyKeys.EWC_KNOWN_MEDIA_DUR.getPropertyName(), false);

	/**
	 * Built with register set to false, so these five stay out of ALL; getSystemPropertyList
	 * appends them after the registered ones, and getStereoscopicRelatedProperties returns them
	 * alone.
	 */
	private static final List<AvSystemProperty> STEREOSCOPIC = Arrays.asList(
		new AvSystemProperty(SYS + "S3DChannel", false, false), new AvSystemProperty(SYS + "S3DEye", false, false),
		new AvSystemProperty(SYS + "S3DGroupName", false, false), new AvSystemProperty(SYS + "S3DLeadingEye", false, false),
		new AvSystemProperty(SYS + "S3DInversion", false, false));

	/**
	 * The two synced project entries follow the same rule: unregistered, read-only and appended
	 * last by getSystemPropertyList.
	 */
	private static final List<AvSystemProperty> SYNCED_PROJECT = Arrays.asList(
		new AvSystemProperty(SYS + "SyncedProjectName", false, false), new AvSystemProperty(SYS + "SyncedProjectTime", false, false));

	/**
	 * All three fields are final and set once in the main constructor, so an instance never
	 * changes after construction.
	 */
	private final String identifier;
	private final String key;
	private final boolean writable;

	/**
	 * Every other constructor ends here; only this one touches ALL, and only when register is
	 * true.
	 */
	private AvSystemProperty(String identifier, String key, boolean writable, boolean register)
	{
		this.identifier = identifier;
		this.key = key;
		this.writable = writable;
		// ALL is a plain ArrayList, so a registration from a package class after setup also
		// changes what later getSystemPropertyList calls return.
		if (register)
			ALL.add(this);
	}

	/**
	 * For the unregistered lists: the key equals the identifier, as in the two-argument package
	 * constructor.
	 */
	private AvSystemProperty(String identifier, boolean writable, boolean register)
	{
		this(identifier, identifier, writable, register);
	}

	/**
	 * Package-private, so other classes of this package can add registered entries; each call
	 * appends one more entry to ALL.
	 */
	AvSystemProperty(String identifier, String key, boolean writable)
	{
		this(identifier, key, writable, true);
	}

	/**
	 * Used by the constants whose key and identifier are equal; the entry is registered.
	 */
	AvSystemProperty(String identifier, boolean writable)
	{
		this(identifier, identifier, writable, true);
	}

	/**
	 * Copies all three fields without registering, so a subclass instance never grows ALL; since
	 * equals is not overridden, the copy and the original stay different objects for list lookups.
	 */
	protected AvSystemProperty(AvSystemProperty other)
	{
		this(other.identifier, other.key, other.writable, false);
	}

	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * The key differs from the identifier only for entries built with the three-argument package
	 * constructor, or for copies of them.
	 */
	public String getKey()
	{
		return key;
	}

	public boolean getWritable()
	{
		// True only for entries the constants mark writable; the stereoscopic and synced project
		// entries are all false.
		return writable;
	}

	/** All system properties, the stereoscopic and synced project ones included. */
	public static List<AvSystemProperty> getSystemPropertyList()
	{
		// Copies the registry, so adding to or removing from the result never changes ALL; the
		// entries themselves are shared instances.
		List<AvSystemProperty> list = new ArrayList<AvSystemProperty>(ALL);
		// Appended after the 118 registered constants, so with no extra registrations the list
		// holds 125 entries, the stereoscopic ones before the synced project ones.
		list.addAll(STEREOSCOPIC);
		list.addAll(SYNCED_PROJECT);
		// A new mutable list on each call.
		return list;
	}

	public static List<AvSystemProperty> getStereoscopicRelatedProperties()
	{
		// A read-only view over the fixed-size list; set, add and remove all throw.
		return Collections.unmodifiableList(STEREOSCOPIC);
	}

	public static List<AvSystemProperty> getSyncedProjectRelatedProperties()
	{
		// The same read-only wrapping for the two synced project entries.
		return Collections.unmodifiableList(SYNCED_PROJECT);
	}
}
