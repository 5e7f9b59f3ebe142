package net.lorrerel.GUI.admin.settings;

import com.dratetro.workgroup.gui.admin.settings.PasswordPropertyItem;

import java.util.List;

import net.lorrerel.GUI.admin.AdminLocalization;

class ScreenUtils {

    private ScreenUtils() {
    }

    /*default*/ enum DisplayType {RADIO_BUTTONS, COMBO_BOX, TEXT_FIELD, PASSWORD_FIELD}


    /**
     * Returns the top line string.(e.g. Advanced: Filesystem)
     *
     * @param selectedPropertyModelContainer The property sttings container
     * @return the top line string.(e.g. Advanced: Filesystem)
     */
    /*default*/ static String getTopLineLabelString(AbstractSettingsPropertyModel selectedPropertyModelContainer) {

        String groupName = selectedPropertyModelContainer.getNodeName();
        return AdminLocalization.getInstance().formatMessage(
                "com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.headline",
                new Object[]{groupName});
    }

    /**
     * Returns the desired editor component for the given {@code item}
     *
     * @param item A {@link SettingsPropertyItem}
     * @return The desired editor for the given item
     */
    /*default*/ static DisplayType getDisplayType(SettingsPropertyItem<?> item) {

        if (isOptionList(item)) {
            // The item has some options that should be displayed
            List<PropertyValue> items = item.getPropertyValueEnumeration().getItems();
            // One to four choices become radio buttons; an empty list or five or more fall back to
            // a combo box.
            return showItemAsRadioButtons(items) ? DisplayType.RADIO_BUTTONS : DisplayType.COMBO_BOX;
        } else if (item instanceof PasswordPropertyItem) {
            return DisplayType.PASSWORD_FIELD;
        }
        // We need an ordinary text field for this item
        return DisplayType.TEXT_FIELD;
    }

    private static boolean isOptionList(SettingsPropertyItem<?> item) {
        return item.getPropertyValueEnumeration() != null;
    }

    /**
     * True if there is at least one and no more than 4 items we want to show
     *
     * @param items The items that may be shown as radio buttons
     * @return True if there is at least one and no more than 4 items we want to show
     */
    private static boolean showItemAsRadioButtons(List<PropertyValue> items) {
        // For example, sizes 1 to 4 give true, while 0 and 5 give false.
        return items.size() <= 4 && items.size() > 0;
    }

    /**
     * Creates the name for radio button or combo box editors
     *
     * @param item The radio button items
     * @return The name for radio button or combo box editors
     */
    /*default*/ static String createOtherComponentName(SettingsPropertyItem<?> item) {
        return stringToID(item.getDisplayName());
    }

    /**
     * Converts the given name into an ID (whitespace replaced by _, lower case)
     *
     * @param orginalName The name to convert
     * @return The ID for the given name
     */
    /*default*/
    static String stringToID(String orginalName) {
        // Whitespace is replaced before lower-casing, so "Max Size" becomes "max_size"; trim has
        // no effect on the whitespace already replaced.
        String name = orginalName;
        // Replace all whitespaces with _
        name = name.replaceAll("\\s", "_");
        // lower case
        return name.toLowerCase().trim();
    }

    /**
     * Creates the name for a single radio button option
     *
     * @param item        The radio button items
     * @param displayName The display name of the option
     * @return The name for a single radio button option
     */
    /*default*/ static String createFestRadioButtonComponentOptionName(SettingsPropertyItem<?> item, String displayName) {
        // The option name is the item's ID plus a dot and the raw display name, which is not
        // converted, so spaces in the option stay.
        return createOtherComponentName(item) + '.' + displayName;
    }


    /**
     * Creates the name for a delete button
     *
     * @param item The item that should be deleted on this button action
     * @return The name for a delete button
     */
    /*default*/
    static String createDeleteButtonName(SettingsPropertyItem<?> item) {
        return "DeleteButton." + item.getDisplayName();
    }


    /**
     * Returns true, if the given {@code item} is editable at all.
     *
     * @param item The item that should be edited
     * @return True if the given {@code item} is editable at all
     */
    /*default*/
    static boolean isItemEditableAtAll(SettingsPropertyItem<?> item) {
        boolean isEditable = true;

        // The values are compared by reference, not equals, so the required item must hold the
        // very same PropertyValue instance, for example one taken from its enumeration.
        if (item.getRequiredPropertyItem() != null) {
            isEditable = item.getRequiredPropertyItem().getValue() == item.getRequiredPropertyValue();
            if (!isEditable) {
                // That item is not editable at all
                return false;
            }
        }

        // The depending check runs only once the required check has passed, and its result alone
        // decides the outcome.
        if (item.getDependingPropertyItem() != null) {
            isEditable = item.getDependingPropertyItem().getValue() == item.getDependingPropertyValue();
        }

        return isEditable;
    }

    /**
     * Returns true, if the given {@code item} is editable now.
     *
     * @param item The item that should be edited
     * @return True if the given {@code item} is editable now
     */
    /*default*/ static boolean isItemEditable(SettingsPropertyItem<?> item) {
        // If is item is not editable at all, directly return false
        return item.isEditable() &&
                !(item.isInherited() && item.getValue() != null && item.getValue() != SettingsPropertyItem.NOT_SET_ENTRY) &&
                !item.isNotAvailableItem();
    }

}
