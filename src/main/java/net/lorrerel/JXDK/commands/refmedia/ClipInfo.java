package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.common.ToStringHelper;

/**
 * An object describing a clip.
 */
public final class ClipInfo {

    /**
     * All positions and lengths are frame counts at fps; none of them are checked for sign or
     * order.
     */
    private final long offset;
    private final long duration;
    private final long proxyOffset;
    private final long proxyDuration;
    private final long markIn;
    private final long markOut;

    private final float fps;
    private final boolean dropFrame;

    private ClipInfo(long offset, long duration, long proxyOffset, long proxyDuration, long markIn, long markOut,
        float fps, boolean dropFrame) {
        this.fps = fps;
        this.dropFrame = dropFrame;
        this.offset = offset;
        this.duration = duration;
        this.proxyOffset = proxyOffset;
        this.proxyDuration = proxyDuration;
        this.markIn = markIn;
        this.markOut = markOut;
    }

    /**
     * The duration of the clip (in the proxy content) in frames.
     */
    public long getProxyDuration() {
        return proxyDuration;
    }

    /**
     * The offset (to the proxy content) of the clip in frames.
     */
    public long getProxyOffset() {
        return proxyOffset;
    }

    /**
     * The offset (to the storage content) of the clip in frames.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * The duration of the clip in frames.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The mark in of the clip in frames.
     */
    public long getMarkIn() {
        return markIn;
    }

    /**
     * The mark out of the clip in frames.
     */
    public long getMarkOut() {
        return markOut;
    }

    /**
     * The frame rate in fps of this clip.
     */
    public float getFps() {
        return fps;
    }

    /**
     * Indicates whether this clip is drop frame.
     */
    public boolean isDropFrame() {
        return dropFrame;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so equality stays symmetric; the class is final anyway.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClipInfo clipInfo = (ClipInfo) o;

        if (dropFrame != clipInfo.dropFrame) {
            return false;
        }
        if (duration != clipInfo.duration) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Float.compare(clipInfo.fps, fps) != 0) {
            return false;
        }
        if (markIn != clipInfo.markIn) {
            return false;
        }
        if (markOut != clipInfo.markOut) {
            return false;
        }
        if (offset != clipInfo.offset) {
            return false;
        }
        if (proxyDuration != clipInfo.proxyDuration) {
            return false;
        }
        if (proxyOffset != clipInfo.proxyOffset) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit field into 32 bits by XORing the high half into the low half, the same
        // mixing used by Long.hashCode.
        int result = (int) (offset ^ (offset >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (proxyOffset ^ (proxyOffset >>> 32));
        result = 31 * result + (int) (proxyDuration ^ (proxyDuration >>> 32));
        result = 31 * result + (int) (markIn ^ (markIn >>> 32));
        result = 31 * result + (int) (markOut ^ (markOut >>> 32));
        // Here -0.0f compares equal to +0.0f and hashes to 0, while equals treats them as
        // different; this does not break hashCode's contract, since unequal objects may share a
        // hash.
        result = 31 * result + (fps != +0.0f ? Float.floatToIntBits(fps) : 0);
        result = 31 * result + (dropFrame ? 1 : 0);
        return result;
    }

    /**
     * <p>Creates and returns a builder for assembling and creating a {@link ClipInfo} instance.</p>
     * @param frameRate  the frame rate of the clip in fps; must be greater than 0.
     * @param isDropFrame if {@code true} the clip uses drop frame time-code.
     * @return           returns a new builder for assembling and creating a new {@link ClipInfo} instance.
     */
    public static Builder newBuilder(float frameRate, boolean isDropFrame) {
        // fps is fixed at creation and validated by the Builder; the frame fields start at 0 until
        // set.
        return new Builder(frameRate, isDropFrame);
    }

    /**
     * Utility class for assembling and creating {@link ClipInfo} instances.
     */
    public static final class Builder {

        private long offset;
        private long duration;
        private long proxyOffset;
        private long proxyDuration;
        private long markIn;
        private long markOut;

        private final float fps;
        private final boolean dropFrame;

        Builder(float fps, boolean dropFrame) {
            // Rejects zero and negative rates; a NaN rate passes this check, because every
            // comparison with NaN is false.
            if (fps <= 0) {
                throw new IllegalArgumentException("fps <= 0 : " + fps);
            }
            this.fps = fps;
            this.dropFrame = dropFrame;
        }

        /**
         * @return returns the offset (to the storage content) of the clip in frames at time of calling this method.
         */
        public long getOffset() {
            return offset;
        }

        /**
         * Defines the offset (to the storage content) of the clip in frames.
         * @param offset set the time offset in frames.
         * @return the builder instance.
         */
        public Builder offset(long offset) {
            this.offset = offset;
            return this;
        }

        /**
         * @return returns the duration of the clip in frames at the time of calling this method
         */
        public long getDuration() {
            return duration;
        }

        /**
         * Defines the duration of the clip in frames.
         * @param duration the duration in frames.
         * @return the builder instance.
         */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * @return returns the offset (to the proxy content) of the clip in frames at time of calling this method.
         */
        public long getProxyOffset() {
            return proxyOffset;
        }

        /**
         * Defines the offset (to the stored proxy content) of the clip in frames.
         * @param proxyOffset set the time offset in frames.
         * @return the builder instance.
         */
        public Builder proxyOffset(long proxyOffset) {
            this.proxyOffset = proxyOffset;
            return this;
        }

        /**
         * @return returns the proxy duration of the clip in frames at the time of calling this method
         */
        public long getProxyDuration() {
            return proxyDuration;
        }

        /**
         * Defines the duration of the clip (in the stored proxy content) in frames.
         * @param proxyDuration the duration in frames.
         * @return the builder instance.
         */
        public Builder proxyDuration(long proxyDuration) {
            this.proxyDuration = proxyDuration;
            return this;
        }

        /**
         * @return returns the proposed mark in frame of the clip at time of calling this method.
         */
        public long getMarkIn() {
            return markIn;
        }

        /**
         * Sets the proposed mark in position on the clip in frames.
         *
         * @param value the new mark in position.
         * @return the builder instance.
         */
        public Builder markIn(long value) {
            markIn = value;
            return this;
        }

        /**
         * @return returns the proposed mark out frame of the clip at time of calling this method.
         */
        public long getMarkOut() {
            return markOut;
        }

        /**
         * Sets the proposed mark out position on the clip in frames.
         *
         * @param value the new mark out position.
         * @return the builder instance.
         */
        public Builder markOut(long value) {
            markOut = value;
            return this;
        }

        /**
         * Creates and returns a {@link ClipInfo} instance using the builder's current values.
         *
         * @return a new {@link ClipInfo} instance.
         */
        public ClipInfo create() {
            // Each call takes a snapshot of the current values, so the builder can be changed and
            // reused for further instances.
            return new ClipInfo(offset, duration, proxyOffset, proxyDuration, markIn, markOut, fps, dropFrame);
        }
    }
}
