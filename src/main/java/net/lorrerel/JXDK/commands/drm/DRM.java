package net.lorrerel.JXDK.commands.drm;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * A restriction (digital rights marker) on a span of frames of a clip: it starts at a frame, lasts
 * a number of frames, and carries a color, a comment, the user who set it, its modification time
 * and a deleted flag (deleted restrictions are kept on the server).
 */
public class DRM
{
    /**
     * Builds DRMs; defaults are an undefined color, an empty comment, not deleted, and the current
     * time as modification time.
     */
    static public class Builder
    {
        private UMID uid;
        private long frameNumber;
        private long duration;
        private String userName;
        private AnnotationColor color = AnnotationColor.UNDEFINED;
        private String comment = "";
        private boolean deleted = false;
        /**
         * The default time is taken when the builder is made, not when create is called.
         */
        private Instant modificationTime = Instant.now();

        /**
         * Copies all fields of the given DRM.
         */
        public Builder(DRM drm)
        {
            // The uid is copied as well, so create yields a DRM with the same identity. The old
            // modification time is copied too and has to be set again when the DRM is changed.
            this(drm.getUid(), drm.getFrameNumber(), drm.getDuration(), drm.getUserName());
            color(drm.getColor());
            comment(drm.getComment());
            deleted(drm.isDeleted());
            modificationTime(drm.getModificationTime());
        }

        /**
         * @param uid the identity of the DRM; null makes create generate a fresh one
         */
        public Builder(UMID uid, long frameNumber, long duration, String userName)
        {
            // Nothing is checked here; the setters don't check either, so bad values only fail in
            // create.
            this.uid = uid;
            this.frameNumber = frameNumber;
            this.duration = duration;
            this.userName = userName;
        }

        public Builder userName(String userName)
        {
            this.userName = userName;
            return this;
        }

        public Builder color(AnnotationColor color)
        {
            this.color = color;
            return this;
        }

        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }

        public Builder deleted(boolean deleted)
        {
            this.deleted = deleted;
            return this;
        }

        public Builder modificationTime(Instant modificationTime)
        {
            this.modificationTime = modificationTime;
            return this;
        }

        public DRM create()
        {
            // Each create on a builder without uid draws a new UMID, so two calls give two DRMs
            // with different identities. Since the constructor is private, every DRM comes through
            // here and its uid is never null.
            return new DRM(uid != null ? uid : JXDKUtilities.randomUMID(), frameNumber, duration, userName, color,
                    comment, deleted, modificationTime);
        }
    }

    private final UMID uid;
    private final long frameNumber;
    private final long duration;
    private final String userName;
    private final AnnotationColor color;
    private final String comment;
    private final boolean deleted;
    private final Instant modificationTime;

    private DRM(UMID uid, long frameNumber, long duration, String userName, AnnotationColor color,
            String comment, boolean deleted, Instant modificationTime)
    {
        // A duration of 0 is allowed; only negative frame numbers and durations are rejected.
        if (frameNumber < 0)
            throw new IllegalArgumentException("frameNumber < 0");
        if (duration < 0)
            throw new IllegalArgumentException("duration < 0");
        // userName, color, comment and modification time must all be non-null; only uid may be
        // null, and create has already replaced it.
        if (userName == null)
            throw new NullPointerException("userName");
        if (color == null)
            throw new NullPointerException("color");
        if (comment == null)
            throw new NullPointerException("comment");
        if (modificationTime == null)
            throw new NullPointerException("modificationTime");
        this.uid = uid;
        this.frameNumber = frameNumber;
        this.duration = duration;
        this.userName = userName;
        this.color = color;
        this.comment = comment;
        this.deleted = deleted;
        this.modificationTime = modificationTime;
    }

    public UMID getUid()
    {
        return uid;
    }

    /** @return the first restricted frame */
    public long getFrameNumber()
    {
        return frameNumber;
    }

    /** @return the number of restricted frames */
    public long getDuration()
    {
        return duration;
    }

    public String getUserName()
    {
        return userName;
    }

    public AnnotationColor getColor()
    {
        return color;
    }

    public String getComment()
    {
        return comment;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public Instant getModificationTime()
    {
        return modificationTime;
    }

    public String toString()
    {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
