package com.dratetro.extensions.search;

import javax.swing.event.EventListenerList;

/**
 * Helper class to dispatch events easily.
 */
final class SearchViewEventSupport {

    /**
     * List who keep all SearchViewEvent listeners.
     */
    private final EventListenerList eventListener = new EventListenerList();

    /**
     * Sends <code>SearchViewEvent</code> to all listeners.
     *
     * @param event the SearchViewEvent to dispatch.
     */
    public void dispatchStart(SearchViewEvent event) {
        // Null is rejected before any listener runs, so no listener ever receives a null event.
        if (event == null) {
            throw new NullPointerException("event");
        }
        // getListeners returns a snapshot array, so a listener may add or remove listeners during
        // dispatch without disturbing this loop.
        for (SearchViewListener l : eventListener.getListeners(SearchViewListener.class)) {
            l.startSearch(event);
        }
    }

    /**
     * Sends <code>SearchViewEvent</code> to all listeners.
     *
     * @param event the SearchViewEvent to dispatch.
     */
    public void dispatchStop(SearchViewEvent event) {
        if (event == null) {
            throw new NullPointerException("event");
        }

        // Listeners run in turn on the calling thread; an exception from one stops delivery to the
        // rest.
        for (SearchViewListener l : eventListener.getListeners(SearchViewListener.class)) {
            l.stopSearch(event);
        }
    }

    /**
     * Sends <code>SearchViewEvent</code> to all listeners.
     *
     * @param event the SearchViewEvent to dispatch.
     */
    public void dispatchClear(SearchViewEvent event) {
        if (event == null) {
            throw new NullPointerException("event");
        }

        for (SearchViewListener l : eventListener.getListeners(SearchViewListener.class)) {
            l.clearSearch(event);
        }
    }

    /**
     * Sends <code>SearchViewEvent</code> to all listeners.
     *
     * @param event the SearchViewEvent to dispatch.
     */
    public void dispatchSave(SearchViewEvent event) {
        if (event == null) {
            throw new NullPointerException("event");
        }
        for (SearchViewListener l : eventListener.getListeners(SearchViewListener.class)) {
            l.saveSearch(event);
        }
    }

    /**
     * Adds a SearchViewListener listener.
     *
     * @param l the new SearchViewListener.
     */
    public void addSearchViewListener(SearchViewListener l) {
        // EventListenerList keeps duplicates, so adding the same listener twice makes it receive
        // each event twice.
        eventListener.add(SearchViewListener.class, l);
    }

    /**
     * Removes a SearchViewListener listener.
     *
     * @param l the SearchViewListener to remove.
     */
    public void removeSearchViewListener(SearchViewListener l) {
        // Removes one registration only; a listener added twice stays registered once.
        eventListener.remove(SearchViewListener.class, l);
    }
}
