package com.dratetro.workgroup.gui.util.associations;

import com.dratetro.application.model.MediaUtils;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.model.attributes.EWCInProgressAttribute;
import com.dratetro.workgroup.gui.tree.LegacyWorkgroupNode;
import com.dratetro.workgroup.gui.tree.RemoteWorkgroupCollectionNode;

import java.awt.AlphaComposite;
import java.awt.image.RenderedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.icons.CompositeIcon;
import net.lorrerel.GUI.util.icons.GrayedImageIcon;
import net.lorrerel.GUI.util.icons.IconMutator;
import net.lorrerel.GUI.util.icons.OverlayIcon;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.JXDK.commands.syncedproject.SyncedProjectUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.platform.PlatformManager;

/*
 * WorkgroupIconMutator computes icon flags for workgroup nodes and applies the
 * matching icons and overlays.
 */
public class WorkgroupIconMutator implements IconMutator {
	// Icon flags, flags are added here
	/**
	 * The MIME type direct
	 */
	private static final String MIMETYPE = "WorkgroupIconMutator.mimeType"; //$NON-NLS-1$
	/**
	 * The MIME type inherit forward
	 */
	private static final String MIMETYPE_INHERIT_FORWARD = "WorkgroupIconMutator.mimeTypeIF"; //$NON-NLS-1$
	/**
	 * Flag for is reserved
	 */
	private static final String ISRESERVED = "WorkgroupIconMutator.isReserved"; //$NON-NLS-1$
	/**
	 * Flag for is root of a synced project
	 */
	private static final String ISSYNCEDPROJECTROOT = "WorkgroupIconMutator.isSyncedProjectRoot"; //$NON-NLS-1$
	/**
	 * Flag for is a synced project project
	 */
	private static final String ISSYNCEDPROJECTPROJECT = "WorkgroupIconMutator.isSyncedProjectProject"; //$NON-NLS-1$
	/**
	 * Flag for is a synced project folder
	 */
	private static final String ISSYNCEDPROJECTFOLDER = "WorkgroupIconMutator.isSyncedProjectFolder"; //$NON-NLS-1$
	/**
	 * Flag for is a synced project bin
	 */
	private static final String ISSYNCEDPROJECTBIN = "WorkgroupIconMutator.isSyncedProjectBin"; //$NON-NLS-1$
	/**
	 * Flag for is referenced asset
	 */
	private static final String ISREFASSET = "WorkgroupIconMutator.isReferencedAsset"; //$NON-NLS-1$
	/**
	 * Flag for is referenced asset link
	 */
	private static final String ISREFASSETLINK = "WorkgroupIconMutator.isReferencedAssetLink"; //$NON-NLS-1$
	/**
	 * Flag for AutoArchive
	 */
	public final static String AUTOARCHIVE = "WorkgroupIconMutator.isAutoArchive"; //$NON-NLS-1$
	/**
	 * Flag for AutoTranscode
	 */
	public final static String ISAUTOTRANSCODE = "WorkgroupIconMutator.isAutoTranscode"; //$NON-NLS-1$

	/**
	 * Flag for AutoTransfer
	 */
	public final static String ISAUTOTRANSFER = "WorkgroupIconMutator.isAutoTransfer"; //$NON-NLS-1$

	/**
	 * Flag for autoCopyMedia
	 */
	public final static String ISAUTOCOPYMEDIA = "WorkgroupIconMutator.isAutoCopyMedia"; //$NON-NLS-1$

	/**
	 * Flag for the 'Is Playable' icon
	 */
	private static final String ISPLAYABLE = "WorkgroupIconMutator.isPlayable";
	/**
	 * Flag for the 'Is Playable re EWC' icon
	 */
	private static final String ISPLAYABLE_EWC = "WorkgroupIconMutator.isPlayableEwc";

	/**
	 * Flag for the 'Is Remote Collection' icon
	 */
	public static final String IS_REMOTE_COLLECTION = "WorkgroupIconMutator.isRemoteCollection"; //$NON-NLS-1$
	/**
	 * Flag for the 'Is workgroup that is not WG4 Interplay' icon
	 */
	public static final String IS_NON_INTERPLAY_WORKGROUP = "WorkgroupIconMutator.isNonInterplayWorkgroup"; //$NON-NLS-1$
	/**
	 * Prefix for mimeType lookup
	 */
	private static final String KEYPREFIX = "Tree."; //$NON-NLS-1$
	/**
	 * Postfix for mimeType lookup
	 */
	private static final String KEYPOSTFIX = "Icon"; //$NON-NLS-1$
	/**
	 * The path to load icons from
	 */
	private static final String PATHPREFIX = "com/dratetro/workgroup/resources/images/icon_mimetype_"; //$NON-NLS-1$
	/**
	 * The extension of the icon
	 */
	private static final String PATHEXTENSION = ".gif"; //$NON-NLS-1$
	/**
	 * UIManager resource key prefix for resolution icons
	 */
	public static final String RESOLUTION_STATE_PREFIX = "resolution.state."; //$NON-NLS-1$
	/**
	 * Path to resolution icons
	 */
	private static final String RESOLUTION_STATE_PATH_PREFIX = "com/dratetro/workgroup/resources/images/icon_resolution_"; //$NON-NLS-1$
	/**
	 * Prefix for access control icons
	 */
	public static final String ACCESS_CONTROL_ICON_PREFIX = "accesscontrol."; //$NON-NLS-1$

	/**
	 * Path to access control icons
	 */
	private static final String ACCESS_CONTROL_ICON_PATH_PREFIX = "com/dratetro/workgroup/resources/images/accesscontrol/"; //$NON-NLS-1$
	/**
	 * UIManager resource key prefix for media online/offline icon
	 */
	public static final String MEDIA_STATE_PREFIX = "media.state."; //$NON-NLS-1$
	/**
	 * UIManager resource key prefix for small media online/offline icon
	 */
	public static final String MEDIA_STATE_SMALL_PREFIX = "media.state.small."; //$NON-NLS-1$
	/**
	 * Path to media online/offline icons
	 */
	private static final String MEDIA_STATE_PATH_PREFIX = "com/dratetro/workgroup/resources/images/icon_status_"; //$NON-NLS-1$
	/**
	 * Path to media online/offline icons, small size
	 */
	private static final String MEDIA_STATE_SMALL_PATH_PREFIX = "com/dratetro/workgroup/resources/images/icon_status_small_"; //$NON-NLS-1$
	/**
	 * UIManager key for the DRM state icon
	 */
	private static final String DRM_STATE = "DRM.state"; //$NON-NLS-1$
	/**
	 * UIManager key for the small DRM state icon
	 */
	private static final String DRM_STATE_SMALL = "DRM.state.small"; //$NON-NLS-1$
	/**
	 * Path to large DRM state icons
	 */
	private static final String DRM_STATE_PATH = "com/dratetro/workgroup/resources/images/icon_drm_medium.png"; //$NON-NLS-1$
	/**
	 * Path to small DRM state icons
	 */
	private static final String DRM_STATE_SMALL_PATH = "com/dratetro/workgroup/resources/images/icon_drm_small.png"; //$NON-NLS-1$
	/**
	 * UIManager key for the 'Is Playable' icon
	 */
	private static final String PLAYABLE_STATE = "Playable.state"; //$NON-NLS-1$
	/**
	 * UIManager key for the small 'Is Playable' icon
	 */
	private static final String PLAYABLE_STATE_SMALL = "Playable.state.small"; //$NON-NLS-1$
	/**
	 * Path to large 'Is Playable' icons
	 */
	private static final String PLAYABLE_STATE_PATH = "com/dratetro/workgroup/resources/images/icon_playable_medium.png"; //$NON-NLS-1$
	/**
	 * Path to small 'Is Playable' icons
	 */
	private static final String PLAYABLE_STATE_SMALL_PATH = "com/dratetro/workgroup/resources/images/icon_playable_small.png"; //$NON-NLS-1$
	/**
	 * The UIManager key used for the reserved icon.
	 */
	public static final String RESERVED_ICON = "Reserved.state"; //$NON-NLS-1$
	/**
	 * The resource path of the reserved icon.
	 */
	private static final String RESERVED_ICON_RESOURCE = "com/dratetro/workgroup/resources/images/media_stop_red.png"; //$NON-NLS-1$
	/**
	 * The resource key for the root of synced projects.
	 */
	private static final String SYNCEDPROJECT_ROOT_ICON = "SyncedProject_Root"; //$NON-NLS-1$
	/**
	 * The resource path for the root of synced projects.
	 */
	private static final String SYNCEDPROJECT_ROOT_ICON_RESOURCE="images/basic/overlays/syncedproject_root_overlay.png"; //$NON-NLS-1$

	/**
	 * The resource key for a synced project.
	 */
	private static final String SYNCEDPROJECT_PROJECT_ICON = "SyncedProject_Project"; //$NON-NLS-1$
	/**
	 * The resource path for a synced project.
	 */
	private static final String SYNCEDPROJECT_PROJECT_ICON_RESOURCE="images/basic/overlays/synced_project_overlay.png"; //$NON-NLS-1$

	/**
	 * The resource key for a synced folder.
	 */
	private static final String SYNCEDPROJECT_FOLDER_ICON = "SyncedProject_Folder"; //$NON-NLS-1$
	/**
	 * The resource path for a synced folder.
	 */
	private static final String SYNCEDPROJECT_FOLDER_ICON_RESOURCE="images/basic/overlays/synced_folder_overlay.png"; //$NON-NLS-1$

	/**
	 * The resource key for a synced bin.
	 */
	private static final String SYNCEDPROJECT_BIN_ICON = "SyncedProject_Bin"; //$NON-NLS-1$
	/**
	 * The resource path for a synced bin.
	 */
	private static final String SYNCEDPROJECT_BIN_ICON_RESOURCE="images/basic/overlays/synced_bin_overlay.png"; //$NON-NLS-1$
	// all known mimetypes
	private static final String[] MIMETYPES = {
			AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT,
			AvConstants.AB_PROPERTY_MIME_TYPE_GROUP,
			AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP,
			AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT,
			AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT,
			AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE,
			AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP,
			AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB,
			"audioclip", //$NON-NLS-1$
			"ewc_audioclip", //$NON-NLS-1$
			"ewc_masterclip", // $NON-NLS-1$
                    AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP,
                    AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP,
			AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDMASTERCLIP,
			AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSEQUENCE,
			AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSUBCLIP,
			"autoarchive", //$NON-NLS-1$
			"archivedclips", //$NON-NLS-1$
			"failedarchive", //$NON-NLS-1$
			"archiveimcoming", //$NON-NLS-1$
	};
	/**
	 * Set of the known mimetypes for fast lookup
	 */
	private static final Set<String> MIMETYPESSET = new HashSet<String>(Arrays.asList(MIMETYPES));
	/**
	 * The 16 passed to PropertyKey.get matches the forward, inherited reads of these properties,
	 * and the 0 on LINKTARGETEDBY_DIRECT matches its direct read. The ListBuilder in KEYS lists
	 * every property that getMutatorFlags reads, so a new property read there must also be added
	 * to KEYS.
	 */
	private static final PropertyKey AUTOARCHIVE_FORWARD = PropertyKey.get("autoArchive", 16);
	private static final PropertyKey AUTOTRANSCODE_FORWARD = PropertyKey.get("autotranscode",
	      16);
	private static final PropertyKey AUTOTRANSFER_FORWARD = PropertyKey.get("autotransfer", 16);

	private static final PropertyKey AUTOCOPYMEDIA_FORWARD = PropertyKey.get("autocopymedia", 16);
	private static final PropertyKey LINKTARGETEDBY_DIRECT = PropertyKey.get("NxNLinkTargetedBy", 0);
	/** The properties needed to determine the flags */
	public static final Collection<PropertyKey> KEYS = new ListBuilder<PropertyKey>()
	      .add(PropertyKey.MIMETYPE_FORWARD)
	      .add(PropertyKey.MIMETYPE_DIRECT)
	      .add(PropertyKey.DBPATH_DIRECT)
	      .add(AUTOARCHIVE_FORWARD)
	      .add(AUTOTRANSCODE_FORWARD)
	      .add(AUTOTRANSFER_FORWARD)
	      .add(AUTOCOPYMEDIA_FORWARD)
	      .add(AvPropertyKeys.ISPLAYABLE)
		   .add(AvPropertyKeys.ISPLAYABLE_DIRECTLY)
	      .addAll(EWCInProgressAttribute.getInstance().getKeys())
	      .add(AvPropertyKeys.AUDIOONLY)
	      .add(AvPropertyKeys.REFERENCED_ASSET)
	      .add(LINKTARGETEDBY_DIRECT)
	      .add(PropertyKey.SYNCED_PROJECT_TYPE)
	      .addAll(ReservedAttribute.getInstance().getKeys())
	      .create();
	/**
	 * The prefix for the UIManager resources for special overlays
	 */
	private static final String SPECIAL_FOLDER_PREFIX = "workgroup.folder.overlay.";
	/**
	 * The saved search root overlay prefix;
	 */
	private static final String SAVED_SEARCH_OVERLAY = SPECIAL_FOLDER_PREFIX + "search";
	/**
	 * The autoarchive bin overlay icon
	 */
	private static final String AUTOARCHIVE_ICON = SPECIAL_FOLDER_PREFIX + "autoarchive";
	/**
	 * The icon to use for the transcode overlays
	 */
	private static final String TRANSCODE_OVERLAY = SPECIAL_FOLDER_PREFIX + "autotranscode.small";
	/**
	 * Large size UIManager icon key
	 */
	private static final String TRANSCODE_OVERLAY_LARGE = SPECIAL_FOLDER_PREFIX + "autotranscode.large";
	/**
	 * Small size UIManager icon key
	 */
	private static final String TRANSFER_OVERLAY = SPECIAL_FOLDER_PREFIX + "autotransfer.small";
	/**
	 * Large size UIManager icon key
	 */
	private static final String TRANSFER_OVERLAY_LARGE = SPECIAL_FOLDER_PREFIX + "autotransfer.large";

	/**
	 * Small size UIManager icon key
	 */
	private static final String AUTOCOPYMEDIA_OVERLAY = SPECIAL_FOLDER_PREFIX + "autotransfer.small";
	/**
	 * Large size UIManager icon key
	 */
	private static final String AUTOCOPYMEDIA_OVERLAY_LARGE = SPECIAL_FOLDER_PREFIX + "autotransfer.large";

	/** UIManager icon key for remote collections */
	private static final String REMOTE_COLLECTION_ICON = "Tree.workspaceNodeIcon";
	/**
    * UIManager icon key for non Interplay Workgroups
    */
	private static final String NON_INTERPLAY_WORKGROUP_ICON = "Tree.serverIcon";

	/**
	 * This is read once in the static block from the Configuration key below, and defaults to
	 * false.
	 */
	private static final boolean showReferencedAssetOverlay;

	private Boolean isDirectStreamingServerThere;

	// populate the UIManager with default icons
	static {
		// standard nodes
		UIManager.put(SPECIAL_FOLDER_PREFIX + AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT,
				new IconResourceLazyValue("images/basic/overlays/project.png"));
		UIManager.put(SPECIAL_FOLDER_PREFIX + AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE,
				new IconResourceLazyValue("images/basic/overlays/workspace.png"));
		UIManager.put(SPECIAL_FOLDER_PREFIX + AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA,
				new IconResourceLazyValue("images/basic/overlays/aviddisassociatedmedia.png"));
		UIManager.put(SPECIAL_FOLDER_PREFIX + AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE,
				new IconResourceLazyValue("images/basic/overlays/playbackdevices.png"));
		UIManager.put(SPECIAL_FOLDER_PREFIX + AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN,
		      new IconResourceLazyValue("images/basic/overlays/localbin.png"));
		// search overlay
		UIManager.put(SAVED_SEARCH_OVERLAY, new IconResourceLazyValue("images/basic/overlays/view.png"));
		// autoarchive overlay
		UIManager.put(AUTOARCHIVE_ICON,
				new IconResourceLazyValue("com/dratetro/workgroup/resources/images/icon_mimetype_autoarchive.gif"));
		// Transfer overlay
		UIManager.put(TRANSFER_OVERLAY, new IconResourceLazyValue("images/basic/overlays/autotransfer.png"));
		// These two puts are repeated identically below. Repeating a UIManager.put with the same
		// key and value has no further effect.
		UIManager.put(TRANSFER_OVERLAY_LARGE, new IconResourceLazyValue("images/basic/overlays/autotransfer_large.png"));
		UIManager.put(TRANSFER_OVERLAY, new IconResourceLazyValue("images/basic/overlays/autotransfer.png"));
		UIManager.put(TRANSFER_OVERLAY_LARGE, new IconResourceLazyValue("images/basic/overlays/autotransfer_large.png"));
		// Transcode overlay
		UIManager.put(TRANSCODE_OVERLAY, new IconResourceLazyValue("images/basic/overlays/autotranscode.png"));
		UIManager.put(TRANSCODE_OVERLAY_LARGE, new IconResourceLazyValue("images/basic/overlays/autotranscode_large.png"));
		// AvidPro mimetyped stuff
		for (final String mimetype: MIMETYPES) {
			// The key and path come from the same mime type. For example, "audioclip" maps
			// "Tree.audioclipIcon" to
			// "com/dratetro/workgroup/resources/images/icon_mimetype_audioclip.gif".
			final String key = getUIResourceKey(mimetype);
			final String path = createUIResourceKey(mimetype);
			UIManager.put(key, new IconResourceLazyValue(path));
		}
		UIManager.put(getUIResourceKey("folder-deldlg"), //$NON-NLS-1$
				new IconResourceLazyValue(createUIResourceKey("folder-deldlg"))); //$NON-NLS-1$
		// resolution icons
		UIManager.put(RESOLUTION_STATE_PREFIX + "online",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX +"online.png")); //$NON-NLS-1$
		UIManager.put(RESOLUTION_STATE_PREFIX + "offline",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX +"offline.png")); //$NON-NLS-1$
		UIManager.put(RESOLUTION_STATE_PREFIX + "partial",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX +"partly_online_offline.png")); //$NON-NLS-1$
		UIManager.put(RESOLUTION_STATE_PREFIX + "nearonline",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX + "nearonline" + ".png")); //$NON-NLS-1$
		UIManager.put(RESOLUTION_STATE_PREFIX + "upconverted",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX + "upconverted" + ".gif")); //$NON-NLS-1$
		UIManager.put(RESOLUTION_STATE_PREFIX + "unknown",
				new IconResourceLazyValue(RESOLUTION_STATE_PATH_PREFIX + "unknown" + ".gif")); //$NON-NLS-1$

		// Media state icons (on/offline)
		UIManager.put(MEDIA_STATE_PREFIX +"online", new IconResourceLazyValue(MEDIA_STATE_PATH_PREFIX +"online.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_PREFIX +"offline", new IconResourceLazyValue(MEDIA_STATE_PATH_PREFIX +"offline.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_PREFIX + "partial",
				new IconResourceLazyValue(MEDIA_STATE_PATH_PREFIX+"partly_online_offline.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_PREFIX + "nearonline",
				new IconResourceLazyValue(MEDIA_STATE_PATH_PREFIX+"nearonline" +".png")); //$NON-NLS-1$

		// small icons for lists
		UIManager.put(MEDIA_STATE_SMALL_PREFIX +"online", new IconResourceLazyValue(MEDIA_STATE_SMALL_PATH_PREFIX +"online.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_SMALL_PREFIX +"offline", new IconResourceLazyValue(MEDIA_STATE_SMALL_PATH_PREFIX +"offline.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_SMALL_PREFIX + "partial",
				new IconResourceLazyValue(MEDIA_STATE_SMALL_PATH_PREFIX+"partly_online_offline.png")); //$NON-NLS-1$
		UIManager.put(MEDIA_STATE_SMALL_PREFIX + "nearonline",
				new IconResourceLazyValue(MEDIA_STATE_SMALL_PATH_PREFIX+"nearonline" +".png")); //$NON-NLS-1$

		// DRM protected state
		UIManager.put(DRM_STATE,new IconResourceLazyValue(DRM_STATE_PATH));
		UIManager.put(DRM_STATE_SMALL,new IconResourceLazyValue(DRM_STATE_SMALL_PATH));

		// playable state
		UIManager.put(PLAYABLE_STATE,new IconResourceLazyValue(PLAYABLE_STATE_PATH));
		UIManager.put(PLAYABLE_STATE_SMALL,new IconResourceLazyValue(PLAYABLE_STATE_SMALL_PATH));

		// reserved state
		UIManager.put(RESERVED_ICON, new IconResourceLazyValue(RESERVED_ICON_RESOURCE));

		// synced project related icons
		UIManager.put(SPECIAL_FOLDER_PREFIX + SYNCEDPROJECT_ROOT_ICON, new IconResourceLazyValue(
		      SYNCEDPROJECT_ROOT_ICON_RESOURCE));
		// The synced project, folder and bin icons use the Tree.…Icon key form that getIcon
		// rebuilds. The root icon instead uses the special folder prefix, so the two forms must
		// stay in step with getIcon.
		UIManager.put(KEYPREFIX+SYNCEDPROJECT_PROJECT_ICON + KEYPOSTFIX, new IconResourceLazyValue(
		      SYNCEDPROJECT_PROJECT_ICON_RESOURCE));
		UIManager.put(KEYPREFIX+SYNCEDPROJECT_FOLDER_ICON + KEYPOSTFIX, new IconResourceLazyValue(
		      SYNCEDPROJECT_FOLDER_ICON_RESOURCE));
		UIManager.put(KEYPREFIX+SYNCEDPROJECT_BIN_ICON + KEYPOSTFIX,
				new IconResourceLazyValue(SYNCEDPROJECT_BIN_ICON_RESOURCE));

		// access control
		for (int i = 0; i < Role.values().length; i++) {
			// Each Role is registered under its toString value, which getEffectiveRoleIcon uses
			// for the lookup.
			UIManager.put(ACCESS_CONTROL_ICON_PREFIX + Role.values()[i], new IconResourceLazyValue("" + ACCESS_CONTROL_ICON_PATH_PREFIX + Role.values()[i] + ".png"));
		}
		showReferencedAssetOverlay = Configuration.getInstance().getBoolean("net.lorrerel.GUI.WorkgroupIconMutator.showReferencedAssetOverlay", false);
	}

	/**
	 * The state is appended using its string form. For example, "partial" looks up
	 * "resolution.state.partial", and a state with no registered icon gives null.
	 */
	public static Icon getResolutionIcon(final Object resolutionState) {
		return UIManager.getIcon(RESOLUTION_STATE_PREFIX + resolutionState);
	}

	public static Icon getMediaStatusIcon(final Object mediaState) {
		return UIManager.getIcon(MEDIA_STATE_PREFIX + mediaState);
	}

	public static Icon getMediaStatusIconSmall(final Object mediaState) {
		return UIManager.getIcon(MEDIA_STATE_SMALL_PREFIX + mediaState);
	}
	/**
	 * Get the DRM indicator if the DRM state is "1"
	 */
	public static Icon getDRMStatusIcon(final Object drmState) {
		// Only the exact string "1" counts as set. A null, Integer 1 or "true" state returns null.
		return "1".equals(drmState) ? UIManager.getIcon(DRM_STATE) : null;
	}
	/**
	 * Get the DRM indicator (small size) if the DRM state is "1"
	 */
	public static Icon getDRMStatusIconSmall(final Object drmState) {
		return "1".equals(drmState) ? UIManager.getIcon(DRM_STATE_SMALL) : null;
	}

	/**
	 * Same rule as the DRM icons: only the exact string "1" returns an icon, and anything else
	 * returns null.
	 */
	public static Icon getPlayableStatusIcon(final Object playableState){
		return "1".equals(playableState) ? UIManager.getIcon(PLAYABLE_STATE) : null;
	}
	public static Icon getPlayableStatusIconSmall(final Object playableState){
		return "1".equals(playableState) ? UIManager.getIcon(PLAYABLE_STATE_SMALL) : null;
	}
	/**
	 * Get the icon for a given role
	 *
	 * @param role      the role
	 * @return          the icon
	 */
	public static Icon getEffectiveRoleIcon(final Role role) {
		// A null role is rejected explicitly. Otherwise the lookup would quietly use the key
		// "accesscontrol.null".
		if (role == null) {
			throw new NullPointerException("role"); //$NON-NLS-1$
		}
		return UIManager.getIcon(ACCESS_CONTROL_ICON_PREFIX +role);
	}


	/**
	 * Note: returns null when no icon is registered for the mimeType
	 */
	public static Icon getIcon(final String mimeType) {
		return UIManager.getIcon(getUIResourceKey(mimeType));
	}

	private static String getUIResourceKey(final String mimetype) {
		return KEYPREFIX + mimetype + KEYPOSTFIX;
	}

	private static String createUIResourceKey(final String mimetype) {
		return PATHPREFIX + mimetype + PATHEXTENSION;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lorrerel.GUI.util.icons.IconMutator#getKeys()
	 */
	public Collection<PropertyKey> getKeys() {
		return KEYS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.lorrerel.GUI.util.icons.IconMutator#getMutatorFlags(net.lorrerel.JXDK.Node,
	 * net.lorrerel.JXDK.PropertyMap, java.util.Map)
	 */
	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags) throws CommandFailedException {
		// Only DbNode instances get the ISRESERVED flag. For other nodes the flag is absent, and
		// getIcon treats an absent flag like false.
		if (node instanceof DbNode) {
			mutatorFlags.put(ISRESERVED, isReserved(node, propertyMap));
			
			final DbNode dbNode = (DbNode) node;
			// isDirectStreamingServerThere is an instance field that is only assigned here. A node
			// that skips this branch keeps the value left by the previous node handled by this
			// mutator, and the field stays null until the first connected link or asset file is
			// seen.
			if(dbNode.isConnected() && (node instanceof LinkNode || node instanceof AbstractAssetFileNode)){
				/*
	             * direct streaming needs the capability and an available direct stream server
	             */
	            isDirectStreamingServerThere = MediaUtils.hasDirectStreamCapability(node) && MediaUtils.determineAvailableDirectStreamServer(dbNode) != null;
			}
		}

      // cant tell if its a referenced asset with properties on emulated assets
		if (node instanceof ReferencedAssetNode || isUnlinkedEmulatedAsset(node, propertyMap)) {
			mutatorFlags.put(ISREFASSET, true);
		} else {
			// This reads node.properties() rather than the supplied propertyMap.
			if (node instanceof LinkNode && node.properties().getBoolean(AvPropertyKeys.REFERENCED_ASSET, false)) {
				mutatorFlags.put(ISREFASSETLINK, true);
			}
		}
		String mimeType = propertyMap.getString(PropertyKey.MIMETYPE_DIRECT, null);
		if (mimeType != null) {
			mutatorFlags.put(MIMETYPE, mimeType);
		}
		String mimeTypeIF = propertyMap.getString(PropertyKey.MIMETYPE_FORWARD, null);
		if (mimeTypeIF != null) {
			mutatorFlags.put(MIMETYPE_INHERIT_FORWARD, mimeTypeIF);
		}
      boolean editWhileCapture = false;
		// The EWC and audio-only variants are only chosen for masterclips. The value chosen
		// replaces the forward mime type written above, so each variant must be listed in
		// MIMETYPES for getIcon to find its icon.
		if(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equals(mimeTypeIF)) {
		   // The unboxing here assumes getInternal returns a non-null Boolean. A null result would
		   // throw NullPointerException.
		   editWhileCapture = EWCInProgressAttribute.getInstance().getInternal(node, propertyMap);
		   final String audioOnly = propertyMap.getString(AvPropertyKeys.AUDIOONLY, null);
         if (editWhileCapture) {
            if (audioOnly != null && audioOnly.equals("yes")) {
               mutatorFlags.put(MIMETYPE_INHERIT_FORWARD, "ewc_audioclip");
            } else {
               mutatorFlags.put(MIMETYPE_INHERIT_FORWARD, "ewc_masterclip");
            }
         } else {
            if (audioOnly != null && audioOnly.equals("yes")) {
               mutatorFlags.put(MIMETYPE_INHERIT_FORWARD, "audioclip");
            }
         }
		}
		final String isPlayableServer = propertyMap.getString(AvPropertyKeys.ISPLAYABLE, null);
	   boolean isPlayable = false;
		if(isPlayableServer != null) {
		   // The server value counts as playable when it is "true" in any letter case or exactly
		   // "1". Any other text, such as "yes", gives false, and the flag is still set to false.
		   isPlayable = Boolean.parseBoolean(isPlayableServer) || isPlayableServer.equals("1");
		   // An EWC masterclip writes ISPLAYABLE_EWC instead of ISPLAYABLE, so getIcon draws at
		   // most one of the two playable overlays.
		   mutatorFlags.put(editWhileCapture ? ISPLAYABLE_EWC : ISPLAYABLE, isPlayable);
		}
      /*
       * When a direct streaming server is available the media may still be playable directly even if the
       * ISPLAYABLE property is false, so the flag is overwritten with isPlayable OR isPlayableDirectly.
       */
		if(isDirectStreamingServerThere != null && isDirectStreamingServerThere){
			final boolean isPlayableDirectly = propertyMap.getBoolean(AvPropertyKeys.ISPLAYABLE_DIRECTLY, false);
			// This overwrites the flag set above. If ISPLAYABLE was missing but the
			// direct-streaming test holds, the result comes from ISPLAYABLE_DIRECTLY alone,
			// because isPlayable is still false. For example, ISPLAYABLE absent and
			// ISPLAYABLE_DIRECTLY true gives a flag of true.
			mutatorFlags.put(editWhileCapture ? ISPLAYABLE_EWC : ISPLAYABLE, isPlayable || isPlayableDirectly);
		}

		// Synced project flags and the automatic folder flags are only computed for version
		// control folders that are not projects. Only the other nodes can get the remote
		// collection or legacy workgroup flags.
		if (node instanceof VersionControlFolderNode && !(node instanceof ProjectNode)) {
			// not a project, but e.g. a bin
			checkSyncedProjectType(node, mutatorFlags, propertyMap);
			setupSpecialFolderFlags(mutatorFlags, propertyMap);
		} else {
			if (node instanceof RemoteWorkgroupCollectionNode) {
				mutatorFlags.put(IS_REMOTE_COLLECTION, Boolean.TRUE);
			} else if (node instanceof LegacyWorkgroupNode) {
            mutatorFlags.put(IS_NON_INTERPLAY_WORKGROUP, Boolean.TRUE);
         }
		}

		return mutatorFlags;
	}

   private static void checkSyncedProjectType(Node node, Map<String, Object> mutatorFlags, PropertyMap propertyMap) {
      // A missing path defaults to "", which can never start with a non-empty root prefix, so such
      // nodes are skipped.
      final String path = propertyMap.getString(PropertyKey.DBPATH_DIRECT, "");
		String syncedprojectroot = null;
		try {
			// A trailing "/" is appended so that only paths inside the root match. For example, a
			// root named "Synced" gives "Synced/", which matches "Synced/Bin1" but not
			// "SyncedOther". If the name comes back null, concatenation produces the text "null/",
			// so the null check below never triggers.
			syncedprojectroot = SyncedProjectUtilities.getNameOfSyncedProjectRoot(JXDKUtilities.getProjectNode(node)) + "/";
		} catch (CommandFailedException e) {
			// no synced projects available, so we have nothing to do here
			return;
		}
		if (syncedprojectroot == null || !path.startsWith(syncedprojectroot)) {
			return;
		}

		// is synced project, set flag accordingly
		if (path.length() == syncedprojectroot.length()) {
         mutatorFlags.put(ISSYNCEDPROJECTROOT, Boolean.TRUE);
		} else {
		   final String syncedProjectType = propertyMap.getString(PropertyKey.SYNCED_PROJECT_TYPE, "");
		   final JXDKConstants.SyncedProjectType type = JXDKConstants.SyncedProjectType.fromString(syncedProjectType);
			if (type == JXDKConstants.SyncedProjectType.PROJECT) {
            mutatorFlags.put(ISSYNCEDPROJECTPROJECT, Boolean.TRUE);
			} else if (type == JXDKConstants.SyncedProjectType.FOLDER){
            mutatorFlags.put(ISSYNCEDPROJECTFOLDER, Boolean.TRUE);
			} else if (type == JXDKConstants.SyncedProjectType.BIN){
            mutatorFlags.put(ISSYNCEDPROJECTBIN, Boolean.TRUE);
			}
		}
	}

	/**
	 * This covers hidden asset files only. An empty or missing NxNLinkTargetedBy value means
	 * nothing links to the file any more, so it is treated as a referenced asset.
	 */
	private boolean isUnlinkedEmulatedAsset(Node node, PropertyMap propertyMap) throws CommandFailedException {
		if (node instanceof AbstractAssetFileNode && ((AbstractAssetFileNode) node).isHidden()) {
			// special file
			final String linkedByReq = propertyMap.getString(LINKTARGETEDBY_DIRECT, "");
			if (linkedByReq.length() > 0) {
				// we're still used by somebody, so we have a asset type override
				return false;
			} else {
				// no longer linked by anything
				return true;
			}
		}
		return false;
	}

	/**
	 * The checks run in priority order: auto archive, then transfer, then transcode, then copy
	 * media. Only the first property present sets a flag, so a folder never carries two of these
	 * flags. getIcon relies on this by checking the flags in the same order.
	 */
	public static void setupSpecialFolderFlags(Map<String, Object> mutatorFlags, PropertyMap propertyMap){
		final String autoArchiveFolder = propertyMap.getString(AUTOARCHIVE_FORWARD, null);
		if (autoArchiveFolder != null) {
			// AUTOARCHIVE stores the property string itself, while the other flags store
			// Boolean.TRUE. getIcon casts each flag to match its type.
			mutatorFlags.put(AUTOARCHIVE, autoArchiveFolder);
		}else {
			final String autoTransferFolder = propertyMap.getString(AUTOTRANSFER_FORWARD, null);
			if (autoTransferFolder != null) {
				mutatorFlags.put(ISAUTOTRANSFER, Boolean.TRUE);
			}else{
				final String autoTranscodeFolder = propertyMap.getString(AUTOTRANSCODE_FORWARD, null);
				if (autoTranscodeFolder != null) {
					mutatorFlags.put(ISAUTOTRANSCODE, Boolean.TRUE);
				} else{
					final String autoCopyMediaFolder = propertyMap.getString(AUTOCOPYMEDIA_FORWARD, null);
					if (autoCopyMediaFolder != null) {
						mutatorFlags.put(ISAUTOCOPYMEDIA, Boolean.TRUE);
					}
				}
			}
		}
	}

	// reads out reservation information and sets the ISRESERVED flag
	private boolean isReserved(Node node, PropertyMap propertyMap) throws CommandFailedException {
		// The cast assumes getInternal returns a Boolean. The false argument is passed on to
		// ReservedAttribute.
		return ReservedAttribute.getInstance().getInternal(node, propertyMap, false);
	}

	/**
	 * Layers are applied in a fixed order, and later steps either draw on top of earlier ones or
	 * replace the icon outright. The special-folder overlay and synced overlays come first. A
	 * known forward mime type then replaces the icon entirely, which drops those earlier layers.
	 * After that come graying, the auto-folder icons, the reserved and playable overlays and the
	 * archive treatment. Last, a remote collection or legacy workgroup replaces everything with a
	 * fixed icon.
	 */
	@SuppressWarnings("unchecked")
	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		// overlay a mimeType overlay above all else
		String mimeType = (String) mutatorFlags.get(MIMETYPE);
		if (mimeType != null) {
			// first match overlays for special mime types (have precedence)
			Icon tmpIcon = UIManager.getIcon(SPECIAL_FOLDER_PREFIX + mimeType);
			if (tmpIcon != null) {
				// Special folder overlays registered under SPECIAL_FOLDER_PREFIX plus the mime
				// type take precedence, so the saved search check only runs when no such overlay
				// exists.
				icon = overlay(icon, tmpIcon);
				// no mimetype else other folder types will be drawn afterwards
			} else {
				if (SearchUtilities.isSavedSearchMimeType(mimeType)) {
					icon = overlay(icon, UIManager.getIcon(SAVED_SEARCH_OVERLAY));
				}
			}
		}

		// Now overlay synced project stuff
		Boolean synced = (Boolean) mutatorFlags.get(ISSYNCEDPROJECTROOT);
		if (synced != null && synced.booleanValue()) {
			icon = new OverlayIcon(icon, UIManager.getIcon(SPECIAL_FOLDER_PREFIX + SYNCEDPROJECT_ROOT_ICON));
		}
		synced = (Boolean) mutatorFlags.get(ISSYNCEDPROJECTPROJECT);
		if (synced != null && synced.booleanValue()) {
			icon = new OverlayIcon(icon, UIManager.getIcon(KEYPREFIX+SYNCEDPROJECT_PROJECT_ICON + KEYPOSTFIX));
		}
		synced = (Boolean) mutatorFlags.get(ISSYNCEDPROJECTFOLDER);
		if (synced != null && synced.booleanValue()) {
			icon = new OverlayIcon(icon, UIManager.getIcon(KEYPREFIX+SYNCEDPROJECT_FOLDER_ICON + KEYPOSTFIX));
		}
		synced = (Boolean) mutatorFlags.get(ISSYNCEDPROJECTBIN);
		if (synced != null && synced.booleanValue()) {
			icon = new OverlayIcon(icon, UIManager.getIcon(KEYPREFIX+SYNCEDPROJECT_BIN_ICON + KEYPOSTFIX));
		}
		String mimeTypeIF = (String) mutatorFlags.get(MIMETYPE_INHERIT_FORWARD);
		// Membership in MIMETYPESSET limits replacement to mime types whose icons were registered
		// in the static block. Any other value leaves the icon unchanged.
		if (mimeTypeIF != null && MIMETYPESSET.contains(mimeTypeIF)) {
			Icon tmpIcon = UIManager.getIcon(getUIResourceKey(mimeTypeIF));
			if (tmpIcon != null) {
				icon = tmpIcon;
			}
		}
		final Boolean isRefAsset = (Boolean) mutatorFlags.get(ISREFASSET);
		final Boolean isRefAssetLink = (Boolean) mutatorFlags.get(ISREFASSETLINK);
		if ((isRefAsset != null && isRefAsset.booleanValue()) || (isRefAssetLink != null && isRefAssetLink.booleanValue())) {
			// Graying happens after the mime type icon has been chosen, so the grayed result
			// includes that icon.
			icon = new GrayedImageIcon(icon, 70.0f);
		}

		String isAutoArchive = (String) mutatorFlags.get(AUTOARCHIVE);
		if (isAutoArchive != null) {
			final Icon tmpIcon = UIManager.getIcon(AUTOARCHIVE_ICON);
			if (tmpIcon != null) {
				// The auto archive icon replaces the current icon rather than overlaying it. The
				// transfer, transcode and copy media branches overlay instead.
				icon = tmpIcon;
			}
		}else{
			final Boolean isAutoTransfer = (Boolean) mutatorFlags.get(ISAUTOTRANSFER);
			// This only checks that the flag is present, not its value, which is fine because
			// setupSpecialFolderFlags only ever stores TRUE.
			if (isAutoTransfer != null) {
				icon = overlay(icon, UIManager.getIcon(TRANSFER_OVERLAY));
			}else{
				final Boolean isAutoTranscode = (Boolean) mutatorFlags.get(ISAUTOTRANSCODE);
				if (isAutoTranscode != null) {
					icon = overlay(icon, UIManager.getIcon(TRANSCODE_OVERLAY));
				}else{
					final Boolean isAutoCopyMedia = (Boolean) mutatorFlags.get(ISAUTOCOPYMEDIA);
					if (isAutoCopyMedia != null) {
						icon = overlay(icon, UIManager.getIcon(AUTOCOPYMEDIA_OVERLAY));
					}
				}
			}
		}

		// On top of that draw reserved icon
		Boolean isReserved = (Boolean) mutatorFlags.get(ISRESERVED);
		if (isReserved != null && isReserved.booleanValue()) {
			icon = new OverlayIcon(icon, UIManager.getIcon("Tree.reservedIconOverlay")); //$NON-NLS-1$
		}
		
		// On top of that draw playable icon
		Boolean isPlayable = (Boolean) mutatorFlags.get(ISPLAYABLE);
		if (isPlayable != null && isPlayable.booleanValue()) {
			
			icon = new OverlayIcon(icon, UIManager.getIcon("Tree.isPlayableOverlayIcon")); //$NON-NLS-1$
		}
		Boolean isPlayableDEwc = (Boolean) mutatorFlags.get(ISPLAYABLE_EWC);
		if (isPlayableDEwc != null && isPlayableDEwc) {
         icon = new OverlayIcon(icon, UIManager.getIcon("Tree.isPlayableEwcOverlayIcon")); //$NON-NLS-1$

		}
		if(WorkgroupBaseIconMutator.isArchiveFlagSet(mutatorFlags)){
			icon = WorkgroupBaseIconMutator.getArchivedIcon(icon);
		}

		Boolean isRemoteCollecton = (Boolean) mutatorFlags.get(IS_REMOTE_COLLECTION);
		if (isRemoteCollecton != null && isRemoteCollecton) {
			// These final replacements discard every earlier layer, and if the key is not
			// registered in UIManager the method returns null.
			icon = UIManager.getIcon(REMOTE_COLLECTION_ICON);
		}
		Boolean isNonInterplayWorkgroup = (Boolean) mutatorFlags.get(IS_NON_INTERPLAY_WORKGROUP);
		if (isNonInterplayWorkgroup != null && isNonInterplayWorkgroup) {
			icon = UIManager.getIcon(NON_INTERPLAY_WORKGROUP_ICON);
		}

		return icon;
	}

	// folder icons with the special folder overlays
	public static Icon getAutoTranscodeIcon(final int size) {
		RenderedImage folderIcon = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, size);
		// At size 48 the platform folder image is scaled to 48 by 48 when its width differs, so
		// the 48 pixel result has a consistent size. Any size other than 16 uses the large
		// overlay.
		if (size == 48) {
			// scale up the folder icon (some icon data could return 32 by 32)
			if (folderIcon.getWidth() != 48) {
				folderIcon = ImageUtilities.getScaledRenderedImage(folderIcon, 48, 48);
			}
		}
		final Icon icon = RendererUtilities.createRenderedImageIcon(folderIcon);
		if (size == 16) {
			return overlay(icon, UIManager.getIcon(TRANSCODE_OVERLAY));
		} else {
			return overlay(icon, UIManager.getIcon(TRANSCODE_OVERLAY_LARGE));
		}
	}

	public static Icon getAutoTransferIcon(final int size) {
		RenderedImage folderIcon = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, size);
		// Same sizing rule as getAutoTranscodeIcon. Only a size of exactly 16 gets the small
		// overlay.
		if (size == 48) {
			// scale up the folder icon (some icon data could return 32 by 32)
			if (folderIcon.getWidth() != 48) {
				folderIcon = ImageUtilities.getScaledRenderedImage(folderIcon, 48, 48);
			}
		}
		final Icon icon = RendererUtilities.createRenderedImageIcon(folderIcon);
		if (size == 16) {
			return overlay(icon, UIManager.getIcon(TRANSFER_OVERLAY));
		} else {
			return overlay(icon, UIManager.getIcon(TRANSFER_OVERLAY_LARGE));
		}
	}

	public static Icon getAutoCopyMediaIcon(final int size) {
		RenderedImage folderIcon = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, size);
		// Same sizing rule as getAutoTranscodeIcon. The copy media keys resolve to the same
		// UIManager entries as the transfer overlays, so both show the same image.
		if (size == 48) {
			// scale up the folder icon (some icon data could return 32 by 32)
			if (folderIcon.getWidth() != 48) {
				folderIcon = ImageUtilities.getScaledRenderedImage(folderIcon, 48, 48);
			}
		}
		final Icon icon = RendererUtilities.createRenderedImageIcon(folderIcon);
		if (size == 16) {
			return overlay(icon, UIManager.getIcon(AUTOCOPYMEDIA_OVERLAY));
		} else {
			return overlay(icon, UIManager.getIcon(AUTOCOPYMEDIA_OVERLAY_LARGE));
		}
	}

	/**
	 * overlayIcon must not be null, because its size is read first. For example, a 16 by 16
	 * overlay on a 48 by 48 folder is centered in a 48 by 48 icon and then drawn over the folder
	 * with SrcOver.
	 */
	private static Icon overlay(final Icon folderIcon, Icon overlayIcon) {
		// center overlay if off size
		if ((overlayIcon.getIconHeight() != folderIcon.getIconHeight())
				|| (overlayIcon.getIconWidth() != folderIcon.getIconWidth())) {
			overlayIcon = RendererUtilities.createCenteredIcon(overlayIcon, folderIcon.getIconWidth(),
					folderIcon.getIconHeight());
		}
		return new CompositeIcon(overlayIcon, folderIcon, AlphaComposite.SrcOver);
	}
}
