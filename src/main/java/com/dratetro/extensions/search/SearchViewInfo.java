package com.dratetro.extensions.search;

import net.lorrerel.GUI.vcf.ViewInfo;

public final class SearchViewInfo extends ViewInfo {

    private final String id;
    private final int sortOrder;
    private final CategoryInfo category;

    /**
     * Constructor.
     *
     * @param name          the display name of the view.
     * @param category      the category of the view.
     * @param id            the id to identify this view.
     * @param sortOrder     the sort order of the view.
     */
    public SearchViewInfo(String name, CategoryInfo category, String id, int sortOrder) {
        // The category must not be null, since its display name is read before any check; it is
        // also what the base view info receives as its second value.
        super(name, category.getDisplayName());
        // Only the id is checked for null; the name is passed through unchanged.
        if (id == null) {
            throw new NullPointerException("id");
        }
        this.id = id;
        this.sortOrder = sortOrder;
        this.category = category;
    }

    public CategoryInfo getCategoryInfo() {
        return category;
    }

    public String getId() {
        return id;
    }
    public int getSortOrder(){
        return sortOrder;
    }
}
