/*
 * Declares, as static constants, the property keys the asset code reads and writes, each built by
 * PropertyKey.get from a property name and a mode (DIRECT, INHERIT or FORWARD_TO_TARGET) or taken
 * over from a PropertyKey constant. Names built from SYS share the library system prefix plus a
 * dot, while the others are bare or fully dotted names written out. AvSystemProperty reads many of
 * these keys through getPropertyName during its own static setup, keeping only the name and
 * dropping the mode.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyKey;

/**
 * The keys of the workgroup properties that the asset plug-ins read and write on the server.
 */
public final class AvPropertyKeys
{
	/**
	 * Built the same way as the SYS field of AvSystemProperty, and the two must stay identical,
	 * since identifiers there such as SYS + "UNCPath" and SYS + "Format" repeat names built here.
	 */
	private static final String SYS = PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".";

	/**
	 * Static fields initialize top to bottom, and no field here refers to AvSystemProperty, so
	 * when AvSystemProperty reads these keys during its own setup, each one is already set.
	 */
	public static final PropertyKey REFERENCED_ASSET = PropertyKey.get(SYS + "ReferencedAsset", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey FILE_MOB_LOCATORDIRECT = PropertyKey.get(SYS + "UNCPath", PropertyKey.DIRECT);
	/**
	 * The same name with a different mode makes a separate constant, as overridemetadata shows
	 * here with DIRECT and INHERIT, and MediaSize below with DIRECT and FORWARD_TO_TARGET.
	 */
	public static final PropertyKey OVERRIDE_METADATA_DIRECT = PropertyKey.get("overridemetadata", PropertyKey.DIRECT);
	public static final PropertyKey OVERRIDE_METADATA_INHERIT = PropertyKey.get("overridemetadata", PropertyKey.INHERIT);
	public static final PropertyKey FILEMOBSIZEDIRECT = PropertyKey.get("MediaSize", PropertyKey.DIRECT);
	/**
	 * AvSystemProperty uses only the name of this key, for SYSTEM_ATTR_PROPERTY_SIZE, not its
	 * mode.
	 */
	public static final PropertyKey MEDIA_SIZE_FORWARD = PropertyKey.get("MediaSize", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey META_DATA_TYPE = PropertyKey.get(SYS + "MetadataType", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * Fully dotted names written out instead of built from SYS, so a change to the library prefix
	 * leaves them as they are.
	 */
	public static final PropertyKey USER_DEFINED_CATEGORIES = PropertyKey.get("com.dratetro.workgroup.Property.Category", PropertyKey.DIRECT);
	public static final PropertyKey CONFIGURATION_CATEGORY_LIST = PropertyKey.get("com.dratetro.workgroup.Configuration.CategoryList", PropertyKey.DIRECT);
	/**
	 * Its name is read for SYSTEM_ATTR_DRM; DRM_CONTAINS_STATUS differs from it only in name.
	 */
	public static final PropertyKey DRM_STATUS = PropertyKey.get("NxNServer_WG_DRMStatus", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey DRM_CONTAINS_STATUS = PropertyKey.get("NxNServer_WG_DRMContainsStatus", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey DRM_FRAME_NUM = PropertyKey.get("FrameNumber", PropertyKey.DIRECT);
	/**
	 * Built from the same name and mode as DRM_FRAME_NUM, so both constants ask for the same
	 * property.
	 */
	public static final PropertyKey FRAMELOCATOR_FRAME_NUM = PropertyKey.get("FrameNumber", PropertyKey.DIRECT);
	public static final PropertyKey FILEMOBSTATUS = PropertyKey.get(SYS + "FileMobStatus", PropertyKey.DIRECT);
	/**
	 * Library constants are repeated here, like FPS, START, DURATION, MARK_IN, MARK_OUT, AUDIOONLY
	 * and the phonetic keys below, so callers find every key in one class; their names and modes
	 * come from PropertyKey.
	 */
	public static final PropertyKey COMMENT_FORWARD_TO_TARGET = PropertyKey.COMMENT_FORWARD_TO_TARGET;
	public static final PropertyKey AMA_STATUS = PropertyKey.AMA_STATUS;
	public static final PropertyKey RESOLUTIONUIDDIRECT = PropertyKey.RESOLUTION_UID;
	public static final PropertyKey FILEMOBFORMATDIRECT = PropertyKey.get(SYS + "Format", PropertyKey.DIRECT);
	public static final PropertyKey FILEMOBARCHIVEFILEASSETRESOLUTIONDIRECT = PropertyKey.get(SYS + "ArchiveFileAssetResolution", PropertyKey.DIRECT);
	/**
	 * These keys, like the rest of this run down to FILE_MOB_ORIGINAL_FILENAME apart from
	 * affinityID, use SYS and DIRECT.
	 */
	public static final PropertyKey TRACKTYPEDIRCT = PropertyKey.get(SYS + "TrackType", PropertyKey.DIRECT);
	public static final PropertyKey NUM_CHANNELS_DIRECT = PropertyKey.get(SYS + "NumChannels", PropertyKey.DIRECT);
	public static final PropertyKey SAMPLE_SIZE_DIRECT = PropertyKey.get(SYS + "SampleSize", PropertyKey.DIRECT);
	public static final PropertyKey SAMPLE_RATE_DIRECT = PropertyKey.get(SYS + "SampleRate", PropertyKey.DIRECT);
	public static final PropertyKey FILE_MOB_TYPEDIRECT = PropertyKey.get(SYS + "FileMobType", PropertyKey.DIRECT);
	public static final PropertyKey FILEMOBAFFINITYDIRECT = PropertyKey.get("affinityID", PropertyKey.DIRECT);
	public static final PropertyKey FILE_MOB_ORIGINAL_FILENAME = PropertyKey.get(SYS + "OriginalFileName", PropertyKey.DIRECT);
	/**
	 * This one, MEDIA_STATUS, CURRENT_VIDEO_RES and WORKSPACE use FORWARD_TO_TARGET;
	 * AvSystemProperty reuses the names of all four, MEDIA_STATUS only as a search key.
	 */
	public static final PropertyKey MOB_COMPLETE_FORWARD = PropertyKey.get(SYS + "MobComplete", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey MEDIA_STATUS = PropertyKey.get(SYS + "MediaStatus", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey CURRENT_VIDEO_RES = PropertyKey.get(SYS + "CurrentVideoResolution", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey WORKSPACE = PropertyKey.get(SYS + "workspace", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey SHARED_STORAGE_SERVER_NAME = PropertyKey.get("com.dratetro.workgroup.SharedStorageServerName", PropertyKey.DIRECT);
	public static final PropertyKey AMASHAREDSTORAGE = PropertyKey.get(SYS + "AMASharedStorage", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AMA_SPANNING = PropertyKey.get(SYS + "AMASpanning", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * Names starting with an underscore are written out as they stand, with no prefix added; the
	 * same holds for _IsArchiveManager.
	 */
	public static final PropertyKey SERVER_MI_CONNECTION_URL = PropertyKey.get("_MIConnectionURL", PropertyKey.DIRECT);
	public static final PropertyKey SERVER_MI_CONNECTION_SERVERS = PropertyKey.get("_MIConnectionServers", PropertyKey.DIRECT);
	/**
	 * Both playable keys use FORWARD_TO_TARGET and differ only in name; AvSystemProperty reuses
	 * each name for SYSTEM_ATTR_PLAYABLE and SYSTEM_ATTR_PLAYABLE_DIRECT.
	 */
	public static final PropertyKey ISPLAYABLE = PropertyKey.get("NxNServer_WG_IsPlayable", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey ISPLAYABLE_DIRECTLY = PropertyKey.get("NxNServer_WG_IsPlayable_Direct", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * The auto keys through autocopymediaresultfolders are bare DIRECT names;
	 * AutoArchiveFailedCount after them uses FORWARD_TO_TARGET instead.
	 */
	public static final PropertyKey AUTOTRANSFERDIRECT = PropertyKey.get("autotransfer", PropertyKey.DIRECT);
	public static final PropertyKey AUTOARCHIVEDIRECT = PropertyKey.get("autoArchive", PropertyKey.DIRECT);
	public static final PropertyKey AUTOTRANSCODEDIRECT = PropertyKey.get("autotranscode", PropertyKey.DIRECT);
	public static final PropertyKey AUTOCOPYMEDIADIRECT = PropertyKey.get("autocopymedia", PropertyKey.DIRECT);
	public static final PropertyKey AUTOTRANSFESUCCESSDIRECT = PropertyKey.get("autotransfersuccess", PropertyKey.DIRECT);
	public static final PropertyKey AUTOTRANSFEERRORDIRECT = PropertyKey.get("autotransfererror", PropertyKey.DIRECT);
	public static final PropertyKey AUTORESULTFOLDERS = PropertyKey.get("autoresultfolders", PropertyKey.DIRECT);
	public static final PropertyKey AUTOCOPYMEDIARESULTFOLDERS = PropertyKey.get("autocopymediaresultfolders", PropertyKey.DIRECT);
	public static final PropertyKey AUTOARCHIVEFAILEDCOUNTFORWARD = PropertyKey.get("AutoArchiveFailedCount", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey ARCHIVEHOSTNAMEDIRECT = PropertyKey.get("archivehostname", PropertyKey.DIRECT);
	/**
	 * Archive settings under fully dotted names, all DIRECT.
	 */
	public static final PropertyKey ARCHIVE_SEGMENT_SIZE = PropertyKey.get("com.dratetro.workgroup.Archive.SegmentSize", PropertyKey.DIRECT);
	public static final PropertyKey ARCHIVE_METADATA = PropertyKey.get("com.dratetro.workgroup.Archive.Metadata", PropertyKey.DIRECT);
	public static final PropertyKey ARCHIVE_DUP_DIRECT = PropertyKey.get("com.dratetro.workgroup.Archive.Duplicate", PropertyKey.DIRECT);
	public static final PropertyKey ARCHIVE_BEST_EFFORT_RESTORE = PropertyKey.get("com.dratetro.workgroup.Archive.BestEffortRestore", PropertyKey.DIRECT);
	/**
	 * These two names are reused by SYSTEM_ATTR_ORIGINAL_MACHINE_NAME and
	 * SYSTEM_ATTR_ORIGINAL_PROJECT.
	 */
	public static final PropertyKey ORIGINAL_HOST = PropertyKey.get(SYS + "OriginalMachineName", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey ORIGINAL_PROJECT = PropertyKey.get(SYS + "OriginalProject", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey FPS = PropertyKey.FPS;
	public static final PropertyKey CFPS = PropertyKey.get(SYS + "CFPS", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * Only the name reaches SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR; the expected duration there,
	 * _EWC_EXPECTED_DUR, has no key in this class.
	 */
	public static final PropertyKey EWC_KNOWN_MEDIA_DUR = PropertyKey.get(SYS + "_EWC_KNOWN_MEDIA_DUR", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey TRACKING_STATE = PropertyKey.get(SYS + "Tracking", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey START = PropertyKey.START;
	/**
	 * END is built here, while START and DURATION come from PropertyKey; AvConstants turns all of
	 * them, by name only, into FORWARD_TO_TARGET keys for its time code list.
	 */
	public static final PropertyKey END = PropertyKey.get(SYS + "End", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey DURATION = PropertyKey.DURATION;
	public static final PropertyKey MARK_IN = PropertyKey.MARK_IN;
	public static final PropertyKey MARK_OUT = PropertyKey.MARK_OUT;
	public static final PropertyKey IN_OUT = PropertyKey.get(SYS + "InOut", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * The KN keys feed SYSTEM_ATTR_KN_DUR, SYSTEM_ATTR_KN_MARK_IN and SYSTEM_ATTR_KN_MARK_OUT,
	 * which AvSystemProperty marks writable.
	 */
	public static final PropertyKey KN_MARK_IN = PropertyKey.get(SYS + "KNMarkIn", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey KN_MARK_OUT = PropertyKey.get(SYS + "KNMarkOut", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey KN_DUR = PropertyKey.get(SYS + "KNDur", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * CREATION_DATE and MODIFIED_DATE give their names to the matching AvSystemProperty dates; the
	 * check-in dates below use short bare names, reused for SYSTEM_ATTR_INITIAL_CHECKIN_TIME and
	 * SYSTEM_ATTR_LAST_CHECKIN_TIME.
	 */
	public static final PropertyKey CREATION_DATE = PropertyKey.get(SYS + "CreationDate", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey MODIFIED_DATE = PropertyKey.get(SYS + "ModifiedDate", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey INITIAL_CHECKIN_DATE = PropertyKey.get("SIMT", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey LAST_CHECKIN_DATE = PropertyKey.get("SCIT", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey WORKGROUPNAMEDIRECT = PropertyKey.get("WorkgroupName", PropertyKey.DIRECT);
	/**
	 * Of these WG4 archive keys, AvSystemProperty takes the names of the archived date and the
	 * tape group only, plus the last restored date after them.
	 */
	public static final PropertyKey WG4ARCHIVEDDATEFORWARD = PropertyKey.get(SYS + "WG4Archiveddate", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey WG4ARCHIVETAPEIDFORWARD = PropertyKey.get(SYS + "WG4ArchiveTapeID", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey WG4ARCHIVETAPEGROUPFORWARD = PropertyKey.get(SYS + "WG4ArchiveTapeGroup", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey WG4ARCHIVEIDFORWARD = PropertyKey.get(SYS + "WG4ArchiveID", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey LASTRESTOREDDATEFORWARD = PropertyKey.get(SYS + "LastRestoredDate", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey VIDEO = PropertyKey.get(SYS + "Video", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey TRACKS = PropertyKey.get(SYS + "Tracks", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * The TAPE_ID and TAPE_NAME names become writable system properties in AvSystemProperty; the
	 * audio keys after them become read-only ones.
	 */
	public static final PropertyKey TAPE_ID = PropertyKey.get(SYS + "TapeID", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey TAPE_NAME = PropertyKey.get(SYS + "Tape", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AUDIO_SR = PropertyKey.get(SYS + "AudioSR", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AUDIO_FORMAT = PropertyKey.get(SYS + "AudioFormat", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AUDIO_BIT_DEPTH = PropertyKey.get(SYS + "AudioBitDepth", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AUDIOONLY = PropertyKey.AUDIOONLY;
	public static final PropertyKey MEDIA_FILE_FORMAT = PropertyKey.get(SYS + "MediaFileFormat", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey IN_USE = PropertyKey.get(SYS + "InUse", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * DIRECT, unlike the FORWARD_TO_TARGET keys around it.
	 */
	public static final PropertyKey FOLDER_OWNER = PropertyKey.get(SYS + "FolderOwner", PropertyKey.DIRECT);
	public static final PropertyKey TRANSFER_TYPE_FORWARD = PropertyKey.get(SYS + "TransferType", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AVID_SEQU_TYPE = PropertyKey.get("avid_sequencetype", PropertyKey.FORWARD_TO_TARGET);
	/**
	 * Resolution and configuration settings, all DIRECT under fully dotted names.
	 */
	public static final PropertyKey SETTING_NEW_RESOLUTIONS_AUTOMATICALLY = PropertyKey.get("com.dratetro.workgroup.ResolutionList.EnableNewResolutions", PropertyKey.DIRECT);
	public static final PropertyKey ENABLED_RESOLUTIONS = PropertyKey.get("com.dratetro.workgroup.ResolutionList.EnabledResolutions", PropertyKey.DIRECT);
	public static final PropertyKey RESOLUTIONLIST = PropertyKey.get("com.dratetro.workgroup.ResolutionList", PropertyKey.DIRECT);
	public static final PropertyKey AVID_REMOTE_HOST_LIST = PropertyKey.get("com.dratetro.workgroup.RemoteHostList", PropertyKey.DIRECT);
	public static final PropertyKey AVID_CONFIGURATION_SYSTEM_PROPERTY_LIST_DIRECT = PropertyKey.get("com.dratetro.workgroup.Configuration.SystemPropertyList", PropertyKey.DIRECT);
	public static final PropertyKey PROPERTY_LAYOUT_DIRECT = PropertyKey.get("com.dratetro.workgroup.Property.PropertyLayout", PropertyKey.DIRECT);
	public static final PropertyKey IS_ARCHIVE_MANAGER_DIRECT = PropertyKey.get("_IsArchiveManager", PropertyKey.DIRECT);
	public static final PropertyKey REMOTEDIRECT = PropertyKey.get("remote", PropertyKey.DIRECT);
	public static final PropertyKey PHONETIC_RESULT_SCORE_DIRECT = PropertyKey.PHONETIC_RESULT_SCORE_DIRECT;
	public static final PropertyKey PHONETIC_RESULT_HITS_DIRECT = PropertyKey.PHONETIC_RESULT_HITS_DIRECT;
	/**
	 * Streamed keys join STREAMED_PROPERTY_PREFIX directly to a name starting with an underscore,
	 * adding no dot, unlike keys built from SYS.
	 */
	public static final PropertyKey HEADFRAME_FORWARD_TO_TARGET = PropertyKey.get(PropertyKey.STREAMED_PROPERTY_PREFIX + "_Headframe", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AAFBINARY_FORWARD_TO_TARGET = PropertyKey.get(PropertyKey.STREAMED_PROPERTY_PREFIX + "_AAFBinary", PropertyKey.FORWARD_TO_TARGET);
	public static final PropertyKey AAFBINARY_DECOMPRESSION_CLASS = PropertyKey.get("AAFBinary_Decompression_Class", PropertyKey.DIRECT);
	/**
	 * Unlike the two streamed keys above it, this one uses DIRECT.
	 */
	public static final PropertyKey STREAMED_PROPERTY_CUSTOM_VALUES = PropertyKey.get(PropertyKey.STREAMED_PROPERTY_PREFIX + "_CustomAttributeValues", PropertyKey.DIRECT);
	public static final PropertyKey CUSTOM_VALUES_FILE = PropertyKey.get("CustomAttributeValues_ImportFile", PropertyKey.DIRECT);
	/**
	 * The three deletion keys are bare DIRECT names; AvSystemProperty reuses each name as a
	 * read-only system property.
	 */
	public static final PropertyKey DELETION_USER = PropertyKey.get("Delete_By", PropertyKey.DIRECT);
	public static final PropertyKey DELETION_TIME = PropertyKey.get("Delete_Time", PropertyKey.DIRECT);
	public static final PropertyKey DELETION_ORIGINAL_PATH = PropertyKey.get("Delete_OldName", PropertyKey.DIRECT);

	/**
	 * Private and empty, so the class only serves its constants.
	 */
	private AvPropertyKeys()
	{
	}
}
