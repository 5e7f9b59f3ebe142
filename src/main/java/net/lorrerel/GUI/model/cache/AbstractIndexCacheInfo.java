package net.lorrerel.GUI.model.cache;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Keeps the change listeners of an index cache info; subclasses call fireChangeEvent when the
 * indices change.
 */
public abstract class AbstractIndexCacheInfo implements IndexCacheInfo {

    private final EventListenerList listeners = new EventListenerList();

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    protected void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class))
            l.stateChanged(e);
    }
}
