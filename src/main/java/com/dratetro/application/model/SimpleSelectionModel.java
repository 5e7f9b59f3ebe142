package com.dratetro.application.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.common.DebugUtilities;

/**
 * Simple selection model. <br>
 * Thread rules: the selection must only be read and changed
 * from the event dispatch thread.
 */
public final class SimpleSelectionModel<T>
{
    /** The current selection */
    private List<T> selection = Collections.emptyList();
    /** The comparator used for sorting the content */
    private Comparator<T> sorter = Comparators.makeNullSafe(new Sorter());

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Returns the current selection. The returned set is a copy of the
     * internal set and can be used as if it where mutable.
     *
     *@return the current selection
     */
    public Set<T> getSelection()
    {
        DebugUtilities.assertIsGuiThread();
        return new HashSet<T>(selection);
    }

    /**
     * Sets the internal selection.
     *
     * @param selection Sets a new selection
     */
    public void setSelection(Set<T> selection)
    {
        // Changes are checked by order. The new set is sorted by identity hash, and listeners are
        // notified only if the sorted list differs from the current selection.
        DebugUtilities.assertIsGuiThread();

        if (selection == null)
            throw new NullPointerException("selection");
        assert !selection.contains(null);

        // This check is true only when the very same object is passed in. That never happens in
        // practice, because the stored list is a private copy.
        if (this.selection == selection) {
            return;
        }

        List<T> copy = new ArrayList<T>(selection);
        Collections.sort(copy, sorter);
        if (selection.size() != this.selection.size() || !this.selection.equals(copy))
        {
            this.selection = Collections.unmodifiableList(copy);
            fireUpdate();
        }
    }

    /**
     * Clears the selection model (empty selection).
     */
    public void clearSelection()
    {
        DebugUtilities.assertIsGuiThread();
        if (!selection.isEmpty()) {
            this.selection = Collections.emptyList();
            fireUpdate();
        }
    }

    /**
     * Adds a selection listener.
     *
     * @param listener the listener to add
     */
    public void addSimpleSelectionListener(SimpleSelectionListener<T> listener)
    {
        listenerList.add(SimpleSelectionListener.class, listener);
    }

    /**
     * Removes a selection listener.
     *
     * @param listener the listener to remove
     */
    public void removeSimpleSelectionListener(SimpleSelectionListener<T> listener)
    {
        listenerList.remove(SimpleSelectionListener.class, listener);
    }

    /**
     * Fires an update of the listeners.
     */
    private void fireUpdate()
    {
        // The event is created lazily, so nothing is allocated when there are no listeners. All
        // listeners share the same event instance.
        SimpleSelectionEvent<T> event = null;
        for (SimpleSelectionListener<T> l: listenerList.getListeners(SimpleSelectionListener.class)) {
            if (event == null)
                event = new SimpleSelectionEvent<T>(this);
            l.selectionChanged(event);
        }
    }

    /**
     * Orders elements by their identity hash code.
     */
    class Sorter implements Comparator<T>
    {
        /**
         * Compares identity hashes by subtraction. This gives a stable order within one session,
         * but not an order based on equality, and two distinct objects can share a hash.
         */
        public int compare(T o1, T o2)
        {
            return System.identityHashCode(o1) - System.identityHashCode(o2);
        }
    }

}
