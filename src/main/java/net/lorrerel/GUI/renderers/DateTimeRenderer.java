package net.lorrerel.GUI.renderers;

import net.lorrerel.JXDK.JXDKUtilities;

/**
 * Extends the default renderer to handle date arguments.
 * 
 */
public class DateTimeRenderer extends DefaultRenderer {
    
    /**
     * Default constructor.
     */
    public DateTimeRenderer() {
        super();
        
    }
    
    /**
     * Returns the display text. It will attempt to infer a date time from a string value.
     * 
     * @param value
     */
    @Override
    protected String getDisplayValue(Object value) {
        if (value instanceof String) {
            try {
                // Strings that parse as server time are shown as localized dates; any other string
                // is shown unchanged.
                value = JXDKUtilities.fromServerTime(value.toString());
            } catch (IllegalArgumentException ex) {
                // not a server time; the string is shown as is
            }
        }
        return super.getDisplayValue(value);
    }
}
