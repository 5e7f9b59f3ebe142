package net.lorrerel.GUI.media;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Frame rate, drop-frame counting and time code offset (in frames) of a video: frame numbers of
 * the video become time codes, and with the offset the time codes shown to the user.
 */
public final class VideoInfo {

    private final int timeCodeOffset;

    private final float frameRate;

    private final boolean dropFrame;

    public VideoInfo(float frameRate, boolean dropFrame) {
        this(0, frameRate, dropFrame);
    }

    public VideoInfo(int timeCodeOffset, float frameRate, boolean dropFrame) {
        this.timeCodeOffset = timeCodeOffset;
        this.frameRate = frameRate;
        this.dropFrame = dropFrame;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public boolean isDropFrame() {
        return dropFrame;
    }

    public int getTimeCodeOffset() {
        return timeCodeOffset;
    }

    /** The time code of the frame, counted from the start of the video. */
    public TimeCode toTimeCode(int frame) {
        return TimeCode.valueOf(frameRate, dropFrame, frame);
    }

    /** The time code of the frame as shown to the user: with the video's time code offset. */
    public TimeCode toDisplayTimeCode(int frame) {
        // The offset is added in frames before the conversion: frame 10 with offset 100 gives the
        // time code of frame 110.
        return TimeCode.valueOf(frameRate, dropFrame, frame + timeCodeOffset);
    }

    public boolean equals(Object o) {
        if (!(o instanceof VideoInfo))
            return false;
        VideoInfo v = (VideoInfo) o;
        // Float.compare, not ==, so the rule agrees with floatToIntBits in hashCode: NaN equals
        // NaN, and 0.0 and -0.0 differ.
        return v.timeCodeOffset == timeCodeOffset && Float.compare(v.frameRate, frameRate) == 0 && v.dropFrame == dropFrame;
    }

    public int hashCode() {
        // Uses exactly the fields equals compares, so equal instances hash alike.
        return 31 * (31 * timeCodeOffset + Float.floatToIntBits(frameRate)) + (dropFrame ? 1 : 0);
    }

    public String toString() {
        return "VideoInfo[" + frameRate + (dropFrame ? " DF" : "") + ", offset " + timeCodeOffset + "]";
    }
}
