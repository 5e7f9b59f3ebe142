package net.lorrerel.wghelpers.timecode;

/**
 * This class represent the TimeCodeInternal details of a given time code.
 * <p/>
 * All values are positive.
 * <p/>
 * This class is immutable.
 *
 * @see TimeCode
 */
public final class TimeCodeDetails {

    /**
     * returns the time code details of the given internal array.
     * <p/>
     * The array must have the exact four postions: hour, minutes, seconds, frames (in that order).
     *
     * @see TimeCodeDetails#toArray()
     */
    public static TimeCodeDetails fromArray(int[] values) {
        // The result is always non-negative. The array needs at least four elements and any extras
        // are ignored. toArray leaves out the sign, so a round trip through both loses it.
        return new TimeCodeDetails(values[0], values[1], values[2], values[3], false);
    }

    /**
     * holds the hours
     */
    private final int hours;

    /**
     * holds the minutes
     */
    private final int minutes;

    /**
     * holds the seconds
     */
    private final int seconds;

    /**
     * holds the frames without offset.
     * <p/>
     * This member will be of type int
     */
    private final int frames;

    /**
     * supports the Negative TimeCode with -02:00:00:00
     */
    private final boolean negative;

    /**
     * Frames are not range-checked; any int is kept as given, unlike hours, minutes and seconds.
     */
    TimeCodeDetails(int hours, int minutes, int seconds, int frames, boolean negative) {
        if (hours > 23 || hours < 0) {
            throw new IllegalArgumentException("hours must be >=0 and <=23. Value: " + hours);
        }
        if (minutes > 59 || minutes < 0) {
            throw new IllegalArgumentException("min must be >=0 and <=59. Value: " + minutes);
        }
        if (seconds > 59 || seconds < 0) {
            throw new IllegalArgumentException("secs must be >=0 and <=59. Value: " + seconds);
        }
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.frames = frames;
        this.negative = negative;
    }

    public boolean isNegative() {
        return negative;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getFrames() {
        return frames;
    }

    /**
     * returns the time code details as integer array:
     * hour, minutes, seconds and frames.
     */
    public int[] toArray() {
        // The negative flag is not part of the array.
        return new int[]{hours, minutes, seconds, frames};
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeCodeDetails that = (TimeCodeDetails) o;

        if (frames != that.frames) return false;
        if (hours != that.hours) return false;
        if (minutes != that.minutes) return false;
        if (negative != that.negative) return false;
        if (seconds != that.seconds) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = hours;
        result = 31 * result + minutes;
        result = 31 * result + seconds;
        result = 31 * result + frames;
        result = 31 * result + (negative ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Fields print unpadded, with a leading minus only when negative, e.g. "-1:2:3:4".
        StringBuffer buf = new StringBuffer();
        if (negative) {
            buf.append("-");
        }
        buf.append(hours).append(":").append(minutes).append(":").append(seconds).append(":").append(frames);
        return buf.toString();
    }
}
