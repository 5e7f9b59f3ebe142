/*
 * Frame rate held as a whole-number fraction of frames over seconds, with a drop-frame flag,
 * parsed from text such as "25" or "30000/1001". The text constructor derives the flag from
 * whether the fraction divides evenly, while the int constructor takes it as given. Frame and
 * nanosecond conversions go through TimeCode with the float rate frames/seconds, so they wrap
 * within one day.
 */
package net.lorrerel.wghelpers.timecode;

import java.util.regex.Pattern;

public class FrameRate {

    /**
     * Accepts digits with an optional /digits denominator, or the empty string through the empty
     * alternative, which the constructor turns into 0/0.
     */
    public static final Pattern pattern = Pattern.compile("([0-9]+(/[0-9]+){0,1})|");

    public final int frames;
    public final int seconds;
    public final boolean dropFrame;

    public static final FrameRate VIDEO_NTSC = new FrameRate("30000/1001");
    public static final FrameRate VIDEO_25p = new FrameRate("25");
    public static final FrameRate AUDIO_NTSC = new FrameRate("440559/10000");

    public static final FrameRate EMPTY = new FrameRate("");

    public FrameRate(int frames, int seconds, boolean dropFrame) {
        if (seconds <= 0 || frames < 0) {
            throw new IllegalArgumentException();
        }
        this.frames = frames;
        this.seconds = seconds;
        this.dropFrame = dropFrame;
    }

    public FrameRate(String framerate) {
        if (!pattern.matcher(framerate).matches()) {
            throw new IllegalArgumentException("not a framerate");
        }

        if ("".equals(framerate)) {
            this.frames = 0;
            this.seconds = 0;
            this.dropFrame = false;
        } else {
            // A digit run too long for an int still passes the pattern, but parseInt then throws
            // NumberFormatException.
            this.frames = getFrames(framerate);
            this.seconds = getSeconds(framerate);
            this.dropFrame = isDropFrame(frames, seconds);
        }
    }


    /**
     * True when the larger number is not a multiple of the smaller. 30000/1001 leaves 971 and is
     * drop-frame, while 25/1 leaves 0 and is not.
     */
    private boolean isDropFrame(int frames, int seconds) {
        long max = Math.max(frames, seconds);
        long min = Math.min(frames, seconds);
        if (min == 0) return false;
        return (max % min != 0);
    }

    public int trail(long nanoseconds) {
        if (nanoseconds < 0) throw new IllegalArgumentException();
        // Reduces the time to its position within one period of `seconds` seconds, then scales it
        // to frames. Drop-frame rates round and others truncate, so half a period at 25/1 gives
        // 12.5 and returns 12.
        nanoseconds = nanoseconds % (seconds * TimeUnit.SECONDS_TO_MILLIS * TimeUnit.MILLIS_TO_NANOS);

        float f = (float) frames * nanoseconds / (seconds * TimeUnit.SECONDS_TO_MILLIS * TimeUnit.MILLIS_TO_NANOS);

        return dropFrame ? Math.round(f) : (int) f;
    }

    private int getSeconds(String framerate) {
        int pos = framerate.indexOf("/");
        return (pos < 0) ? 1 : Integer.parseInt(framerate.substring(pos + 1));
    }

    private int getFrames(String framerate) {
        int pos = framerate.indexOf("/");
        return (pos < 0) ? Integer.parseInt(framerate) : Integer.parseInt(framerate.substring(0, pos));
    }

    @Override
    public String toString() {
        return frames + ((seconds == 1) ? "" : "/" + seconds);
    }

    public long toFrameNumber(long nanoseconds) {
        return TimeCode.valueOf(this, TimeUnit.valueOf(nanoseconds)).toFrames();
    }

    public long toNanoSec(int frame) {
        return TimeCode.valueOf(frames * 1.0f / seconds, dropFrame, frame).toTimeUnit().toNanoseconds();
    }

    public double toDouble() {
        return (double) frames / seconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrameRate frameRate = (FrameRate) o;

        if (dropFrame != frameRate.dropFrame) return false;
        if (frames != frameRate.frames) return false;
        if (seconds != frameRate.seconds) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = frames;
        result = 31 * result + seconds;
        result = 31 * result + (dropFrame ? 1 : 0);
        return result;
    }
}
