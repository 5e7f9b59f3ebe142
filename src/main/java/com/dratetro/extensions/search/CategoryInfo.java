/*
 * Holds a category's display name and sort order as an immutable value made only through the
 * static factory. Equality and hash code use both fields, so two categories with the same name but
 * different sort orders are distinct.
 */
package com.dratetro.extensions.search;

/**
 * A group of search views in the search type chooser; groups are sorted by sort order, then by name.
 */
public final class CategoryInfo {

    private final String displayName;
    private final int sortOrder;

    public static CategoryInfo create(String displayName, int sortOrder) {
        return new CategoryInfo(displayName, sortOrder);
    }

    private CategoryInfo(String displayName, int sortOrder) {
        if (displayName == null) throw new NullPointerException("displayName");
        this.displayName = displayName;
        this.sortOrder = sortOrder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean equals(Object o) {
        return o instanceof CategoryInfo && ((CategoryInfo) o).displayName.equals(displayName) && ((CategoryInfo) o).sortOrder == sortOrder;
    }

    public int hashCode() {
        // Example: name "A" (hash code 65) with sort order 2 gives 65 * 31 + 2 = 2017; int
        // overflow just wraps, which hashCode allows.
        return displayName.hashCode() * 31 + sortOrder;
    }

    public String toString() {
        return displayName;
    }
}
