package com.dratetro.application.model;

import java.util.EventListener;

/**
 * Listener listening for selection changes in a {@link SimpleSelectionModel}.
 */
public interface SimpleSelectionListener<T> extends EventListener
{
    /**
     * Notifies when the selection has changed.
     *
     * @param e the selection event
     */
    public void selectionChanged(SimpleSelectionEvent<T> e);

}
