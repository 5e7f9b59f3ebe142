/*
 * Offers a fixed list of relative time ranges for a date search. Each entry has a localized label
 * and a RelativeDateArgument holding a negative offset in milliseconds. Entries appear in the
 * array's order: last week first, then ten minutes rising up to a year. An optional final entry
 * ignores the time condition.
 */
package com.dratetro.workgroup.gui.search;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.component.ArgumentListElement;
import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.GUI.search.model.PropertySearchType;
import net.lorrerel.GUI.search.model.argument.IgnoreArgument;
import net.lorrerel.GUI.search.model.argument.RelativeDateArgument;

/**
 * Model for the time value selection.
 * 
 *
 */
class SimpleTimeArgumentListModel extends ArgumentListModel {

    public SimpleTimeArgumentListModel() {
        // The no-argument form always includes the ignore entry.
        this(true);
    }

    public SimpleTimeArgumentListModel(boolean showIgnoreValue) {
        setSearchType(PropertySearchType.DATE);
        // All durations are in milliseconds, and the L suffix makes each product a long; for
        // example, 10 * 60 * 1000 gives 600000.
        long last10Min = 10 * 60 * 1000L;
        long lasthour = 60 * 60 * 1000L;
        final long last24hours = 24 * lasthour;
        final long last48hours = 2 * last24hours;
        final long last72hours = 3 * last24hours;
        final long lastweek = 7 * last24hours;
        // A month is taken as 31 days and a year as twelve such months, so last year is 372 days,
        // or 32140800000 ms, which is too large for an int.
        final long lastmonth = 31 * last24hours;
        final long lastyear = 12 * lastmonth;
        // The shown order follows this array, so last week comes ahead of the shorter ranges.
        ArgumentListElement[] values = {
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastWeek"),
                    new RelativeDateArgument(-lastweek)),
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.Last10Minutes"),
                    new RelativeDateArgument(-last10Min)),
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastHour"),
                    new RelativeDateArgument(-lasthour)),

            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastXHours", "24"),
                    new RelativeDateArgument(-last24hours)),
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastXHours", "48"),
                    new RelativeDateArgument(-last48hours)),
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastXHours", "72"),
                    new RelativeDateArgument(-last72hours)),
            
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastMonth"),
                    new RelativeDateArgument(-lastmonth)),
            new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.LastYear"),
                    new RelativeDateArgument(-lastyear)),
        };
        for (int i = 0; i < values.length; i++) {
            addValue(values[i]);
        }
        // The ignore entry is added last and uses the shared IgnoreArgument instance instead of a
        // date offset.
        if (showIgnoreValue) {
            addValue(new ArgumentListElement(localize("com.dratetro.workgroup.gui.search.SimpleSearch.Time.All"),
                            IgnoreArgument.getInstance()));
        }
    }

    /**
     * Formats the message for the key with one value substituted, which builds the 24, 48 and 72
     * hour labels from a single key.
     */
    private static String localize(String key, Object value) {
        return GuiLocalization.getInstance().formatMessage(key, new Object[] {value});
    }
    
    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }
}
