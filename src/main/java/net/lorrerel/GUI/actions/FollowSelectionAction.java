package net.lorrerel.GUI.actions;

/**
 * An Action that has state and name
 */
public class FollowSelectionAction extends AbstractSelectableAction {

    private boolean selected;

    public FollowSelectionAction() {
        this(false);
    }

    /**
     * Create new FollowSelectionAction instance.
     * 
     * @param selected initial state of action
     */
    public FollowSelectionAction(boolean selected) {
        // The field starts false, so constructing with true fires an item event and constructing
        // with false fires none.
        setSelected(selected);
        setEnabled(true);
    }

    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#isSelected()
     */
    public boolean isSelected() {
        return this.selected;
    }

    /* (non-Javadoc)
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#setSelected(boolean)
     */
    public void setSelected(boolean newValue) {
        // An item event fires only on a real change, so setting the same value twice notifies no
        // one.
        if (this.selected != newValue) {
            this.selected = newValue;
            super.fireItemEvent();
        }
    }

}
