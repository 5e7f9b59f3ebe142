package net.lorrerel.wghelpers.timecode;

import java.text.ParseException;

/**
 * Holds a timecode for a given framerate and a drop-frame-indication.
 * <p/>
 * All TimeCode are compatible to other TimeCodes if they have the same framerate
 * and drop-frame-indication is either as the same or both are non drop frames.
 * <p/>
 * The TimeCode object will compute the details only, if they are requested.
 * <p/>
 * This class is immutable.
 */
public class TimeCode implements Comparable<TimeCode> {

    /**
     * holds the used frame converter
     */
    private final FrameConverter frameConverter;

    /**
     * holds the current frame position of this time code
     */
    private final int frames;

    /**
     * holds the details of this time code
     * is computed lazily
     */
    private volatile TimeCodeDetails details;


    /**
     * creates an TimeCode from a given string representation.
     */
    public static TimeCode valueOf(float frameRate, String timecode) throws ParseException {
        TimeCodeDetails internal = TimeCodeFormat.getInstance().parseTimeCodeDetails(timecode);
        // Drop-frame comes only from the separator in the string, never from the rate.
        boolean dropFrame = isDropFrame(timecode);
        FrameConverter converter = createFrameConverter(frameRate, dropFrame);
        return new TimeCode(converter, converter.toFrames(internal));
    }

    public static TimeCode valueOf(float frameRate, boolean dropFrame, int frameNumber) {
        FrameConverter converter = createFrameConverter(frameRate, dropFrame);
        return new TimeCode(converter, frameNumber);
    }


    public static TimeCode valueOf(float frameRate, boolean dropFrame, TimeUnit time) {
        FrameConverter converter = createFrameConverter(frameRate, dropFrame);
        int frames = fromNanosToFrames(frameRate, time);
        return new TimeCode(converter, frames);
    }

    private static int fromNanosToFrames(float frameRate, TimeUnit time) {
        return TimeCodeCalc.fromNanosToFrames(frameRate, time);
    }

    public static TimeCode valueOf(FrameRate frameRate, TimeUnit time) {
        // For example 30000/1001 becomes 29.97003f. TimeCodeCalc later snaps rates near 29.97 and
        // 59.94 to exact values.
        FrameConverter converter = createFrameConverter(frameRate.frames * 1.0f / frameRate.seconds, frameRate.dropFrame);
        int frames = fromNanosToFrames(converter.getFps(), time);
        return new TimeCode(converter, frames);
    }

    public static boolean isDropFrame(String timeCode) {
        // Any semicolon marks the timecode as drop frame, e.g. "01:00:00;00".
        return timeCode.contains(";");
    }

    public static boolean isDropFrameFromFPS(float fps) {
        // True for non-integer rates: 29.97 gives 29970, remainder 970. 25 gives 25000, remainder
        // 0.
        float f = fps * 1000;
        return f % 1000 != 0;
    }


    private static FrameConverter createFrameConverter(float fps, boolean dropFrame) {
        return new DefaultFrameConverter(fps, dropFrame);
    }


    // ****************************************************************************************************************

    private TimeCode(FrameConverter frameConverter, int frames) {
        // The modulo keeps the sign, so stored frames lie strictly between minus and plus
        // framesPerDay.
        int framesPerDay = frameConverter.framesPerDay();

        // 24-hour-wrap
        this.frames = frames % framesPerDay;
        this.frameConverter = frameConverter;
    }

    FrameConverter getFrameConverter() {
        return frameConverter;
    }

    /**
     * returns if this timecode is a drop frame timecode or not.
     */
    public boolean isDropFrame() {
        return frameConverter.isDropFrame();
    }


    /**
     * indicates if this TimeCode represents a negative time-code (-02:00:00:00) or not.
     *
     * @see net.lorrerel.wghelpers.timecode.TimeCode#getInternal()
     */
    public boolean isNegative() {
        return frames < 0;
    }


    /**
     * calculates the corresponding frame number in the given frame rate
     * and drop frame indication.
     */
    public int toFrames() {
        return frames;
    }

    /**
     * Converts using the snapped real rate; e.g. 50 frames at 25 fps is 2 s.
     */
    public TimeUnit toTimeUnit() {
        return TimeCodeCalc.fromFramesToMillis(getFps(), toFrames());
    }

    /**
     * returns the corresponding TimeCodeDetails for this time code.
     */
    public TimeCodeDetails toDetails() {
        // Computed lazily. Racing threads may each compute it, but the results are equal and
        // volatile publishes the finished object.
        if (details == null) {
            details = frameConverter.fromFrames(frames);
        }
        return details;
    }

    /**
     * returns the corresponding timecode internal (hours, minutes, seconds, frames)
     * for this time code in the given frame rate and drop frame indication.
     * <p/>
     * This information isn't determinable for negative time codes.
     *
     * @see net.lorrerel.wghelpers.timecode.TimeCodeDetails
     * @see net.lorrerel.wghelpers.timecode.TimeCode#isNegative()
     */
    public int[] getInternal() {
        return toDetails().toArray();
    }

    /**
     * returns the formated string of this time code
     */
    public String toString() {
        return TimeCodeFormat.getInstance().format(this);
    }

    public String toString(char separator) {
        return TimeCodeFormat.getInstance().format(this, separator);
    }


    /**
     * returns the frames per second of this time code.
     */
    public float getFps() {
        return frameConverter.getFps();
    }

    /**
     * returns if the given time code are equals in its drop frame option and is
     * is the same frame rate.
     *
     * @see net.lorrerel.wghelpers.timecode.TimeCode#isDropFrame()
     * @see net.lorrerel.wghelpers.timecode.TimeCode#getFps()
     */
    public boolean isCompatible(TimeCode timeCode) {
        return frameConverter.isCompatible(timeCode);
    }

    public void checkCompatibility(TimeCode timeCode) throws IncompatibleTimeCodeException {
        // The argument is checked for null first, so the exception below never has to format a
        // null.
        if (timeCode == null) throw new NullPointerException("timeCode");
        if (!isCompatible(timeCode)) {
            // The message names the argument first and this timecode second.
            throw new IncompatibleTimeCodeException(timeCode, this);
        }
    }

    /**
     * subtracts the given time code from the current time code if they are compatible.
     *
     * @throws java.lang.IllegalArgumentException if both TimeCode aren't compatible.
     * @see net.lorrerel.wghelpers.timecode.TimeCode#isCompatible(TimeCode)
     */
    public TimeCode sub(TimeCode timeCode) {
        checkCompatibility(timeCode);

        // The difference may go negative, e.g. 10 − 20 frames gives −10, a negative timecode. The
        // constructor wraps it at one day.
        int frames = toFrames() - timeCode.toFrames();
        return newInstance(frames);
    }

    /**
     * adds the given time code to the current time code if they are compatible.
     *
     * @throws java.lang.IllegalArgumentException if both TimeCode aren't compatible.
     * @see net.lorrerel.wghelpers.timecode.TimeCode#isCompatible(TimeCode)
     */
    public TimeCode add(TimeCode timeCode) {
        checkCompatibility(timeCode);

        // A sum past one day wraps. With 2,160,000 frames per day at 25 fps, 2,159,990 + 20 gives
        // 10.
        int frames = toFrames() + timeCode.toFrames();
        return newInstance(frames);
    }


    /**
     * removes a given number of frames.
     */
    public TimeCode removeFrames(int frames) {
        return newInstance(toFrames() - frames);
    }

    /**
     * adds a given number of frames.
     */
    public TimeCode addFrames(int frames) {
        return newInstance(toFrames() + frames);
    }


    /**
     * Any int is accepted here and wrapped by the constructor.
     */
    public TimeCode newInstance(int frames) {
        return new TimeCode(frameConverter, frames);
    }


    /**
     * returns the frames required for this time code to run through a 24 hours time frame.
     */
    public int framesPerDay() {
        return getFrameConverter().framesPerDay();
    }


    /**
     * Unlike compareTo, these methods reject incompatible timecodes.
     */
    public boolean isBefore(TimeCode timeCode) {
        checkCompatibility(timeCode);
        return toFrames() < timeCode.toFrames();
    }

    public boolean isAfter(TimeCode timeCode) {
        checkCompatibility(timeCode);
        return toFrames() > timeCode.toFrames();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeCode timeCode = (TimeCode) o;

        // frameConverter implements equals including framerate and drop Frame
        if (frames != timeCode.frames) return false;
        if (!frameConverter.equals(timeCode.frameConverter)) return false;
        return true;
    }

    /**
     * Equal timecodes always have equal frames, so hashing frames alone keeps the equals contract.
     * Timecodes at different rates may collide.
     */
    @Override
    public int hashCode() {
        // only consider frames
        return frames;
    }

    /**
     * Orders by frame number only, with no compatibility check. A null sorts before every
     * timecode.
     */
    public int compareTo(TimeCode o) {
        if (o == null) {
            return 1;
        } else {
            return Integer.valueOf(toFrames()).compareTo(o.toFrames());
        }
    }
}
