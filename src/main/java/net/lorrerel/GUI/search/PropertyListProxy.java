package net.lorrerel.GUI.search;

import java.util.List;

/**
 * Supplies the display names matching column properties, either all of them or a fixed subset.
 */
public interface PropertyListProxy {

    /**
     * This function returns a {@link java.util.List} with  DisplayNames corresponding to columnProperties.
     * @param showAll Whether or not all properties should be visible. If this value is set to {@code false} there is a
     * specific set of propertynames used for the list.
     * @return a List of names
     */
    public List<String> getPropertyListy(boolean showAll);

}
