package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.IconStates;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.actions.AbstractSelectableAction;

/**
 * The <code>SwitchFrameSetAction</code> switch the current EditorFrame to another EditorFrame.
 * 
 */
public class SwitchFrameSetAction extends AbstractSelectableAction implements PropertyChangeListener {

    /**
     * The frame set of this action.
     */
    private final FrameSets type;
    /**
     * Local selection flag; it can differ briefly from the application's frame set until
     * updateState runs.
     */
    private boolean isSelectioned = false;

    /**
     * Constructor. Creates the switch action, sets the name from the <code>FrameSets</code>
     * type and attaches the action as listener for change events.
     * 
     * @param type
     *            the <code>FrameSets</code> type.
     * @param key
     *            the key code of the accelerator.
     * @throws NullPointerException
     *             if the <code>type</code> is <code>null</code>.
     */
    public SwitchFrameSetAction(FrameSets type, int key) {

        super(false);

        if (type == null) {
            throw new NullPointerException("type");
        }
        setName(type.getLocalizedName());
        setEnabled(true);
        this.type = type;

        int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        setAcceleratorKey(KeyStroke.getKeyStroke(key, modifier, false));
        EditorApplication mgr = EditorApplication.getInstance();
        // Sets the initial flag before registering, so setSelected only switches the layout when
        // this type is not already active, which the check makes impossible here.
        setSelected(mgr.getFrameSet() == type);
        // The constructor leaks this to the application; dispose must remove it.
        EditorApplication.getInstance().addPropertyChangeListener(this);

    }

    /**
     * {@inheritDoc}
     * 
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        EditorApplication.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Marks the action as selected and switches to its frame set if not already active.
     * 
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean selected) {
        // Only changes are acted on, which also stops the frame set event that updateLayout causes
        // from triggering another switch.
        if (isSelectioned != selected) {
            isSelectioned = selected;
            fireItemEvent();

            EditorApplication mgr = EditorApplication.getInstance();
            // Deselecting never changes the frame set; only the action whose type becomes selected
            // switches the layout.
            if (selected && (mgr.getFrameSet() != type)) {
                updateLayout(mgr);
            }
        }

    }

    /**
     * Updates the layout.
     * 
     * @param mgr
     *            the current EditorApplication.
     */
    private void updateLayout(EditorApplication mgr) {
        mgr.setFrameSet(type);
    }

    /**
     * Returns whether the action is marked as selected.
     * 
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#isSelected()
     */
    @Override
    public boolean isSelected() {
        return isSelectioned;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("editorFrame")
                || evt.getPropertyName().equals("frameSet")) {
            // Every instance re-syncs on a frame set change, so the previously active one
            // deselects itself.
            updateState();
        }
    }

    /**
     * Switches the layout if not already active.
     * 
     * @see net.lorrerel.GUI.actions.AbstractSelectableAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!isSelected()) {
            // When not selected, the base toggle selects it and the layout switches; when already
            // selected, clicking just re-syncs instead of toggling it off.
            super.actionPerformed(e);
        } else {
            updateState();
        }

        // Choosing any frame set always leaves full screen.
        if (EditorApplication.getInstance().isFullSceen()) {
            EditorApplication.getInstance().setFullSceen(false);
        }
    }

    /**
     * Updates the state by the active frame.
     * 
     */
    private void updateState() {
        EditorApplication mgr = EditorApplication.getInstance();
        setSelected(mgr.getFrameSet() == type);
    }

    public String toString() {
        return getName();
    }

    public IconStates getIconStates() {
        return type.getIconStates();
    }

}
