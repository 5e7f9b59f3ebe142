package net.lorrerel.GUI.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Keeps the change listeners of a status pane info; subclasses call fireChangeEvent when any of
 * the shown figures changes.
 */
public abstract class AbstractStatusPaneInfo implements StatusPaneInfo {

    private final EventListenerList listeners = new EventListenerList();

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    /**
     * One event object is shared by all listeners; getListeners returns a fresh array, so a
     * listener may add or remove listeners while notified.
     */
    protected void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class))
            l.stateChanged(e);
    }
}
