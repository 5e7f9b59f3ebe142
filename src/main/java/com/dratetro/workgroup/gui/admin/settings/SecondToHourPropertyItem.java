/*
 * An integer settings item whose value is stored in seconds but entered in hours. setValue reads
 * the display text as hours and converts it to whole seconds. resolveValue takes the stored number
 * as seconds, unchanged. Both return a SecondToHourValue, which shows the value as hours again.
 */
package com.dratetro.workgroup.gui.admin.settings;

import net.lorrerel.GUI.admin.settings.PropertyValue;
import net.lorrerel.GUI.admin.settings.PropertyValueEnumeration;
import net.lorrerel.GUI.admin.settings.SettingsPropertyItem;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.IntegerAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;

import org.jetbrains.annotations.NonNls;

public class SecondToHourPropertyItem extends SettingsPropertyItem<Integer> {

    /**
     * The last value built by createValue, or null when the input was missing or could not be
     * parsed.
     */
    private SecondToHourValue timeValue;

    SecondToHourPropertyItem(@NonNls final String propertyKey,
                             final String displayName) {

        super(displayName, new IntegerAttribute(PropertyKey.get(propertyKey)),
                new IntegerAttribute(PropertyKey.get(propertyKey, 0)),
                Comparators.<Integer>comparableComparator(), null);
    }

    @Override
    public void setValue(final PropertyValue value) {
        super.setValue(createValue(value, true));
    }

    /**
     * With transform true, "1.5" becomes 1.5*3600 = 5400, and the int cast drops any fraction, so
     * "0.0001" gives 0. With transform false the text must be an integer. Blank or unparseable
     * text silently yields null.
     */
    private PropertyValue createValue(final PropertyValue value, final boolean transform) {
        Integer doubleValue = null;
        if (value != null) {

            final String transformValue = value.getDisplayName();
            if (transformValue != null && transformValue.trim().length() > 0) {
                try {
                    doubleValue = transform ? (int) (Double.parseDouble(transformValue) * 60 * 60)
                            : Integer.parseInt(transformValue);
                } catch (final NumberFormatException nfe) {
                }
            }
        }
        if (doubleValue != null) {
            timeValue = new SecondToHourValue(doubleValue);
        } else {
            timeValue = null;
        }
        return timeValue;
    }

    @Override
    public PropertyValue resolveValue(final PropertyValueEnumeration propertyValueEnum, final Object value) {
        // The base class resolves the raw value first, and its text is then read as seconds.
        final PropertyValue propertyValue = super.resolveValue(propertyValueEnum, value);
        return createValue(propertyValue, false);
    }
}
