package com.dratetro.extensions.search;

import com.dratetro.workgroup.gui.search.inner.SearchStateControl;

import java.beans.PropertyChangeListener;

/**
 * This class represents the GUI model. It's the interface between the
 * GUI and the specific perspectives.
 */
public interface SearchViewModel extends SearchStateControl {

    /* short key to search state */
    public static final String PROPERTY_SEARCHING = "searching";

    /* short key to property 'showSearchDetails' */
    public static final String PROPERTY_SHOW_SEARCH_DETAILS = "showSearchDetails";

    /**
     * Property name for context changes, sent to listeners registered through
     * addPropertyChangeListener.
     */
    public static final String PROPERTY_CONTEXT = "context";

    /**
     * Adds the specified property change listener.
     *
     * @param listener   The listener, which will receive model property changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes the specified property change listener.
     *
     * @param listener   The listener, which will not receive model property changes any longer.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Forces the search details to show.
     */
    public void showSearchDetails();

    /**
     * Makes the search button the default button.
     */
    public void setSearchButtonAsDefault();

}
