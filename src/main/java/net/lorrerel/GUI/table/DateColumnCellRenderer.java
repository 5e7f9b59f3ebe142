package net.lorrerel.GUI.table;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows dates (or milliseconds since 1970) in the short date and time format of the locale.
 */
public class DateColumnCellRenderer extends FocusAwareCellRenderer {

    /**
     * DateFormat is not thread-safe; each renderer keeps its own instance.
     */
    private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * Only Date and Long are converted; Integer, null and other values pass through unchanged.
     */
    protected void setValue(Object value) {
        if (value instanceof Date)
            value = format.format((Date) value);
        else if (value instanceof Long)
            value = format.format(new Date((Long) value));
        super.setValue(value);
    }
}
