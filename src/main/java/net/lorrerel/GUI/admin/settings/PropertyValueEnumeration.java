/*
 * Keeps an ordered list of PropertyValue options for one property and maps raw values back to
 * those stored options. Every constructor and setter copies its input into a new ArrayList,
 * wrapping plain strings in PropertyValue one by one, so later changes to the caller's array or
 * list do not reach this object.
 */
package net.lorrerel.GUI.admin.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Holds a list of values that are associated with a possible property
 * for a property of type string. <p>
 * Filesystem, for example, could have "NXE","Unity","Fusion" as possible values.
 */
public class PropertyValueEnumeration {

    private List<PropertyValue> items;

    public PropertyValueEnumeration(PropertyValue... values) {
        if (values == null) {
            throw new NullPointerException("values");
        }


        items = new ArrayList<PropertyValue>(Arrays.asList(values));
    }

    public PropertyValueEnumeration(@NonNls String... values) {
        if (values == null) {
            throw new NullPointerException("values");
        }

        items = new ArrayList<PropertyValue>(toValueList(values));
    }

    private static List<PropertyValue> toValueList(String[] values) {
        List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
        for (String value : values) {
            propertyValues.add(new PropertyValue(value));
        }
        return propertyValues;
    }


    protected final void setItems(String[] items) {
        setItems(toValueList(items));
    }

    protected final void setItems(List<PropertyValue> items) {
        if (items == null) {
            throw new NullPointerException("items");
        }
        this.items = new ArrayList<PropertyValue>(items);
    }


    public final List<PropertyValue> getItems() {
        // The view wraps the list held right now, so a view taken before setItems keeps showing
        // the old list.
        return Collections.unmodifiableList(items);
    }


    public PropertyValue toPropertyValue(Object value) {
        for (PropertyValue item : items) {
            // Returns the first stored item equal to the wrapped value, so callers get the
            // enumeration's own instance; no match, or an empty list, gives null.
            if (item.equals(new PropertyValue(value))) {
                return item;
            }
        }

        return null;
    }
}
