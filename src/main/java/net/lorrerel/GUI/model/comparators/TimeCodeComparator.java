package net.lorrerel.GUI.model.comparators;

import java.text.ParseException;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * A <code>Comparator</code> to compare <code>TimeCode</code>s. The used
 * <code>TimeCode</code>s are parsed using the database time base (99fps).
 *
 * @see TimeCode
 */
class TimeCodeComparator implements Comparator<String> {

    /**
     * Logger.
     */
    private static final Logger LOG =
        Logger.getLogger(TimeCodeComparator.class.getName());

    /**
     * {@inheritDoc}
     */
    public int compare(final String o1, final String o2) {
        final TimeCode c1 = getCompareValue(o1);
        final TimeCode c2 = getCompareValue(o2);

        // Values that cannot be parsed, and null, sort before every valid time code and compare
        // equal to each other.
        if ((c1 != null) && (c2 != null)) {
            return c1.compareTo(c2);
        } else if (c1 != null) {
            return 1;
        } else if (c2 != null) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * This method parses the given String and returns <code>null</code>
     * if the String is <code>null</code> or an error occurs.
     * @param obj the String to parse.
     * @return a <code>TimeCode</code> that this data represents.
     */
    private TimeCode getCompareValue(final String obj) {
        if (obj != null) {
            try {
                // Parsed at 99 frames per second, the database time base.
                return TimeCode.valueOf(99.0F, obj);
            } catch (ParseException ex) {
                // A string that fails to parse is logged each time it is compared, which can be
                // many times during one sort.
                LOG.log(Level.WARNING, "Failed to parse timecode '" + obj
                    + "'", ex);
                return null;
            }
        }
        return null;
    }
}
