package net.lorrerel.JXDK;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.common.Instant;
import net.lorrerel.common.MapBuilder;

/**
 * <p>Base class for all media type nodes.
 * All the properties that belong to all media nodes are defined here. It the same time this class defines
 * constants for standard property keys applicable to all media nodes, so when you define a new media node type
 * make sure you it provides correct implementation of corresponding property retrieval methods.</p>
 *
 * <p>Note that for an instance of this class <code>properties()</code>
 * always returns the same instance.</p>
 */
public abstract class MediaNode extends VirtualNode {

    /**
     * Built on the first call to properties() and kept afterwards; later changes to the getters
     * are not reflected.
     */
    private NodeProperties properties;

    protected static final PropertyKey FILEMOB_DISPLAY_NAME = PropertyKey.get("NXN_Display_Name", 0);
    protected static final PropertyKey FILEMOB_AFFINITY_ID = PropertyKey.get("affinityID", 0);
    protected static final PropertyKey FILEMOB_TYPE = PropertyKey.MIMETYPE_DIRECT;
    protected static final PropertyKey FILEMOB_CREATOR_NAME = PropertyKey.CREATEDBY_DIRECT;
    protected static final PropertyKey FILEMOB_FILE_PATH = PropertyKey.get("locator", 0);
    protected static final PropertyKey FILEMOB_FILE_SIZE = PropertyKey.get("size", 0);
    protected static final PropertyKey FILEMOB_TRACK = PropertyKey.get("track type", 0);
    protected static final PropertyKey FILEMOB_FORMAT = PropertyKey.get("format", 0);
    protected static final PropertyKey FILEMOB_IS_OFFLINE = PropertyKey.get("EssenceIsOffline", 0);

    /**
     * Subordinate DisplayName.
     */
    public static final PropertyKey DISPLAY_NAME = PropertyKey.DISPLAY_NAME_FORWARD;
    /**
     * Subordinate Type.
     */
    public static final PropertyKey TYPE = PropertyKey.MIMETYPE_FORWARD;
    /**
     * Subordinate CreationTime.
     */
    public static final PropertyKey CREATION_TIME = PropertyKey.get("com.dratetro.workgroup.Property.System.CreationDate", 16);
    /**
     * Subordinate CreatorName.
     */
    public static final PropertyKey CREATOR_NAME = PropertyKey.get("Created By", 16);

    /**
     * Subordinate ServerName.
     */
    public static final PropertyKey SERVER_NAME = PropertyKey.get("com.dratetro.workgroup.SharedStorageServerName",  0);
    /**
     * Subordinate ShareName.
     */
    public static final PropertyKey SHARE_NAME = PropertyKey.get("com.dratetro.workgroup.Property.System.workspace", 16);
    /**
     * Subordinate FilePath.
     */
    public static final PropertyKey FILE_PATH = PropertyKey.get("com.dratetro.workgroup.Property.System.UNCPath", 16);
    /**
     * Subordinate FileSize. Expected Class of objects: java.lang.Long.
     */
    public static final PropertyKey FILE_SIZE = PropertyKey.get("medianode.filesize", 0);
    /**
     * Subordinate Track.
     */
    public static final PropertyKey TRACK = PropertyKey.get("com.dratetro.workgroup.Property.System.Tracks", 16);
    /**
     * Subordinate VideoFormat.
     */
    public static final PropertyKey FORMAT = PropertyKey.get("medianode.format", 0);
    /**
     * Subordinate IsOnline.
     */
    public static final PropertyKey IS_ONLINE = PropertyKey.get("medianode.isonline", 0);

    protected MediaNode(final ProjectNode project) {
        super(project);
    }

    /**
     * The first call reads every abstract getter once. Null values are skipped, and entries from
     * getProperties() are put last, so they win over the standard keys. Two threads calling at the
     * same moment may each build an instance.
     */
    public final NodeProperties properties() {
        if (properties != null) {
            return properties;
        }

        Map<PropertyKey, Object> map = new MapBuilder().
                putNullSafe(FILEMOB_DISPLAY_NAME, getDisplayName()).
                putNullSafe(FILEMOB_AFFINITY_ID, getAffinityId()).
                putNullSafe(FILEMOB_TYPE, getMediaType()).
                putNullSafe(FILEMOB_CREATOR_NAME, getCreatorName()).
                putNullSafe(FILEMOB_FILE_PATH, getFilePath()).
                putNullSafe(FILEMOB_FILE_SIZE, getFileSize()).
                putNullSafe(FILEMOB_TRACK, getTrack()).
                putNullSafe(FILEMOB_FORMAT, getFormat()).
                putNullSafe(FILEMOB_IS_OFFLINE, isOnline() ? "0" : "1"). //we need here opposite value
                putNullSafe(DISPLAY_NAME, getDisplayName()).
                putNullSafe(TYPE, getMediaType()).
                putNullSafe(CREATION_TIME, getCreationTime()).
                putNullSafe(CREATOR_NAME, getCreatorName()).
                putNullSafe(SERVER_NAME, getServerName()).
                putNullSafe(SHARE_NAME, getShareName()).
                putNullSafe(FILE_PATH, getFilePath()).
                putNullSafe(FILE_SIZE, getFileSize()).
                putNullSafe(TRACK, getTrack()).
                putNullSafe(FORMAT, getFormat()).
                putNullSafe(IS_ONLINE, isOnline()).
                putAllNullSafe(getProperties()).
                create();

        // The built map is copied into a HashMap before it is wrapped.
        properties = JXDKUtilities.properties(new HashMap<PropertyKey, Object>(map));
        return properties;
    }

    public ProjectNode getProject() {
        return (ProjectNode) getParent();
    }

    public abstract String getDisplayName();

    public abstract String getAffinityId();

    public abstract String getMediaType();

    public abstract Instant getCreationTime();

    public abstract String getCreatorName();

    public abstract String getServerName();

    public abstract String getShareName();

    public abstract String getFilePath();

    public abstract long getFileSize();

    public abstract String getTrack();

    public abstract String getFormat();

    public abstract boolean isOnline();

    public abstract Map<PropertyKey, Object> getProperties();

    public abstract boolean isDeletable();
}
