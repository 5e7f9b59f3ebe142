/*
 * One entry of an argument list: the text shown to the user, the value it stands for, and an
 * optional icon. Two entries are equal when both text and value match, while ordering uses only
 * the text, ignoring case.
 */
package net.lorrerel.GUI.search.component;

import java.io.Serializable;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class ArgumentListElement implements Comparable {
    private String displayName;
    private Serializable value;
    private Icon icon;

    /**
     *
     * @param value not null.
     */
    public ArgumentListElement(@NonNls Serializable value) {
        // The value's own text serves as the display name, so value must not be null here.
        this(value.toString(), value);
    }

    public ArgumentListElement(String displayName, @NonNls Serializable value) {
        this(displayName, value, null);
    }

    public ArgumentListElement(String displayName, @NonNls Serializable value, Icon icon) {
        // The display name is required because toString, equals and compareTo all read it.
        if (displayName == null) {
            throw new NullPointerException("displayName");
        }

        this.displayName = displayName;
        this.value = value;
        this.icon = icon;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArgumentListElement) {
            ArgumentListElement el = (ArgumentListElement) obj;
            // Values match when both are the same reference, including both null, or when equals
            // agrees.
            return el.displayName.equals(displayName) && (el.value == value || value != null && value.equals(el.value));
        }
        return false;
    }

    public int compareTo(Object o) {
        if (o instanceof ArgumentListElement) {
            return displayName.compareToIgnoreCase(((ArgumentListElement) o).displayName);
        }
        // Any non-element object is treated as smaller than this entry.
        return 1;
    }
}
