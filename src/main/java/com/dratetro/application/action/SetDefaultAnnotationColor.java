package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.editor.ui.util.ColorInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.GUI.util.ColorIcon;
import net.lorrerel.common.Settings;

/**
 * Action the set the default annotation color.
 * 
 */
public class SetDefaultAnnotationColor extends AbstractSelectableAction {

    /**
     * The color of the action.
     */
    private final ColorInfo color;

    /**
     * The action update handler.
     */
    private final ActionUpdateHandler updateHandler;

    /**
     * Constructor.
     * 
     * @param color
     *            the color this action represents.
     */
    public SetDefaultAnnotationColor(ColorInfo color) {
        super(false);

        if (color == null) {
            throw new NullPointerException("color");
        }

        setEnabled(true);
        this.color = color;
        updateHandler = new ActionUpdateHandler(color);
        // Listens on Settings, not on the application; dispose has to remove this listener or the
        // action stays reachable from Settings.
        Settings.getInstance().addPropertyChangeListener(updateHandler);
        setName(color.getLocalizedName());
        setMnemonicKey(color.getMnemonic());
        setIcon(new ColorIcon(color.toColor()));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void dispose() {
        // The listener is removed before the base dispose runs.
        Settings.getInstance().removePropertyChangeListener(updateHandler);

        super.dispose();

    }

    /**
     * {@inheritDoc}
     * 
     * @return <code>true</code> if this states the default color.
     */
    @Override
    public boolean isSelected() {

        // Identity comparison: only the same ColorInfo instance counts as selected, not an equal
        // one.
        return EditorApplication.getInstance().getDefaultAnnotationColor() == color;
    }

    /**
     * {@inheritDoc}
     * 
     * @param selected
     *            <code>true</code> to set the selected to the default annotation color, otherwise
     *            do nothing.
     */
    @Override
    public void setSelected(boolean selected) {
        // Deselecting does nothing, so a radio-style group always keeps exactly one default color
        // and cannot end up with none.
        if (selected) {
            EditorApplication.getInstance().setDefaultAnnotationColor(color);
        }

    }

    /**
     * The action update handler.
     * 
     */
    private class ActionUpdateHandler implements PropertyChangeListener {

        /**
         * The colors of the handler.
         */
        private final ColorInfo color;

        /**
         * Constructor.
         * 
         * @param color
         *            the color of the handler.
         */
        public ActionUpdateHandler(ColorInfo color) {
            // Holds the same instance as the outer action; the comparison below depends on that
            // identity.
            this.color = color;
        }

        /**
         * {@inheritDoc}
         * 
         * @param evt
         *            the property change event.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("EditorApplication.DefaultAnnotationColorKey")) {
                // Each color action gets the change and re-derives its own state; the one matching
                // the new default becomes selected, and the others pass false, which setSelected
                // ignores.
                setSelected(EditorApplication.getInstance().getDefaultAnnotationColor() == color);
            }
        }

    }

}
