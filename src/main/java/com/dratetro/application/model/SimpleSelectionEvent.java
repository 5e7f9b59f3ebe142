package com.dratetro.application.model;

import java.util.Collection;
import java.util.EventObject;

/**
 * Simple selection event for use with the {@link SimpleSelectionModel}.
 */
public class SimpleSelectionEvent<T> extends EventObject
{
    /**
     * Carries no selection data; every getter reads the source model's current selection.
     */
    private static final long serialVersionUID = -1933201144025986059L;

    /**
     * Constructs a selection event.
     *
     * @param source the source that fired this event
     */
    SimpleSelectionEvent(SimpleSelectionModel<T> source)
    {
        super(source);
    }

    /**
     * Returns the current selection of the event source.
     *
     * @return the selected elements
     */
    public Collection<T> getSelection()
    {
        return getSource().getSelection();
    }

    /**
     * Returns true if the selection in the event source is empty.
     *
     * @return true if empty
     */
    public boolean isEmptySelection()
    {
        return getSelection().isEmpty();
    }

    /**
     * Returns true if the selection in the event source contains only one element.
     *
     * @return true if the selection contains only one element
     */
    public boolean isSingleSelection()
    {
        return getSelection().size()==1;
    }

    @Override
    public SimpleSelectionModel<T> getSource()
    {
        // Safe cast, because the only constructor takes a SimpleSelectionModel.
        return (SimpleSelectionModel<T>) super.getSource();
    }

}
