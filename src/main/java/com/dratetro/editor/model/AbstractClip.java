package com.dratetro.editor.model;

import com.dratetro.editor.model.cache.Caches;
import com.dratetro.editor.model.executor.AnnotationExecutors;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;

/**
 * Base implementation of a Clip.
 */
abstract class AbstractClip implements Clip, MutableMediaHandle {

    /**
     * A single shared instance is returned whenever no frames can be served.
     */
    private static final NoVideoGrabFrameService NO_VIDEO_GRAB_FRAME_SERVICE = new NoVideoGrabFrameService();

    private final AnnotationAccessor annotationAccessor;

    private final DRMAccessor drmAccessor;

    private final ClipProperties properties = new DefaultProperties();

    /*
     * duration and the proxy fields are not final, they may be updated
     * later via setProxyLength
     */
    private long duration;
    private final long offset;
    /**
     * The proxy fields and duration can change after construction through setProxyLength, so reads
     * from other threads may see stale values.
     */
    private long proxyDuration;
    private long proxyOffset;
    private final VideoInfo videoInfo;
    private final ClipCompatibility compatibility;
    
    private final HeadFrameAccessor headFrame;
    
    private AtomicReference<MediaHandle> mediaSource;
    
    /**
     * Creates a new instance whose proxy offset and duration equal
     * offset and duration
     * 
     * @param duration
     *            media length in frames
     * @param videoInfo
     *            {@link VideoInfo} containing information concerning the media
     *            frames
     */
    AbstractClip(long offset, long duration, VideoInfo videoInfo, ClipCompatibility compatibility, AnnotationPermission permission) {
        // The proxy range mirrors the media range; for example offset 10 and duration 100 give
        // proxy offset 10 and proxy duration 100.
        this(offset, duration, offset, duration, videoInfo, compatibility, permission);
    }
    
    AbstractClip(long offset, long duration, long proxyOffset, long proxyDuration,
                 VideoInfo videoInfo, ClipCompatibility compatibility, AnnotationPermission permission) {
        
        // The duration, offset and proxy duration must be non-negative. proxyOffset is not checked
        // here.
        if (duration < 0) {
            throw new IllegalArgumentException("duration < 0 " + duration);
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset< 0 " + offset);
        }
        if (proxyDuration < 0) {
            throw new IllegalArgumentException("proxyduration < 0 " + proxyDuration);
        }
        if(videoInfo == null) {
            throw new NullPointerException("videoInfo");
        }
        if (compatibility == null) {
            throw new NullPointerException("compatibility");
        }
        if (permission == null) {
            throw new NullPointerException("permission");
        }
        this.duration = duration;
        this.offset = offset;
        this.proxyDuration = proxyDuration;
        this.proxyOffset = proxyOffset;
        this.videoInfo = videoInfo;
        this.annotationAccessor = new DefaultAnnotationAccessor(this, permission);
        this.drmAccessor = new DefaultDRMAccessor(this);
        this.compatibility = compatibility;
        // The media handle starts offline until setMediaHandle is called.
        this.mediaSource = new AtomicReference<MediaHandle>(MediaHandle
                .createOffline());
        this.headFrame = ClipHeadFrameAccessor.create(this);
        
    }
    
    public HeadFrameAccessor headFrame() {
        return headFrame;
    }

    /**
     * A new service is built on each call, from the parent master clip. It is wrapped in the disk
     * cache when that is enabled, and it falls back to the no-video service when the frame service
     * is disabled or there are no video tracks.
     */
    private GrabFrameService  createGrabFrameService() {
        if(!MediaSystem.isFrameServiceEnabled()) {
            return NO_VIDEO_GRAB_FRAME_SERVICE;
        }
        if (properties().getTracks().hasVideo()) {
            GrabFrameService service;
            
            service = DefaultGrabFrameService.valueOf(MediaFunctions.getParentMasterClip(this));
            
            if(MediaSystem.isDiskCacheEnabled()) {
                service = Caches.diskCacheWrapper(this, service);
            }
            return service;
            
        }
        return NO_VIDEO_GRAB_FRAME_SERVICE;
    }
    
    public GrabFrameService frameService() {
        return createGrabFrameService(); 
    }
    
    public final ClipCompatibility getCompatibility() {
        return this.compatibility;
    }

    public ClipProperties properties() {
        return properties;
    }
    
    
    public final SubClip createSubClip(long offset, long duration) {
        return accept(new CreateSubClipVisitor(offset, duration, AnnotationPermissions.allowAll()));
    }
    
    public final SubClip createSubClip(long offset, long duration, 
            AnnotationPermission permission) {
        return accept(new CreateSubClipVisitor(offset, duration, permission));
    }
    
    public final AnnotationAccessor annotations() {
        return annotationAccessor;
    }
    
    public final DRMAccessor drms() {
        return drmAccessor;
    }

    /** Sets the handle to the corresponding media object
     * @param mediaSource
     */
    public void setMediaHandle(MediaHandle mediaSource) {
        this.mediaSource.set(mediaSource);
    }
   
    /** Returns the handle to the corresponding media object
     */
    public MediaHandle getMediaHandle() {
        assert mediaSource.get() != null;
        return mediaSource.get();

    }
   
   
    /**
     * Returns the length in frames.
     * 
     * @return length in frames
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * Returns the offset of the media object start in frames (in case of subclip)
     * 
     * @return offset in frames
     */    
    public final long getOffset() {
        return offset;
    }

    public long getProxyOffset() {
        return proxyOffset;
    }
    
    public long getProxyDuration() {
        return proxyDuration;
    }

    /**
     * Neither value is range-checked here. Raising the proxy can only grow the duration: with
     * duration 100 and proxy duration 150, the duration becomes 150. A smaller proxy leaves the
     * duration unchanged.
     */
    public void setProxyLength(long offsetFrames, long durationFrames) {
        this.proxyOffset = offsetFrames;
        this.proxyDuration = durationFrames;
        
        // duration never falls below the proxy duration
        if(proxyDuration > duration) {
            duration = proxyDuration;
        }
        
    }


    /**
     * Returns the video information of this clip
     * 
     * @return {@link VideoInfo}
     */
    public final VideoInfo getVideoInfo() {
        return videoInfo;
    }
    
    /**
     * Creates a new instance from the given parameter.
     * 
     * @param param
     *            the creation parameter
     * @return new {@link AbstractClip}
     */
    public abstract AbstractClip newInstance(NewInstanceParam param);
 
    /**
     * 
     * Visitor that creates a new subclip of a clip
     * 
     */
    class CreateSubClipVisitor extends DefaultMediaVisitor<SubClip> {
        
        private final long offset;
        private final long duration;
        private final AnnotationPermission permission;
    
        public CreateSubClipVisitor(long offset, long duration, AnnotationPermission permission) {
            if (permission == null) {
                throw new NullPointerException("permission");
            }
            this.offset = offset;
            this.duration = duration;
            this.permission = permission;
        }
        
        @Override
        public SubClip visitMedia(Media media) {
            // Only master clips and subclips can be split into subclips.
            throw new AssertionError();
        }

        /**
         * Creates a new subclip
         * 
         * @param media
         *            the MasterClip from which the SubClip will be derived
         * @return SubClip instance with the specified parent, offset and
         *         duration
         */
        @Override
        public SubClip visitMasterClip(MasterClip media) {
    
            // The new subclip inherits this clip's video info and compatibility, not those of the
            // visited media.
            SubClip newClip = MediaFactory.createMemorySubClip(media, offset,
                    duration, videoInfo, getCompatibility(), permission);
            initSnapShot(media, newClip, offset, duration);
            MediaFunctions.copyProperties(media, newClip);
            return newClip;
    
        }
    
        /**
         * Creates a new subclip of a subclip
         * 
         * @param media
         *            the SubClip from which this subclip will be derived
         * @return SubClip instance with the parent of the given subclip
         */
        @Override
        public SubClip visitSubClip(SubClip media) {
    
            // A subclip of a subclip is attached to the original parent, and it reuses the
            // source's media handle restricted to local use only.
            SubClip newClip = MediaFactory.createMemorySubClip(media.getParent(), offset,
                    duration, videoInfo, getCompatibility(), permission);
    
            MediaHandle handle = media.getMediaHandle();
            MediaFunctions.setMediaHandle(newClip, MediaHandle.asLocalOnly(handle));
            initSnapShot(media, newClip, offset, duration);
            MediaFunctions.copyProperties(media, newClip);
    
            return newClip;
    
        }
    
        private void initSnapShot(Clip clip, Clip newClip,long childOffset, long childDuration) {
            
            // The annotations are copied as a snapshot that covers only the child range, so later
            // edits do not reach back to the source.
            Collection<AnnotationInfo> annotationList = MediaFunctions.createAnnotationsSnapshot(clip,childOffset , childDuration);
            newClip.annotations().write(AnnotationExecutors.init(annotationList));
            
        }

    }

    /**
     * Compatibility is judged from this clip's side, so the result may depend on argument order.
     */
    public final boolean isCompatible(Clip clip) {
        ClipCompatibility thisCompatibility = getCompatibility();
        ClipCompatibility compatibility = clip.getCompatibility();
        return thisCompatibility.compatible(compatibility).isCompatible();
        
    }

    private static class NoVideoGrabFrameService implements GrabFrameService {
        public FrameInfo grabFrame(long frameNumber, FrameType type)
                throws FrameServiceException, InterruptedException {
            // Null here means no frame is available.
            return null;
        }

        public GrabFrameService direct() {
            return this;
        }

        public void close() {
            
        }

        public boolean isClosed() {
            // Never closes, so the shared instance stays usable.
            return false;
        }
    }

}
