package net.lorrerel.GUI.admin.settings;

import com.dratetro.workgroup.gui.admin.settings.SettingsUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.model.DefaultPropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.attributes.BooleanAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.attributes.StringAttribute;
import net.lorrerel.JXDK.events.NodeEventModel;

import org.jetbrains.annotations.NonNls;

/**
 * This is an AdminModelItem containing some special informations about the NXE settings
 * and the logic to configure the {@link NodeAttribute}.
 *
 */
public class SettingsPropertyItem<T> extends DefaultPropertyItem<T> implements SettingsModelItem {

    /**
     * This is the property name sent with every change fired by setValue.
     */
    public static final String PROPERTY_VALUE_CHANGED = "value";
    private final PropertyChangeSupport propertyChangeSupport;

    /**
     * Indicates that no value is set.
     */
    public static final PropertyValue NOT_SET_ENTRY = new PropertyValue("-not set-");

    /**Indicate that there is no item related to the current selection*/
    public static final PropertyValue NOT_AVAILABLE = new PropertyValue("There are no items to show.", AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.SettingsPropertyItem.NOT_AVAILABLE"));


    /**
     * Indicates whether the item is editable.
     */
    private boolean isEditable = true;

    /**
     * If true, the item is editable on root only.
     */
    private boolean editableOnRootOnly = false;

    /**
     * Indicates whether a value has to be set for this property.
     */
    private boolean mandatory;

    /**
     * Holds the item on which this item depends.
     */
    private SettingsPropertyItem<?> dependingPropertyItem;

    /**
     * Holds the PropertyValue of the depending item that must be set so this objects has a value.
     */
    private PropertyValue dependingPropertyValue;

    /**
     * Holds the item that is required for editing the current item.
     */
    private SettingsPropertyItem<?> requiredPropertyItem;

    /**
     * Holds the PropertyValue of the required item.
     */
    private PropertyValue requiredPropertyValue;

    /**
     * True if the attribute is set on one of the parent nodes.
     */
    private boolean isInherited;

    /**
     * The original value which is not the inherited one!
     */
    private final NodeAttribute<T> directAttribute;

    /**
     * Holds the value that is set onto this item.
     */
    private PropertyValue value = NOT_SET_ENTRY;

    /**
     * If set, we have a default value here.
     */
    private PropertyValue defaultValue;

    /**
     * The PropertyValueEnumeration holding the available values.
     */
    private final PropertyValueEnumeration propertyValueEnum;

    /**
     * The maximum allowed length for the property value.
     */
    private int maxValueLength;

    /**
     * A short description for the property.
     */
    private String description;


    protected SettingsPropertyItem(String displayName, NodeAttribute<T> attribute, NodeAttribute<T> directAttribute, Comparator<? super T> comparator, PropertyValueEnumeration propertyValueEnum) {
        super(AttributeInfo.create(attribute, displayName, comparator, displayName));
        // Both attributes must describe the same single property: the inherited one and the direct
        // one share type and property name, and the direct key carries no flags.
        assert attribute.getType() == directAttribute.getType();
        assert attribute.getKeys().size() == 1;
        assert directAttribute.getKeys().size() == 1;
        assert attribute.getKeys().iterator().next().getPropertyName().equals(directAttribute.getKeys().iterator().next().getPropertyName());
        assert directAttribute.getKeys().iterator().next().getFlags() == 0;

        this.propertyChangeSupport = new PropertyChangeSupport(this);
        this.propertyValueEnum = propertyValueEnum;
        this.directAttribute = directAttribute;
    }

    /**
     * Constructs a boolean attribute with the given property name and display name and possible values.
     *
     * @param propertyName  The property name
     * @param displayName   The display name
     *
     * @return the constructed {@link SettingsPropertyItem<Boolean>}
     */
    public static SettingsPropertyItem<Boolean> createBoolean(@NonNls String propertyName, String displayName) {
        // The default enumeration must also meet the two-value rule checked below.
        return createBoolean(propertyName, displayName, SettingsUtilities.BOOLEAN_ENUM);
    }

    /**
     * Constructs a boolean attribute with the given property name and display name and possible values.
     *
     * @param propertyName  The property name
     * @param displayName   The display name
     * @param propertyValueEnumeration The possible values (must have length 2)
     *
     * @return the constructed {@link SettingsPropertyItem<Boolean>}
     */
    public static SettingsPropertyItem<Boolean> createBoolean(@NonNls String propertyName, String displayName, PropertyValueEnumeration propertyValueEnumeration) {
        if (propertyValueEnumeration == null) {
            throw new NullPointerException("propertyValueEnumeration");
        }

        if (propertyValueEnumeration.getItems().size() != 2) {
            throw new IllegalArgumentException("Boolean enumeration should have 2 values.");
        }
        // Flags 0 read the value set directly on the node, while flags 17 read the inherited
        // attribute; the same pairing is used for strings.
        NodeAttribute<Boolean> direct = new BooleanAttribute(PropertyKey.get(propertyName, 0));
        NodeAttribute<Boolean> inherit = new BooleanAttribute(PropertyKey.get(propertyName, 17));
        return new SettingsPropertyItem<Boolean>(displayName, inherit, direct, Comparators.comparableComparator(), propertyValueEnumeration);
    }

    /**
     * Constructs a String attribute with a {@link SettingsPropertyItem} with the given property name and display name.
     *
     * @param propertyName  The property name
     * @param displayName   The display name
     * @param propertyValueEnumeration   The {@link PropertyValueEnumeration}
     *
     * @return the constructed {@link SettingsPropertyItem<String>} with the {@link PropertyValueEnumeration} applied
     */
    public static SettingsPropertyItem<String> createString(@NonNls String propertyName, String displayName, PropertyValueEnumeration propertyValueEnumeration) {
        NodeAttribute<String> direct = new StringAttribute(PropertyKey.get(propertyName, 0));
        NodeAttribute<String> inherit = new StringAttribute(PropertyKey.get(propertyName, 17));
        return new SettingsPropertyItem<String>(displayName, inherit, direct, Comparators.stringComparator(), propertyValueEnumeration);
    }

    /**
     * Constructs a String attribute for the given property name and display name.
     *
     * @param propertyName  The property name
     * @param displayName   The display name
     *
     * @return the constructed {@link SettingsPropertyItem<String>}
     */
    public static SettingsPropertyItem<String> createString(@NonNls String propertyName, String displayName) {
        // A null enumeration makes the item a plain text field and keeps resolveValue from
        // matching against fixed choices.
        return createString(propertyName, displayName, null);
    }

    /**
     * Returns true if the property is set to the constant NOT_AVAILABLE.
     *
     * @return True if the property is set to the constant NOT_AVAILABLE.
     */
    public boolean isNotAvailableItem() {
        // Only the wrapped raw values are compared, so any PropertyValue whose value equals that
        // of NOT_AVAILABLE counts, whatever its display text.
        return this.getValue() != null &&
                NOT_AVAILABLE.getValue().equals(this.getValue().getValue());
    }

    /**
     * Sets the item on which this editor depends (i.e. the dependingPropertyValue of that item
     * must be set so this item has a enabled editor).
     *
     * @param dependingOn            The item on which this editor depends.
     * @param dependingPropertyValue The dependingPropertyValue of the other item that is needed.
     */
    public void setDependingPropertyItem(SettingsPropertyItem<?> dependingOn, PropertyValue dependingPropertyValue) {
        this.dependingPropertyItem = dependingOn;
        this.dependingPropertyValue = dependingPropertyValue;
    }

    /**
     * Returns the item on which this editor depends.
     *
     * @return The item on which this editor depends.
     */
    public SettingsPropertyItem<?> getDependingPropertyItem() {
        return dependingPropertyItem;
    }

    /**
     * Returns the propertyValue of the depending item that is needed to enable/disable this editor.
     *
     * @return The dependingPropertyValue of the other item that is needed.
     */
    public PropertyValue getDependingPropertyValue() {
        return dependingPropertyValue;
    }

    /**
     * Sets the item that is needed for editing this editor.
     *
     * @param requiredItem           The item that is needed.
     * @param requiredPropertyValue  The propertyValue of the required property item that enables this editor
     * @param mandatory              Set to true if the item must have a dependingPropertyValue.
     */
    public void setRequiredPropertyItem(SettingsPropertyItem<?> requiredItem, PropertyValue requiredPropertyValue, boolean mandatory) {
        this.requiredPropertyItem = requiredItem;
        this.requiredPropertyValue = requiredPropertyValue;
        this.mandatory = mandatory;
    }

    /**
     * Returns the item that is needed for editing this editor.
     *
     * @return The item that is needed.
     */
    public SettingsPropertyItem<?> getRequiredPropertyItem() {
        return requiredPropertyItem;
    }

    /**
     * Returns the propertyValue of the required item.
     *
     * @return The propertyValue of the required item.
     */
    public PropertyValue getRequiredPropertyValue() {
        return requiredPropertyValue;
    }

    /**
     * Return an PropertyValueEnumeration, if there are only a fixed set of valid values
     * (e.g. Filesystem has only NXE, Fusion and Unity), else this may return null.
     *
     * @return {@link PropertyValueEnumeration} if there are only a fixed set of valid values
     * or null
     */
    public PropertyValueEnumeration getPropertyValueEnumeration() {
        return propertyValueEnum;
    }

    /**
     * Sets the new value
     *
     * @param newValue The new PropertyValue
     */
    public void setValue(PropertyValue newValue) {
        PropertyValue oldValue = this.value;
        this.value = newValue;
        // Listeners are told only when old and new values differ, as PropertyChangeSupport skips
        // equal non-null pairs.
        propertyChangeSupport.firePropertyChange(PROPERTY_VALUE_CHANGED, oldValue, newValue);
    }


    /**
     * Returns the current value.
     *
     * @return The current value.
     */
    public PropertyValue getValue() {
        return value;
    }

    /**
     * Returns the inherited flag.
     *
     * @return True if the setting is set on parent node.
     */
    public final boolean isInherited() {
        return isInherited;
    }

    /**
     * Sets the inherited flag.
     *
     * @param isInherited Set to true if the value is inherited, else false
     */
    public final void setInherited(boolean isInherited) {
        this.isInherited = isInherited;
    }

    /**
     * Returns the node attribute of this property that reads the value
     * set directly on the node.
     *
     * @return The node attribute of this property.
     */
    public final NodeAttribute<T> getDirectAttribute() {
        return directAttribute;
    }

    /**
     * Adds the given listener.
     *
     * @param listener The listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Resolves the object {@code value} within the given {@code toPropertyValueEnumeration}.
     * If there is no enumeration, a PropertyValue wrapping the value itself is returned;
     * if the value is not within the enumeration, null is returned.
     *
     * @param toPropertyValueEnumeration The PropertyValueEnumeration
     * @param value           The value object that is queried for a PropertyValue within the enumeration
     *
     * @return Return the PropertyValue for the given object within the enumeration or a PropertyValue
     * that just wraps the object itself.
     */
    public PropertyValue resolveValue(PropertyValueEnumeration toPropertyValueEnumeration, Object value) {
        // A value that is not one of the enumeration's choices also yields null, so callers must
        // handle null even when the input was not null.
        if (value == null) {
            return null;
        }

        if (toPropertyValueEnumeration != null) {
            PropertyValue propertyValue = toPropertyValueEnumeration.toPropertyValue(value);
            return propertyValue;
        } else {
            return new PropertyValue(value);
        }
    }

    /**
     * Loads the value from the private settings of the user belonging to the given node.
     *
     * @param user A user node or a node within a project
     *
     * @throws CommandFailedException
     */
    public void loadForUser(Node user) throws CommandFailedException {
        UserNode aUser = this.getUserFor(user);
        // load the current property value from the current node.
        FolderNode settingsNode = SettingsPropertyItem.getPrivateUserSettingsDirectory(aUser);
        loadValue(settingsNode);
    }


    /**
     * Loads the attribute from the given settings node.
     *
     * @param settingsNode the settings node
     *
     * @throws CommandFailedException
     */
    public void loadValue(Node settingsNode) throws CommandFailedException {
        Set<PropertyKey> allKeys = new HashSet<PropertyKey>();
        allKeys.addAll(this.getDirectAttribute().getKeys());
        allKeys.addAll(this.getAttribute().getKeys());
        // Both key sets are flushed first so the read below does not come from stale cached
        // properties; the set removes shared keys.
        settingsNode.properties().flushAll(allKeys);
        PropertyMap propertyMap = settingsNode.properties().getAll(allKeys);

        // Try to get the direct value
        T setValue = this.getDirectAttribute().getInternal(settingsNode, propertyMap, null);
        // A direct value takes precedence; the inherited attribute is read only when nothing is
        // set on this node.
        if (setValue == null) {
            // Try to get the inherited value
            setValue = this.getAttribute().getInternal(settingsNode, propertyMap, null);

            if (setValue != null) {
                // It has an inherited value
                this.value = this.resolveValue(propertyValueEnum, setValue);
                this.setInherited(true);
            } else {
                // The value is not set at all
                this.value = NOT_SET_ENTRY;
                this.setInherited(false);
            }
        } else {
            // It was directly set on this node
            this.value = this.resolveValue(propertyValueEnum, setValue);
            this.setInherited(false);
        }
    }


    public void save(Node node) throws CommandFailedException {
        UserNode aUser = this.getUserFor(node);
        // load the current property value from the current node.
        FolderNode settingsNode = SettingsPropertyItem.getPrivateUserSettingsDirectory(aUser);

        // An InitialValue placeholder leaves the node untouched and fires no update event.
        if (this.getValue() instanceof SettingsPropertyItem.InitialValue) {
            // We shouldn't save the initial value
            return;
        }

        // If the value was not set or is null, delete it.
        if (this.getValue() == SettingsPropertyItem.NOT_SET_ENTRY || this.getValue() == null) {
            settingsNode.properties().removeAll(this.getDirectAttribute().getKeys());
        } else {
            // Only the first key of the direct attribute is written; the constructor asserts there
            // is exactly one.
            settingsNode.properties().set(
                    this.getDirectAttribute().getKeys().iterator().next(),
                    this.getValue().getValue());
        }
        NodeEventModel.getInstance().fireNodeUpdatedEvent(settingsNode, 3);
    }


    /**
     * A user node is used as is; any other node must belong to a connected project, whose current
     * user is used.
     */
    private UserNode getUserFor(Node node) throws CommandFailedException {
        UserNode aUser;
        if (node instanceof UserNode) {
            // We are on a user, so let's use that
            aUser = (UserNode) node;
        } else {
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project == null) {
                // A node outside any project throws AssertionError rather than
                // CommandFailedException, so callers catching only the checked exception will not
                // see it.
                throw new AssertionError("Proejct not found for: " + node);
            }
            if (!project.isConnected()) {
                throw new CommandFailedException("Project " + project.getName() + " is not connected");
            }
            aUser = project.getCurrentUser();
        }
        return aUser;
    }

    /**
     * Returns a default value for the property.
     *
     * @return A default value for the property.
     */
    public PropertyValue getDefaultValue() {

        return defaultValue;
    }


    public void setDefaultValue(PropertyValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * This marker subclass lets save skip values that are placeholders rather than user input.
     */
    public static class InitialValue extends PropertyValue {
        public InitialValue(@NonNls Object value) {
            super(value);
        }
    }

    /**
     * Returns the maximum value length.
     *
     * @return The maximum value length.
     */
    public int getMaxValueLength() {
        // This is zero until setMaxValueLength is called.
        return maxValueLength;
    }


    /**
     * Sets the maximum value length.
     *
     * @param maxValueLength The maximum length.
     */
    public void setMaxValueLength(int maxValueLength) {

        this.maxValueLength = maxValueLength;
    }

    /**
     * Returns the private user settings directory of the given node.
     *
     * @param user  a UserNode
     *
     * @return The private settings folder if it exists.
     *
     * @throws CommandFailedException
     */
    public static FolderNode getPrivateUserSettingsDirectory(UserNode user) throws CommandFailedException {
        if (user == null) {
            throw new NullPointerException("user is null");
        }
        return user.getOriginal();
    }

    /**
     * Returns if the item in editable.
     *
     * @return if the item in editable.
     */
    @Override
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Sets if the item is editable. Set this to false, if the item should never change.
     *
     * @param isEditable Set to true, if the item is editable.
     */
    @Override
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Returns if the item is editable on root only.
     *
     * @return If the item is editable on root only.
     */
    public boolean isEditableOnRootOnly() {
        return editableOnRootOnly;
    }

    /**
     * Sets if this item may be only edited on root nodes.
     * (i.e. all that should only be accessed by administrators and not by group admins)
     *
     * @param editableOnRootOnly Set this to true, if the value should be only edited on root nodes.
     */
    public void setEditableOnRootOnly(boolean editableOnRootOnly) {
        this.editableOnRootOnly = editableOnRootOnly;
    }


    /**
     * True if the setting is mandatory.
     *
     * @return True if the setting is mandatory.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Class<?> getPropertyType() {
        return getAttribute().getType();
    }
}
