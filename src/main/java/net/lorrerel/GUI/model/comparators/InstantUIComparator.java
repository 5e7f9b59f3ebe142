package net.lorrerel.GUI.model.comparators;

import java.util.Comparator;

import net.lorrerel.common.Instant;

/**
 * Comparator to compare 2 <code>Instant</code>s only in the UI.
 * Instead of using millisecond as base time, the comparing basis is
 * minute.
 */
class InstantUIComparator implements Comparator<Instant> {

    /**
     * Size of a minute.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * {@inheritDoc}
     */
    public int compare(final Instant o1, final Instant o2) {
        // Integer division truncates, e.g. 119999 ms and 60000 ms both give minute 1. Negative
        // millis truncate toward zero, so minute 0 covers from -59999 to 59999.
        final long minutes1 = o1.getMillis() / MINUTE;
        final long minutes2 = o2.getMillis() / MINUTE;

        return minutes1 == minutes2 ? 0 : (minutes1 > minutes2 ? 1 : -1);
    }
}
