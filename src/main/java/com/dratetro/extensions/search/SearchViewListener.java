package com.dratetro.extensions.search;

import java.util.EventListener;

/**
 * Listener for search actions.
 */
public interface SearchViewListener extends EventListener {

    /**
     * This means start.
     *
     * @param event GUI-Event.
     */
    void startSearch(SearchViewEvent event);

    /**
     * This means stop.
     *
     * @param event GUI-Event.
     */
    void stopSearch(SearchViewEvent event);

    /**
     * This means clear.
     *
     * @param event GUI-Event.
     */
    void clearSearch(SearchViewEvent event);

    /**
     * This means save the search filter.
     *
     * @param event GUI-Event.
     */
    void saveSearch(SearchViewEvent event);
}
