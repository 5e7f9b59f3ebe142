/*
 * Property value for a duration stored as seconds and displayed as hours. The stored value is the
 * seconds as text, which is converted back to an Integer on read. The display name is recomputed
 * from it on each call.
 */
package com.dratetro.workgroup.gui.admin.settings;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.NumberFormatter;

import net.lorrerel.GUI.admin.settings.PropertyValue;

public class SecondToHourValue extends PropertyValue {

    private final static Logger LOG = Logger.getLogger(SecondToHourValue.class.getName());

    SecondToHourValue(final Integer value) {
        super(value + "", calculateDisplayName(value));
    }

    private static String calculateDisplayName(final Integer value) {
        if (value == null) {
            return null;
        }

        // Whole hours print without decimals and all others with two: 7200 gives "2" and 5400
        // gives "1.50".
        final Double targetValue = ((double) value / 60 / 60);
        DecimalFormat format = null;
        if (targetValue.intValue() != targetValue) {
            format = new DecimalFormat("0.00");
        } else {
            format = new DecimalFormat("0");
        }
        final NumberFormatter formatter = new NumberFormatter(format);
        String text = null;

        // If formatting fails, the error is logged and null is returned as the display name.
        try {
            text = formatter.valueToString(targetValue);
        } catch (ParseException pe) {
            LOG.log(Level.SEVERE, "", pe);
        }

        return text;
    }

    @Override
    public Object getValue() {
        final Object value = super.getValue();
        // Converts the string form held by the base class back to an Integer, so callers see the
        // seconds as a number.
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        } else {
            return value;
        }
    }

    @Override
    public String getDisplayName() {
        if (getValue() instanceof String) {
            try {
                return calculateDisplayName(Integer.parseInt("" + getValue()));
            } catch (final NumberFormatException nfe) {
                LOG.log(Level.SEVERE, "", nfe);
            }
        } else if (getValue() instanceof Integer) {
            // Recomputes the hour text from the current seconds instead of returning a stored
            // name.
            return calculateDisplayName((Integer) getValue());
        }
        return null;
    }
}
