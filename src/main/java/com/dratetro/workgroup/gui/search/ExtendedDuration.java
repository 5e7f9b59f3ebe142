/*
 * Enumerates fixed look-back periods from one week to one year, each pairing a Duration with a key
 * suffix for its localized name.
 */
package com.dratetro.workgroup.gui.search;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.Duration;

/**
 * Predefined durations with localized names.
 */
public enum ExtendedDuration
{
    /**
     * Week and month values multiply the day length, for example TWO_WEEKS is 14 times DAY, MONTH
     * is a flat 30 days and THREE_MONTHS 90.
     */
    WEEK("Week", Duration.valueOf(Duration.DAY.getMillis() * 7)),
    TWO_WEEKS("TwoWeeks", Duration.valueOf(Duration.DAY.getMillis() * 14)),
    THREE_WEEK("ThreeWeeks", Duration.valueOf(Duration.DAY.getMillis() * 21)),
    MONTH("Month", Duration.valueOf(Duration.DAY.getMillis() * 30)),
    THREE_MONTHS("ThreeMonths", Duration.valueOf(Duration.DAY.getMillis() * 90)),
    /**
     * Half of the YEAR duration, whatever length Duration gives a year.
     */
    SIX_MONTHS("SixMonths", Duration.valueOf(Duration.YEAR.getMillis() / 2)),
    YEAR("Year", Duration.YEAR);

    /**
     * Lists all seven constants in declaration order, the same order values() returns.
     */
    static ExtendedDuration[] ALL = {WEEK, TWO_WEEKS, THREE_WEEK, MONTH, THREE_MONTHS, SIX_MONTHS, YEAR};
    private final String id;
    private final Duration duration;
    public final static String LOCALIZATION_PREFIX = ExtendedDuration.class.getName();

    ExtendedDuration(String id, Duration duration)
    {
        this.id = id;
        this.duration = duration;
    }

    public Duration getDuration()
    {
        return duration;
    }

    public String getName()
    {
        // The key is the fully qualified enum class name, a dot, then id, for example the class
        // name followed by ".Week".
        return GuiLocalization.getInstance().getString(LOCALIZATION_PREFIX + "." + id);
    }
}
