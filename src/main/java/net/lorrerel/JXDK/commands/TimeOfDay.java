package net.lorrerel.JXDK.commands;

import java.util.Calendar;
import java.util.Date;

import net.lorrerel.JXDK.connection.MalformedDataException;

/**
 * A time of day with minute precision, as the server schedules use it. The server form is
 * "HH:MM" (24 hours).
 */
public final class TimeOfDay implements Comparable<TimeOfDay> {
    private final int hourOfDay;
    private final int minute;

    /**
     * Midnight.
     */
    public TimeOfDay() {
        this(0, 0);
    }

    public TimeOfDay(int hourOfDay, int minute) {
        if (hourOfDay < 0 || hourOfDay > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException("invalid time of day: " + hourOfDay + ":" + minute);
        }
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    /**
     * Takes the hour and minute of the given date in the default time zone.
     */
    public TimeOfDay(Date date) {
        this(hour(date), minute(date));
    }

    /**
     * Parses the server form "HH:MM".
     *
     * @throws MalformedDataException if the text is no time of day in that form
     */
    public TimeOfDay(String serverString) throws MalformedDataException {
        // this(...) must come first, so parsing goes through the private int[] constructor.
        this(parse(serverString));
    }

    private TimeOfDay(int[] hourAndMinute) {
        this(hourAndMinute[0], hourAndMinute[1]);
    }

    private static int[] parse(String serverString) throws MalformedDataException {
        // A null text or one without ':' leaves colon at -1. The substring below then throws, and
        // that ends as MalformedDataException. Parts are trimmed, so " 7 : 5 " reads as 07:05.
        int colon = serverString == null ? -1 : serverString.indexOf(':');
        try {
            int hour = Integer.parseInt(serverString.substring(0, colon).trim());
            int minute = Integer.parseInt(serverString.substring(colon + 1).trim());
            // The range is checked here so that bad input gives MalformedDataException rather than
            // the constructor's IllegalArgumentException.
            if (colon >= 0 && hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
                return new int[] { hour, minute };
            }
        } catch (RuntimeException e) {
            // not two numbers separated by ':'
        }
        throw new MalformedDataException("invalid time of day: " + serverString);
    }

    private static int hour(Date date) {
        // Calendar.getInstance uses the default time zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    private static int minute(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * @return this time on today's date in the default time zone
     */
    public Date toDate() {
        // Starts from the current instant, so the date part is today's; only the time fields are
        // replaced.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public String toServerString() {
        // Zero-padded: 7:5 gives "07:05".
        return String.format("%02d:%02d", hourOfDay, minute);
    }

    public int compareTo(TimeOfDay other) {
        // Both sides are minutes since midnight (0..1439), so the difference cannot overflow. For
        // example, 01:30 against 00:45 gives 90 - 45 = 45.
        return (hourOfDay * 60 + minute) - (other.hourOfDay * 60 + other.minute);
    }

    public boolean equals(Object obj) {
        // Equal exactly when the minute of day is the same, which matches compareTo and hashCode.
        return obj instanceof TimeOfDay && compareTo((TimeOfDay) obj) == 0;
    }

    public int hashCode() {
        // Minutes since midnight, distinct for every value.
        return hourOfDay * 60 + minute;
    }

    public String toString() {
        return toServerString();
    }
}
