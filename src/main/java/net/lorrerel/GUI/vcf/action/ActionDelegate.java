/*
 * Wraps whichever Swing Action is currently bound to one ActionKey, so that a fixed listener can
 * invoke that action and follow its enabled state as the binding changes. setAction swaps the
 * target, moving the property listener from the old action to the new one. It then notifies change
 * listeners. The inner listener also notifies them whenever the bound action's "enabled" property
 * changes. Callers read isEnabled from their change listener to mirror the current state.
 */
package net.lorrerel.GUI.vcf.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

final class ActionDelegate implements ActionListener {

    /**
     * Each call returns a new instance; delegates are not shared per key.
     */
    public static ActionDelegate valueOf(ActionKey actionKey) {
        return new ActionDelegate(actionKey);
    }

    private final ActionKey actionKey;

    /**
     * Holds only ChangeListener entries; they are notified when the target action is swapped or
     * its enabled flag flips.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * One listener instance is reused so the same object can be removed from the old action and
     * added to the new one.
     */
    private EnableListener actionListener = new EnableListener();

    /**
     * May be null, meaning no action is bound; the delegate then reports itself disabled and
     * ignores events.
     */
    private Action action;

    private ActionDelegate(ActionKey actionKey) {
        if (actionKey == null) {
            throw new NullPointerException("actionId");
        }
        this.actionKey = actionKey;
    }

    public final ActionKey getActionKey() {
        return actionKey;
    }

    public final boolean isEnabled() {
        return action != null && action.isEnabled();
    }

    /**
     * Events arriving while unbound or disabled are silently dropped.
     */
    public final void actionPerformed(ActionEvent e) {
        if (isEnabled()) {
            action.actionPerformed(e);
        }
    }

    void setAction(Action action) {
        // Setting the same instance again is a no-op and fires no event; switching to or from null
        // does fire one.
        if (this.action != action) {
            unregister(this.action);
            register(action);
            this.action = action;
            fireChangeEvent();
        }
    }

    private void register(Action action) {
        if (action != null) {
            action.addPropertyChangeListener(actionListener);
        }
    }

    private void unregister(Action action) {
        if (action != null) {
            action.removePropertyChangeListener(actionListener);
        }
    }

    private void fireChangeEvent() {
        // The event object is created lazily, so nothing is allocated when there are no listeners.
        ChangeEvent event = null;
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            if (event == null) {
                event = new ChangeEvent(this);
            }
            l.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    private class EnableListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Only "enabled" changes are forwarded; name or icon changes on the bound action do
            // not reach listeners.
            if (evt.getPropertyName().equals("enabled")) {
                fireChangeEvent();
            }
        }

    }

}
