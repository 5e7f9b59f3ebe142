package net.lorrerel.GUI.search;

import java.util.Arrays;
import java.util.List;

/**
 * A set of {@link SearchPaneItem}, those will be used to display the combobox. Users can select
 * one ore more condition items to extend the search based on additional criteria.
 *
 *
 */
public class SearchPaneConfiguration {

    /**
     * An empty configuration object not containing any items.
     */
    public static final SearchPaneConfiguration EMPTY_CONFIGURATION = new SearchPaneConfiguration(Arrays.<SearchPaneItem>asList());

    /**
     * The list passed in is stored as is. Later changes to it show up in getItems.
     */
    final List<SearchPaneItem> items;

    /**
     * Construct the configuration object for a list of search pane items.
     */
    public SearchPaneConfiguration(List<SearchPaneItem> items) {
        // No null check, so a null list is accepted here.
        this.items = items;
    }

    /**
     * These items will be used to display the combobox. Users can select
     * one ore more condition items to extend the search based on additional criteria.
     *
     * @return All item to build special categories etc.
     */
    public List<SearchPaneItem> getItems() {
        return items;
    }
}
