package com.dratetro.workgroup.gui.search.inner;

/**
 * Controls and reports the state of the concrete search operation.
 */
public interface SearchStateControl {

    /**
     * Called on the Swing event thread when a search production starts or ends.
     */
    void setSearching(boolean searching);

    boolean isSearching();

    /**
     * Sets the name of the search view.
     * @param name
     */
    void setViewName(String name);

    /**
     * Gets the name of the search view.
     */
    String getViewName();
}
