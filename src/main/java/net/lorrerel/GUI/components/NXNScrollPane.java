package net.lorrerel.GUI.components;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Used to pass opaque/background settings to the viewport of a JScrollPane.
 */
public class NXNScrollPane extends JScrollPane {
    /**
     * Create a scrollpane
     */
    public NXNScrollPane() {
        init();
    }

    /**
     * Create a scrollpane around given view.
     * 
     * @param view
     *            view.
     */
    public NXNScrollPane(Component view) {
        super(view);
        init();
    }

    /**
     * Creates and return a viewport that will copy the opaque/background
     * properties of the embedded view.
     * 
     * @return viewport with listener installed.
     */
    @Override
    protected JViewport createViewport() {
        return new Viewport();
    }

    private void init() {
    }

    private static class Viewport extends JViewport implements PropertyChangeListener {
        @Override
        public void setView(Component view) {
            Component oldView = null;
            // getView throws when the viewport has no child, so the old view is only asked for
            // when a component is present.
            if (getComponentCount() > 0) {
                oldView = getView();
            }
            if (oldView != null) {
                oldView.removePropertyChangeListener(this);
            }
            super.setView(view);
            if (view != null) {
                view.addPropertyChangeListener(this);
                // The viewport copies the background and opaque values of the new view right away;
                // later changes come in through propertyChange.
                setBackground(view.getBackground());
                setOpaque(view.isOpaque());
            }
        }

        public void propertyChange(final PropertyChangeEvent evt) {
            // Only the opaque and background properties are copied; every other property change of
            // the view is ignored.
            if (evt.getPropertyName().equals("opaque")) {
                Boolean opaque = (Boolean) evt.getNewValue();
                setOpaque(opaque.booleanValue());
            } else if (evt.getPropertyName().equals("background")) {
                Color background = (Color) evt.getNewValue();
                setBackground(background);
            }
        }
    }
}
