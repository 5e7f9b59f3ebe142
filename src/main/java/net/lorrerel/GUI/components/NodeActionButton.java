package net.lorrerel.GUI.components;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.util.ButtonRolloverHandler;
import net.lorrerel.GUI.util.WeakTargetListener;

/**
 * JButton derived class that can bind to an Action.<br>
 * The border of the button can be overwritten by specifying the border
 * parameters in the constructor.<br>
 * The border parameters can also be omitted when declaring the border property
 * in the uidefaults:<br>
 * - ToolbarButton.border<br>
 * - ToolbarButton.mouseOverBorder<br>
 * - ToolbarButton.mousePressedBorder<br>
 * - ToolbarButton.margin<br>
 * Additionally the fired action events carry the modifiers of the mouse press
 * that triggered the button.
 */
public class NodeActionButton extends JButton {

    /** The left/top/right/bottom margin to use by default. */
    private static final Insets INSET_SHRINKWRAP = new Insets(0, 0, 0, 0);

    /** The default border. */
    private Border defaultBorder;

    /**
     * Create a button bound to the given action.
     * @param action the action to bind. Cannot be null.
     * @param defaultBorder the border that is used by default.
     * @param mouseOverBorder the border that will be set when the mouse enters
     *        the button.
     * @param mousePressedBorder the border that will be set when the button
     *        is pressed.
     */
    public NodeActionButton(final Action action, final Border defaultBorder, final Border mouseOverBorder,
            final Border mousePressedBorder) {
        this.defaultBorder = defaultBorder;

        // The model must be in place before setAction, because the action's events are fired
        // through this model and carry its modifiers.
        setModel(new ModifierButtonModel(this));
        setAction(action);

        // the existance of other borders can be used to
        // detect if the rollover border is used or not.
        if (defaultBorder != null && mouseOverBorder != null && mousePressedBorder != null) {
            new ButtonRolloverHandler(this, defaultBorder, mousePressedBorder, mouseOverBorder);
        }

        // Falls back to zero insets when the look and feel defines no ToolbarButton.margin.
        Insets margin = UIManager.getInsets("ToolbarButton.margin");
        if (margin == null) {
            margin = INSET_SHRINKWRAP;
        }
        setMargin(margin);
        setRequestFocusEnabled(false);
    }

    /**
     *
     * @param action
     *            the action to bind.
     */
    public NodeActionButton(final Action action) {
        this(action, UIManager.getBorder("ToolbarButton.border"), UIManager.getBorder("ToolbarButton.mouseOverBorder"),
                UIManager.getBorder("ToolbarButton.mousePressedBorder"));

    }

    /**
     * Overwritten method to always update icon/name/tooltip and enabled state.
     * @param action
     *            never null.
     */
    @Override
    protected void configurePropertiesFromAction(final Action action) {
        setEnabled(action.isEnabled());

        // update icon and tooltip.
        setIcon((Icon) action.getValue(Action.SMALL_ICON));
        updateTooltip(action);

        // The action command is the action's NAME, so listeners see the name rather than the
        // button text.
        setActionCommand((String) action.getValue(Action.NAME));
    }

    /**
     * Overwritten method to provide default implementation that issue icon,
     * name, tooltip and enabled updates.
     * @param action
     *            never null.
     * @return the listener bound weakly to this button.
     */
    @Override
    protected PropertyChangeListener createActionPropertyChangeListener(final Action action) {

        // The button is held weakly, so an action that outlives the button does not keep it alive;
        // see the null target case below.
        return new ActionPropertyChangeListener(this);

    }

    private void updateTooltip(final Action action) {
        String descr = (String) action.getValue(Action.SHORT_DESCRIPTION);
        String name = (String) action.getValue(Action.NAME);
        // A short description takes precedence; the name is only shown when no description is set.
        if (descr != null) {
            setToolTipText(descr);
        } else {
            setToolTipText(name);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // restore the default border when added to a hierarchy.
        if (defaultBorder != null) {
            setBorder(defaultBorder);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUI(ComponentUI newUI) {
        // A look-and-feel change would otherwise install the UI's own border in place of the
        // toolbar border.
        super.setUI(newUI);
        // reapply the toolbar border after a UI change.
        Border border = UIManager.getBorder("ToolbarButton.border");
        if (border != null) {
            setBorder(border);
        }
    }

    private static class ActionPropertyChangeListener extends WeakTargetListener implements PropertyChangeListener {

        public ActionPropertyChangeListener(final NodeActionButton button) {
            super(button);
        }

        public void propertyChange(PropertyChangeEvent e) {
            NodeActionButton button = (NodeActionButton) getTarget();
            if (button == null) {
                // Once the button has been collected, the listener removes itself from the action
                // at the next event.
                removeFromSource(e, PropertyChangeListener.class);
            } else {
                String name = e.getPropertyName();
                if (name.equals("enabled")) {
                    boolean enabled = (Boolean) e.getNewValue();
                    button.setEnabled(enabled);
                } else if (name.equals(Action.NAME)) {
                    button.updateTooltip((Action) e.getSource());
                    // A null new NAME value throws here, since toString is called on it.
                    button.setActionCommand(e.getNewValue().toString());
                } else if (name.equals(Action.SHORT_DESCRIPTION)) {
                    button.updateTooltip((Action) e.getSource());
                } else if (name.equals(Action.SMALL_ICON)) {
                    button.setIcon((Icon) e.getNewValue());
                }
            }
        }

    }

    /**
     * Custom button model that remembers the mouse modifiers of an mouse event
     * that was used to trigger this button and passes them on in the fired
     * action events.
     */
    private static class ModifierButtonModel extends DefaultButtonModel {

        private int modifier = 0;

        public ModifierButtonModel(final JButton button) {
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent e) {
                    // Stored on press and used when the action fires on release, so the action
                    // event carries the modifiers held at press time.
                    modifier = e.getModifiers();
                }
            });
        }

        /**
         * Overwrites the action event and sets our modifiers.
         */
        @Override
        protected void fireActionPerformed(ActionEvent e) {
            // A new event is built because ActionEvent modifiers cannot be changed after
            // construction.
            e = new ActionEvent(e.getSource(), e.getID(), e.getActionCommand(), modifier);
            super.fireActionPerformed(e);
        }

    }

}
