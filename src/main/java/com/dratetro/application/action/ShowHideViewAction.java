package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.ViewDescription;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractSelectableAction;

/**
 * The <code>ShowHideViewAction</code> switch the visibillity of a certain
 * <code>ViewDescription</code>.
 * 
 */
public class ShowHideViewAction extends AbstractSelectableAction implements PropertyChangeListener {
    
    /**
     * The view description.
     */
    private final ViewDescription description;
    
    /**
     * Constructor. Creates the switch action.
     * 
     * @param description the view description.
     * @param shortCut the accelerator key.
     * @throws NullPointerException if the <code>description</code> is <code>null</code>.
     */
    public ShowHideViewAction(ViewDescription description, KeyStroke shortCut) {
        super(false);
        
        if (description == null) {
            throw new NullPointerException("description");
        }
        setAcceleratorKey(shortCut);
        
        this.description = description;
        
        String name = description.getDetails().getDisplayName();
        // Falls back to the enum-style toString when no display name is set, so the name pattern
        // always gets a non-null argument.
        name = (name != null) ? name : description.toString(); 
        setName(
            GuiLocalization.getInstance().formatMessage("com.dratetro.application.action.ShowHideViewAction.Pattern",
                new Object[] {name}));
        setEnabled(true);
        
        // Registered before the first update; dispose removes it again.
        EditorApplication.getInstance().addPropertyChangeListener(this);
        // Initial enabled and check state are taken from the current frame set.
        updateAction();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void dispose() {
        super.dispose();
        EditorApplication.getInstance().removePropertyChangeListener(this);
    }
    
    /**
     * {@inheritDoc}
     *
     * @param evt the change event.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // A frame or frame set change can add or remove this view, and a visibility settings key
        // change flips the check mark; other properties are ignored.
        if (evt.getPropertyName().equals("editorFrame")) {
            updateAction();
        } else if (evt.getPropertyName().equals("frameSet")) {
            updateAction();
        } else if (evt.getPropertyName().equals(description.toVisiblitySettingsKey())) {
            updateAction();
        }
    }

    /**
     * Update the action, checks if the view can be viewed by the current EditorFrame and marks the
     * action with the current visibledity.
     * 
     */
    private void updateAction() {
        EditorApplication mgr = EditorApplication.getInstance();
        // Disabled when the current frame set does not contain the view, so it cannot be toggled
        // there.
        setEnabled(inFrameSet(mgr));
        
        // Fired without a state change so that menus re-query isSelected after any of the watched
        // properties change.
        fireItemEvent();
    }

    /**
     * Checks if the view can be viewed by the current EditorFrame.
     * 
     * @param mgr the current EditorApplication.
     * @return <code>true</code> if the current EditorFrame support the view, otherwise
     *         <code>false</code>.
     */
    private boolean inFrameSet(EditorApplication mgr) {
        return mgr.getFrameSet().getViewDescriptions().contains(description);
    }

    /**
     * {@inheritDoc}
     *
     * @param newValue new visibility value.
     */
    public void setSelected(boolean newValue) {
        // Skipped when nothing changes, which avoids a redundant setVisible and event.
        if (newValue != isSelected()) {
            EditorApplication mgr = EditorApplication.getInstance();
            mgr.setVisible(description, newValue);
            fireItemEvent();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return visibility of the view.
     */
    public boolean isSelected() {
        final EditorApplication mgr = EditorApplication.getInstance();
        // Selection is read live from the application, so the action holds no copy that could go
        // stale.
        return mgr.isVisible(description);
    }
    
}
