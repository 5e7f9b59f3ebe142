/*
 * A search argument for a day relative to today, resolved on demand to local midnight of that day.
 * createArgument and the getters call calcRelativeTime with the current clock. The public overload
 * takes any start time, so a fixed moment can be passed in. Equality and hashing use only the day
 * offset.
 */
package net.lorrerel.GUI.search.model.argument;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import net.lorrerel.common.Instant;

public class RelativeDayArgument implements ProxyArgument, Serializable {

    private static final long serialVersionUID = 9084941284081314387L;

    private final int dayOffset;

    public RelativeDayArgument(final int dayOffset) {
        super();
        this.dayOffset = dayOffset;

    }

    public int getDayOffest() {
        return this.dayOffset;
    }

    public long getTimeLong() {
        return this.getTimeInstant().getMillis();
    }

    public Instant getTimeInstant() {
        return Instant.valueOf(this.calcRelativeTime());
    }

    public Date getTime() {
        return new Date(this.calcRelativeTime());
    }

    @Override
    public Serializable createArgument() {
        return this.getTimeInstant();
    }

    private long calcRelativeTime() {
        return this.calcRelativeTime(System.currentTimeMillis());
    }

    /**
     * Truncates the start time to midnight and shifts it by the day offset.
     */
    public long calcRelativeTime(final long startTime) {
        // Calendar.getInstance uses the default time zone, so "midnight" is local midnight. For
        // example, with dayOffset -1 and a start of 15:42 today, the result is 00:00:00.000 of
        // yesterday.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Adding days through Calendar rolls over months and years, so -1 on the first of a month
        // gives the last day of the month before. A zero offset keeps today's midnight.
        if (this.dayOffset != 0) {
            cal.add(Calendar.DATE, this.dayOffset);
        }
        return cal.getTimeInMillis();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof RelativeDayArgument) {
            final RelativeDayArgument time = (RelativeDayArgument) obj;
            return time.dayOffset == this.dayOffset;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.dayOffset;
    }

}
