package net.lorrerel.GUI.search;

import net.lorrerel.GUI.search.factory.SearchComponentFactory;

import org.jetbrains.annotations.NonNls;

/**
 * This item represents a specific tool in the search pane. You can create your own
 * tool combos by constructing this class. You need to return a tool factory and an
 * display name for the item to work.
 */
public class SearchPaneItem {

    private String identifier;
    private String displayName;
    private SearchComponentFactory factory;

    /**
     * Construct a {@code SearchPaneItem}.
     *
     * @param identifier is a unique name used for the created helper button names
     * @param displayName the name used to display the item (cannot be {@code null})
     * @param factory the factory to use for the generation of the search component (cannot be {@code null})
     */
    public SearchPaneItem(@NonNls final String identifier, final String displayName, final SearchComponentFactory factory) {
        // All three arguments are required. equals, hashCode and the generated button names read
        // them without null checks.
        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        if (displayName == null) {
            throw new NullPointerException("displayName");
        }
        if (factory == null) {
            throw new NullPointerException("factory");
        }
        this.identifier = identifier;
        this.displayName = displayName;
        this.factory = factory;
    }


    /**
     * The unique name of this item.
     *
     * @return the unique name for this item.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The name of this item as displayed if selected.
     * @return a short human-readable item name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The factory to use to creat the search components.
     * @return the factory.
     */
    public SearchComponentFactory getFactory() {
        return factory;
    }

    /**
     * Returns displayName, which is the text shown for an item wherever a renderer falls back to
     * toString.
     */
    public String toString() {
        return displayName;
    }

    /**
     * Equality and hash use only identifier. Two items with the same identifier but a different
     * display name or factory are treated as the same item, including when a combo box looks up
     * its selection.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SearchPaneItem that = (SearchPaneItem) o;

        if (!identifier.equals(that.identifier)) return false;

        return true;
    }

    public int hashCode() {
        return identifier.hashCode();
    }
}
