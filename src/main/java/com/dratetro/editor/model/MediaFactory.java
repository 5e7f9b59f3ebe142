/*
 * Builds the editor's media model objects: preview-node media, shotlists, master clips, sub-clips
 * and clip compatibility settings. Most builders come as chains of overloads in which the shorter
 * form fills in defaults and delegates to the longest form. The defaults are a zero time-code
 * offset, compatibility derived from the video's frame rate, and an allow-all annotation
 * permission. The "Db" variants require a MediaHandle and attach it after construction, while the
 * "Memory" variants attach none. One shared NullMedia serves as the placeholder media.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Instant;
import net.lorrerel.wghelpers.timecode.TimeUnit;

/**
 * Utility class for getting instances of different medias.
 * 
 */
public final class MediaFactory {
    /**
     * Every createNullMedia call returns this instance, so callers can test for it by identity.
     */
    private static final Media NULL_MEDIA = new NullMedia();

    private MediaFactory() {
        // Throwing here keeps the class uninstantiable, even if the private constructor is reached
        // through reflection.
        throw new AssertionError();
    }

    public static PreviewNodeMedia createPreviewNodeMedia(DbNode node) {
        // The node handle's string form becomes the id, passed together with the current time and
        // zero.
        final String id = node.getHandle().toString();

        return new DefaultPreviewNodeMedia(MediaHandle.createDefault(
                node,
                null,
                id,
                Instant.now(),
                0L));
    }

    public static Shotlist createMemoryShotlist() {
        // Delegates with an empty list; the next overload then adds a zero time-code offset.
        return createMemoryShotlist(Collections.<Clip> emptyList());
    }

    static Shotlist createMemoryShotlist(List<? extends Clip> clips) {
        return createMemoryShotlist(clips, TimeUnit.valueOf(0L));
    }

    static Shotlist createMemoryShotlist(List<? extends Clip> clips, TimeUnit timeCodeOffset) {
        // The wildcard list is cast so that it matches the List<Clip> parameter of
        // DefaultShotlist's constructor.
        return new DefaultShotlist((List<Clip>) clips, timeCodeOffset);
    }

    static Shotlist createDbShotlist(MediaHandle handle, List<Clip> clips) {
        return createDbShotlist(handle, clips, TimeUnit.valueOf(0L));
    }

    static Shotlist createDbShotlist(MediaHandle handle, List<Clip> clips, TimeUnit timeCodeOffset) {
        if (handle == null) {
            // The message says "source" even though the parameter is named handle.
            throw new NullPointerException("source");
        }

        DefaultShotlist shotlist = new DefaultShotlist(clips, timeCodeOffset);

        // The handle is attached through a setter after construction rather than passed to the
        // constructor.
        shotlist.setMediaHandle(handle);

        return shotlist;
    }

    static MasterClip createDbMasterClip(MediaHandle source, long duration, VideoInfo videoInfo, long timeCodeOffset, AnnotationPermission permission) {
        // Compatibility comes from the frame rate alone; see createDefaultCompatible.
        ClipCompatibility compatibility = createDefaultCompatible(videoInfo);

        return createDbMasterClip(source, duration, videoInfo, timeCodeOffset, compatibility, permission);
    }

    static MasterClip createDbMasterClip(MediaHandle handle, long duration, VideoInfo videoInfo, long timeCodeOffset, ClipCompatibility compatibility, AnnotationPermission permission) {
        // The time-code offset is reused as the proxy offset and the duration as the proxy
        // duration. For example, duration 1000 with offset 50 gives proxy offset 50 and proxy
        // duration 1000.
        return createDbMasterClip(handle, duration, videoInfo, timeCodeOffset, compatibility, permission, timeCodeOffset, duration);
    }

    static MasterClip createDbMasterClip(MediaHandle handle, long duration, VideoInfo videoInfo, long timeCodeOffset, ClipCompatibility compatibility, AnnotationPermission permission, long proxyOffset, long proxyDuration) {
        if (handle == null) {
            throw new NullPointerException("source");
        }
        DefaultMasterClip clip = new DefaultMasterClip(duration, videoInfo, timeCodeOffset, compatibility, permission,
                proxyOffset, proxyDuration);

        clip.setMediaHandle(handle);

        return clip;
    }

    static MasterClip createMemoryMasterClip(long duration, VideoInfo videoInfo, long timeCodeOffset) {
        // With no permission given, the clip allows all annotations.
        return createMemoryMasterClip(duration, videoInfo, timeCodeOffset, AnnotationPermissions.allowAll());
    }

    static MasterClip createMemoryMasterClip(long duration, VideoInfo videoInfo, long timeCodeOffset, AnnotationPermission permission) {
        ClipCompatibility compatibility = createDefaultCompatible(videoInfo);

        return createMemoryMasterClip(duration, videoInfo, timeCodeOffset, compatibility, permission);
    }

    static MasterClip createMemoryMasterClip(long duration, VideoInfo videoInfo, long timeCodeOffset, ClipCompatibility compatibility, AnnotationPermission permission) {
        // No null check and no handle are applied, unlike the Db path.
        return new DefaultMasterClip(duration, videoInfo, timeCodeOffset, compatibility, permission);
    }

    static SubClip createDbSubClip(MediaHandle source, MasterClip parent, long offset, long duration, VideoInfo videoInfo, AnnotationPermission permission) {
        ClipCompatibility compatibility = createDefaultCompatible(videoInfo);

        return createDbSubClip(source, parent, offset, duration, videoInfo, compatibility, permission);
    }

    static SubClip createDbSubClip(MediaHandle source, MasterClip parent, long offset, long duration, VideoInfo videoInfo, ClipCompatibility compatibility,
            AnnotationPermission permission) {
        // The message reads "mediaSource " (with a trailing space) for a null source.
        if (source == null) {
            throw new NullPointerException("mediaSource ");
        }

        DefaultSubClip clip = new DefaultSubClip(parent, offset, duration, videoInfo, compatibility, permission);

        clip.setMediaHandle(source);

        return clip;
    }

    static SubClip createMemorySubClip(MasterClip parent, long offset, long duration, VideoInfo videoInfo) {
        ClipCompatibility compatibility = createDefaultCompatible(videoInfo);

        // The short in-memory form defaults to allow-all permission, whereas the Db sub-clip forms
        // always require an explicit permission.
        return createMemorySubClip(parent, offset, duration, videoInfo, compatibility, AnnotationPermissions.allowAll());
    }

    static SubClip createMemorySubClip(MasterClip parent, long offset, long duration, VideoInfo videoInfo, ClipCompatibility compatibility, AnnotationPermission permission) {
        return new DefaultSubClip(parent, offset, duration, videoInfo, compatibility, permission);
    }

    static ClipCompatibility createDefaultCompatible(VideoInfo videoInfo) {
        // Only the frame rate is used; the drop-frame flag is ignored here. A null videoInfo
        // throws NullPointerException.
        return new DefaultClipCompatibility(videoInfo.getFrameRate());
    }

    static ClipCompatibility createDbCompatible(DbNode node, VideoInfo videoInfo) throws CommandFailedException {
        // The project is looked up from the node, and any CommandFailedException from that lookup
        // propagates to the caller.
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        ProjectGUID guid = project.getGUID();

        // Unlike the default compatibility, this one also carries the drop-frame flag and the
        // project's GUID.
        return new DbClipCompatibility(videoInfo.getFrameRate(), videoInfo.isDropFrame(), guid);
    }

    public static Media createNullMedia() {
        return NULL_MEDIA;
    }

    /**
     * Thin media wrapper that holds only its handle.
     */
    private static class DefaultPreviewNodeMedia implements PreviewNodeMedia {
        private final MediaHandle source;

        public DefaultPreviewNodeMedia(MediaHandle source) {
            this.source = source;
        }

        @Override
        public MediaHandle getMediaHandle() {
            return source;
        }

        @Override
        public <V> V accept(MediaVisitor<V> visitor) {
            // Routes to the visitor's preview-node method so visitors can tell this media apart
            // from other kinds.
            return visitor.visitPreviewNodeMedia(this);
        }

        @Override
        public PreviewNodeMedia newInstance() {
            // Returns a new wrapper around the same handle object.
            return new DefaultPreviewNodeMedia(source);
        }
    }

    static class NullMedia implements Media {

        /**
         * Because the factory keeps a single NullMedia, this offline handle is in effect shared by
         * every caller.
         */
        MediaHandle handle = MediaHandle.createOffline();

        @Override
        public MediaHandle getMediaHandle() {
            return handle;
        }

        @Override
        public Media newInstance() {
            // Returns itself, so a copy of the placeholder remains identical to it.
            return this;
        }

        @Override
        public <V> V accept(MediaVisitor<V> visitor) {
            // Visitors see the placeholder through the generic visitMedia method rather than a
            // dedicated one.
            return visitor.visitMedia(this);
        }
    }
}
