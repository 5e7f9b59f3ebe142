package net.lorrerel.GUI.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.EventListenerList;

/**
 * An action with a selected state, shown as a check box or radio button menu item; subclasses
 * keep the state and call fireItemEvent when it changes.
 */
public abstract class AbstractSelectableAction extends AbstractGUIAction implements SelectableAction {

    private final EventListenerList itemListeners = new EventListenerList();

    public AbstractSelectableAction() {
        super();
    }

    public AbstractSelectableAction(boolean automaticNameCreation) {
        super(automaticNameCreation);
    }

    public AbstractSelectableAction(String iconResource, int acceleratorKey) {
        super(iconResource, acceleratorKey);
    }

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);

    /** Choosing the action switches its selected state. */
    public void actionPerformed(ActionEvent e) {
        // Nothing fires here; listeners hear of the change only if setSelected calls
        // fireItemEvent.
        setSelected(!isSelected());
    }

    public Object[] getSelectedObjects() {
        // Null when not selected, as ItemSelectable expects.
        return isSelected() ? new Object[] { this } : null;
    }

    public void addItemListener(ItemListener l) {
        itemListeners.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        itemListeners.remove(ItemListener.class, l);
    }

    /**
     * Tells the item listeners the current selected state.
     */
    protected void fireItemEvent() {
        // Reports the current state, so a call when nothing changed still notifies the listeners.
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        // getListeners returns a new array, so a listener may remove itself during this loop.
        for (ItemListener l : itemListeners.getListeners(ItemListener.class))
            l.itemStateChanged(e);
    }
}
