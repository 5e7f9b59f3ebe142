package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;

import net.lorrerel.GUI.actions.AbstractSelectableAction;

/**
 * Action that will hide or show all available locators.
 * 
 */
public class HideLocatorsAction extends AbstractSelectableAction {
    
    /**
     * Constructor.
     * 
     */
    public HideLocatorsAction() {
        setEnabled(true);
    }
    
    /**
     * {@inheritDoc}
     *
     * @param hide <code>true</code> hide the locators, <code>false</code> otherwise.
     */
    public void setSelected(boolean hide) {
        // Selected means hidden, so the flag is inverted on the way into the application and on
        // the way back out.
        EditorApplication.getInstance().setLocatorsVisible(!hide);
    }
    
    /**
     * {@inheritDoc}
     *
     * @return <code>true</code> if selected, <code>false</code> otherwise.
     */
    public boolean isSelected() {

        // Mirrors the inversion in setSelected; changing one without the other flips the check
        // mark.
        return !EditorApplication.getInstance().isLocatorsVisible();
    }
}
