package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.Track;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * The media of one track of a clip as stored in a file mob: its resolution, size, length in
 * frames, file and number of audio channels. Sizes and lengths of -1 stand for unknown.
 */
public final class MediaInfo {
    private final String fmobId;
    private final int resolutionId;
    private final long mediaSize;
    private final long mediaLength;
    private final Track track;
    private final String mediaFilePath;
    private final int numChannels;
    private final Instant creationDate;

    /**
     * Field values are copied when create is called, so later builder calls do not change an
     * instance already made.
     */
    private MediaInfo(Builder b) {
        this.fmobId = b.fmobId;
        this.resolutionId = b.resolutionId;
        this.mediaSize = b.mediaSize;
        this.mediaLength = b.mediaLength;
        this.track = b.track;
        this.mediaFilePath = b.mediaFilePath;
        this.numChannels = b.numChannels;
        this.creationDate = b.creationDate;
    }

    /**
     * @param fmobId the name of the file mob
     * @param resolutionId the id of the media's resolution
     */
    public static Builder newBuilder(String fmobId, int resolutionId) {
        return new Builder(fmobId, resolutionId);
    }

    public String getFmobId() {
        return fmobId;
    }

    public int getResolutionId() {
        return resolutionId;
    }

    /** @return the size in bytes, -1 if unknown */
    public long getMediaSize() {
        return mediaSize;
    }

    /** @return the length, -1 if unknown */
    public long getMediaLength() {
        return mediaLength;
    }

    public Track getTrack() {
        return track;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public Instant getCreationDate() {
        return creationDate;
    }

    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * Assembles MediaInfos; size and length start unknown, the creation date at the epoch.
     */
    public static final class Builder {
        private final String fmobId;
        private final int resolutionId;
        private long mediaSize = -1;
        private long mediaLength = -1;
        /**
         * Track and file path stay null and the channel count 0 unless set.
         */
        private Track track;
        private String mediaFilePath;
        private int numChannels;
        private Instant creationDate = Instant.EPOCH;

        /**
         * Package-private; callers outside the package go through newBuilder.
         */
        Builder(String fmobId, int resolutionId) {
            // The file mob name is the only required value.
            if (fmobId == null) throw new NullPointerException("fmobId");
            this.fmobId = fmobId;
            this.resolutionId = resolutionId;
        }

        public Builder mediaSize(long mediaSize) {
            this.mediaSize = mediaSize;
            return this;
        }

        public Builder mediaLength(long mediaLength) {
            this.mediaLength = mediaLength;
            return this;
        }

        public Builder trackType(Track track) {
            this.track = track;
            return this;
        }

        public Builder mediaFilePath(String mediaFilePath) {
            this.mediaFilePath = mediaFilePath;
            return this;
        }

        public Builder numChannels(int numChannels) {
            this.numChannels = numChannels;
            return this;
        }

        public Builder creationDate(Instant creationDate) {
            // Null is rejected, and the default is the epoch, so getCreationDate never returns
            // null.
            if (creationDate == null) throw new NullPointerException("creationDate");
            this.creationDate = creationDate;
            return this;
        }

        /**
         * No values are checked here; sizes, lengths and channel counts are taken as given.
         */
        public MediaInfo create() {
            return new MediaInfo(this);
        }
    }
}
