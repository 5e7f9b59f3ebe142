package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractSelectableAction;

/**
 * The <code>FullSimpleMenuAction</code> switch the menu from full menu view to simple menu
 * view.
 * 
 */
public class FullSimpleMenuAction extends AbstractSelectableAction {

    /**
     * Constructor. Creates the switch action.
     * 
     */
    public FullSimpleMenuAction() {
        setEnabled(true);
    }

    /**
     * {@inheritDoc}
     * 
     * @param full
     *            full menu.
     */
    public void setSelected(boolean full) {
        // The selected state is the full menu mode itself; nothing is stored in the action.
        EditorApplication.getInstance().setFullMenuModeEnabled(full);
    }

    /**
     * {@inheritDoc}
     * 
     * @return full menu.
     */
    public boolean isSelected() {
        return EditorApplication.getInstance().isFullMenuModeEnabled();
    }

    /**
     * {@inheritDoc}.
     * 
     * @param e
     *            the event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Toggles by reading the current mode instead of relying on the selection state of the
        // event source, so the menu item and the application never drift apart.
        EditorApplication.getInstance().setFullMenuModeEnabled(!EditorApplication.getInstance().isFullMenuModeEnabled());
    }

}
