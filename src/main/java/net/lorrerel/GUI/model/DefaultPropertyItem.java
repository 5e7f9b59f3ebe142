/*
 * Describes one node attribute as a displayable property, with enable, edit and default-view flags
 * and an optional cumulator. Identity comes from the attribute info's identifier alone, so two
 * items for the same attribute are equal whatever their flags. The nested comparator orders items
 * by display name.
 */
package net.lorrerel.GUI.model;

import java.util.Comparator;

import javax.swing.JFormattedTextField;

import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.cumulator.Cumulator;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.common.ToStringHelper;

public class DefaultPropertyItem<T> implements PropertyItem<T> {

    /**
     * Null until setCumulator is called.
     */
    private Cumulator<T> cumulator;
    private boolean defaultContentView;
    private boolean defaultInspectorView;
    private boolean enabled = true;
    private boolean editable = false; // disabled by default
    /**
     * Required; the display name, node attribute, equality and hash code all come from it.
     */
    private final AttributeInfo<T> attributeInfo;

    protected DefaultPropertyItem(AttributeInfo<T> attributeInfo) {
        if (attributeInfo == null) {
            throw new NullPointerException("attibuteInfo");
        }
        this.attributeInfo = attributeInfo;
    }

//-----------------------------------------------------------------------------------

    public static <T> DefaultPropertyItem<T> create(AttributeInfo<T> attributeInfo) {
        // Public way to build an item, as the constructor is protected.
        return new DefaultPropertyItem<T>(attributeInfo);
    }

//-----------------------------------------------------------------------------------

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getDisplayName() {
        return attributeInfo.getDisplayName();
    }

    public JFormattedTextField.AbstractFormatter getPropertyFormatter() {
        return null; // use default formatter instead
    }

    public Cumulator<T> getCumulator() {
        return cumulator;
    }

    public void setCumulator(Cumulator<T> cumulator) {
        this.cumulator = cumulator;
    }

    public boolean equals(Object o) {
        // Any DefaultPropertyItem, subclasses included, matches when the identifiers are equal;
        // other PropertyItem implementations never match. Agrees with hashCode, which hashes the
        // same identifier.
        if (o instanceof DefaultPropertyItem) {
            return attributeInfo.getIdentifier().equals(((DefaultPropertyItem) o).attributeInfo.getIdentifier());
        }
        return false;
    }

    public int hashCode() {
        return attributeInfo.getIdentifier().hashCode();
    }

    public NodeAttribute<T> getAttribute() {
        return attributeInfo.getNodeAttribute();
    }

    public AttributeInfo<T> getAttributeInfo() {
        return attributeInfo;
    }

    public boolean isDefaultContentView() {
        return defaultContentView;
    }

    public void setDefaultContentView(boolean defaultContentView) {
        this.defaultContentView = defaultContentView;
    }

    public boolean isDefaultInspectorView() {
        return defaultInspectorView;
    }

    public void setDefaultInspectorView(boolean defaultInspectorView) {
        this.defaultInspectorView = defaultInspectorView;
    }



    // -----------------------------------------------------------------------------------------------
    // inner classes
    // -----------------------------------------------------------------------------------------------

    public static final class PropertyItemComparator
            implements Comparator<PropertyItem> {

        /**
         * Compares display names ignoring case, so "size" sorts after "Name". If either argument
         * is null the result is 0, so null counts as equal to any item.
         */
        public int compare(PropertyItem o1, PropertyItem o2) {
            if ((o1 != null) && (o2 != null)) {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
            return 0;
        }
    }

    public String toString() {
        ToStringHelper stringHelper = new ToStringHelper(this);
        stringHelper.appendProperties(this);
        return stringHelper.toString();
    }
}
