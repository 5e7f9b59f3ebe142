package net.lorrerel.GUI.admin.settings;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * A formal interface for the {@link net.lorrerel.GUI.admin.settings.SettingsPropertyItem}
 * class.
 */
public interface SettingsModelItem {

    /**
     * Indicates that no value is set.
     */
    PropertyValue NOT_SET_ENTRY = new PropertyValue("-not set-");
    /**
     * This label is fetched from localization when the interface is initialised, so it follows the
     * locale active at that moment.
     */
    String NOT_AVAILABLE_ON_GROUPS = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.SettingsModelItem.NOT_AVAILABLE_ON_GROUPS");


    /**
     * Return an PropertyValueEnumeration, if there are only a fixed set of valid values
     * (e.g. Filesystem has only NXE, Fusion and Unity), else this may return null.
     *
     * @return {@link PropertyValueEnumeration} if there are only a fixed set of valid values
     * or null
     */
    PropertyValueEnumeration getPropertyValueEnumeration();

    /**
     * @return The property type.
     */
    Class<?> getPropertyType();

    /**
     * Returns the value that has been set by the user.
     *
     * @return The value that has been set by the user.
     */
    PropertyValue getValue();

    /**
     * Sets the value to the property.
     *
     * @param value The value to be set.
     */
    void setValue(PropertyValue value);

    /**
     * Returns a default value for the property.
     *
     * @return A default value for the property.
     */
    PropertyValue getDefaultValue();

    /**
     * @return A human-readable name for this attribute.
     */
    String getDisplayName();

    /**
     * @return True if the value is inherited, false if it is directly set on the current node.
     */
    boolean isInherited();

    /**
     * Sets if the value is inherited, false if it is directly set on the current node.
     *
     * @param isInherited Set to true, if the value is inherited, else false.
     */
    void setInherited(boolean isInherited);

    /**
     * Saves this attribute onto {@code currentNode}.
     *
     * @param currentNode The node, where the property should be saved.
     * @throws net.lorrerel.JXDK.CommandFailedException
     *          If the attribute could not be
     *          set on the node.
     */
    void save(Node currentNode) throws CommandFailedException;

    /**
     * Returns the maximum value length.
     *
     * @return The maximum value length.
     */
    int getMaxValueLength();
}
