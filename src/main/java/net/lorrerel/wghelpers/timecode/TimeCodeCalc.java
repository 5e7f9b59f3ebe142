/*
 * Stateless arithmetic behind the frame converters: frame counts to and from nanoseconds, frame
 * counts to and from hour/minute/second/frame fields, and frames per day. Drop-frame code skips 2
 * labels per minute (4 at 50 fps or more) except every tenth minute. Negative time codes count
 * back from the end of the day.
 */
package net.lorrerel.wghelpers.timecode;

public class TimeCodeCalc {

    public static TimeUnit fromFramesToMillis(float rate, int frames) {
        long nanos = (long) (((frames / getRealFPS(rate)) * 1000000000d));
        return TimeUnit.valueOf(nanos);
    }


    public static int fromNanosToFrames(float frameRate, TimeUnit time) {
        long nanos = time.toNanoseconds();
        double fps = getRealFPS(frameRate);

        // Scales by the corrected rate; the int cast drops any partial frame.
        return (int) ((nanos * fps + (1 / fps / 10000)) / TimeUnit.SECONDS_TO_NANOS);
    }


    // -----------------------------------------------------------------------------------------------------------------


    public static int toFrames(float frameRate, boolean dropFrame, TimeCodeDetails internal) {
        // Fields use the rate rounded to whole frames, so at 25 fps 01:00:00:00 gives 90000.
        int fps = Math.round(frameRate);

        int hourFrames = fps * 60 * 60;
        int minuteFrames = fps * 60;
        int secondFrames = fps * internal.getSeconds();
        int frameNumber = (hourFrames * internal.getHours()) +
                (minuteFrames * internal.getMinutes()) +
                secondFrames +
                internal.getFrames();


        // with drop-frames, extract the minute-drops from the framenumber
        if (dropFrame) {
            frameNumber = dropFrames(internal, frameRate, minuteFrames, frameNumber);
        }

        // negative Timecode
        if (internal.isNegative()) {
            // At 25 fps, -23:00:00:00 gives 2160000 - 2070000 = 90000 and is returned as -90000.
            frameNumber = framesPerDay(frameRate, dropFrame) - frameNumber;
        }

        return (internal.isNegative()) ? -frameNumber : frameNumber;
    }


    /**
     * Subtracts 9 minutes' worth of drops for each whole ten-minute block and one minute's drops
     * for each further whole minute. At 30 fps, 00:01:00:02 is nominally 1802 and div(1800, 1800)
     * is 1, so 2 are subtracted, giving 1800.
     */
    private static int dropFrames(TimeCodeDetails internal, float fps, int minuteFrames, int frameNumber) {

        int tenMinutesInFrames = minuteFrames * 10;
        int tenMinuteCount = div(frameNumber, tenMinutesInFrames);
        int remainderMinutes = remainder(frameNumber, tenMinutesInFrames);
        int dropFrameCount = getDropCountFrameRate(fps);
        int tenMinuteDrop = ((dropFrameCount * 10) - dropFrameCount);

        frameNumber = frameNumber -
                (tenMinuteDrop * tenMinuteCount) -
                (dropFrameCount * (div(remainderMinutes - dropFrameCount, minuteFrames)));

        // Labels below dropFrameCount at the start of a dropped minute are pulled back by their
        // own value, so 00:01:00:01 at 30 fps also gives 1800.
        if ((internal.getMinutes() % 10 != 0) &&
                (internal.getSeconds() == 0) &&
                (internal.getFrames() < dropFrameCount) &&
                (internal.getFrames() > 0)) {
            frameNumber = frameNumber - internal.getFrames();
        }
        return frameNumber;
    }

    private static int getDropCountFrameRate(float fps) {
        return fps >= 50f ? 4 : 2;
    }

    // -----------------------------------------------------------------------------------------------------------------


    public static TimeCodeDetails fromFrameNumber(float frameRate, boolean dropFrame, int frameNumber) {

        boolean negative = (frameNumber < 0);
        if (negative) {
            frameNumber = framesPerDay(frameRate, dropFrame) + frameNumber;
        }
        int roundFrameRate = Math.round(frameRate);

        // revert drop-frames
        if (dropFrame) {
            frameNumber = revertDropFrames(frameRate, frameRate, frameNumber);
        }

        int frames = remainder(frameNumber, roundFrameRate);
        int seconds = remainder(div(frameNumber, roundFrameRate), 60);
        int minutes = remainder(div(div(frameNumber, roundFrameRate), 60), 60);
        int hours = remainder(div(div(div(frameNumber, roundFrameRate), 60), 60), 24);


        return new TimeCodeDetails(Math.abs(hours), Math.abs(minutes), Math.abs(seconds), Math.abs(frames), negative);
    }

    /**
     * Inverse step applied before splitting into fields. At 30 fps, 3600 gets 2 * div(3598, 1800)
     * = 2 added, giving 3602, which reads as 00:02:00:02.
     */
    private static int revertDropFrames(float frameRate, float fps, int value) {
        int tenMinutesInFrames = Math.round(frameRate * 10 * 60);
        int minuteFrames = Math.round(frameRate * 60);

        int div = div(value, tenMinutesInFrames);
        int remainder = remainder(value, tenMinutesInFrames);
        int dropFrameCount = getDropCountFrameRate(fps);
        int tenMinuteDrop = ((dropFrameCount * 10) - dropFrameCount);
        value += tenMinuteDrop * div + dropFrameCount * div(remainder - dropFrameCount, minuteFrames);
        return value;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static int framesPerDay(float frameRate, boolean dropFrame) {
        // At 30 fps drop-frame this gives 2592000 - 2*24*54 = 2589408; at 25 fps non-drop it gives
        // 2160000.
        int frames = Math.round(frameRate) * 24 * 60 * 60;
        // with drop-frames, a day has the minute-drops of 54 minutes an hour less
        if (dropFrame) {
            frames -= getDropCountFrameRate(frameRate) * 24 * 54;
        }

        return frames;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static int remainder(int value, int divider) {
        return value % divider;
    }

    /**
     * Same as Java int division, truncating toward zero: div(-7, 5) is -1.
     */
    private static int div(int value, int divider) {
        return (value - (value % divider)) / divider;
    }

    private static double getRealFPS(float fps) {
        // Rates within 0.01 of 29.97 or 59.94 take the longer constants. Only the nanosecond
        // conversions use this, not the field arithmetic.
        if (Math.abs(fps - 29.97f) < 0.01f) {
            return 29.97002997002997d;
        } else if (Math.abs(fps - 59.94f) < 0.01f) {
            return 59.94005994005994d;
        }
        return fps;

    }
}
