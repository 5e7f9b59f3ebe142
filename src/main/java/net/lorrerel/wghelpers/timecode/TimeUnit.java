/*
 * Holds a duration as a double count of milliseconds, and converts whole hours, minutes, seconds
 * and milliseconds to nanoseconds with long arithmetic.
 */
package net.lorrerel.wghelpers.timecode;

public class TimeUnit {

    public static int DAYS_TO_HOURS = 24;
    public static int HOURS_TO_MINUTES = 60;
    public static int MINUTES_TO_SECONDS = 60;
    public static int SECONDS_TO_MILLIS = 1000;
    public static long MILLIS_TO_NANOS = 1000000;

    /**
     * Evaluated as a long product: 1000 * 1000000 = 1000000000.
     */
    public static long SECONDS_TO_NANOS = SECONDS_TO_MILLIS * MILLIS_TO_NANOS;

    /**
     * Each step treats the argument as the next smaller unit and then scales up, e.g. for 2 hours:
     * 2 s is 2000000000 ns, times 60 is 120000000000, times 60 is 7200000000000.
     */
    public static long toNanosecondsFromHours(int hours) {
        return toNanosecondsFromMinutes(hours) * HOURS_TO_MINUTES;
    }

    public static long toNanosecondsFromMinutes(int minutes) {
        return toNanosecondsFromSeconds(minutes) * MINUTES_TO_SECONDS;
    }

    public static long toNanosecondsFromSeconds(int seconds) {
        return toNanoSecondsFromMilliseconds(seconds) * SECONDS_TO_MILLIS;
    }

    public static long toNanoSecondsFromMilliseconds(long millis) {
        return millis * MILLIS_TO_NANOS;
    }

    public static TimeUnit fromMilliseconds(long millis) {
        return valueOf(toNanoSecondsFromMilliseconds(millis));
    }

    public static TimeUnit valueOf(long nanoseconds) {
        // Adds one nanosecond away from zero before dividing, e.g. 1500000 ns gives 1.500001 ms,
        // -1500000 gives -1.500001 ms, and 0 stays 0.
        double millis = (double) (nanoseconds + (long) (Math.signum(nanoseconds) * 1f)) / (double) MILLIS_TO_NANOS;
        return new TimeUnit(millis);
    }

    public static TimeUnit valueOf(double millis) {
        return new TimeUnit(millis);
    }



    private final double millis;

    TimeUnit(double millis) {
        this.millis = millis;
    }

    public long toNanoseconds() {
        // Rounds to the nearest nanosecond, e.g. 1.500001 ms gives 1500001.
        return Math.round(millis * MILLIS_TO_NANOS);
    }

    public double getMillis() {
        return millis;
    }
}
