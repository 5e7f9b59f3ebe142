/*
 * A toggle button bound to an action, with margin and borders taken from the UIManager toolbar
 * keys. Changes to the action's properties reach the button through a listener that holds the
 * button weakly and removes itself from the action once the button is gone. When all three borders
 * are defined, a model change listener picks the border from the selected, rollover and armed
 * states.
 */
package net.lorrerel.GUI.components;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.WeakTargetListener;

/**
 * JToggleButton derived class that can bind to an Action.<br>
 * The borders of the button are taken from the uidefaults:<br>
 * - ToolbarButton.border<br>
 * - ToolbarButton.mouseOverBorder<br>
 * - ToolbarButton.mousePressedBorder<br>
 * - ToolbarButton.margin
 */
public class NodeActionToggleButton extends JToggleButton {

    /** The left/top/right/bottom margin to use by default. */
    private static final Insets INSET_SHRINKWRAP = new Insets(0, 0, 0, 0);

    /** The default border. */
    private Border defaultBorder;

    private Border mouseOverBorder;

    private Border mousePressedBorder;

    /**
     *
     * @param action
     *            a node action.
     */
    public NodeActionToggleButton(AbstractGUIAction action) {

        // Falls back to zero insets when the look and feel defines no toolbar margin.
        Insets margin = UIManager.getInsets("ToolbarButton.margin");
        if (margin == null) {
            margin = INSET_SHRINKWRAP;
        }

        // The borders are read once here; setUI later reapplies only the default border key.
        this.defaultBorder = UIManager.getBorder("ToolbarButton.border");
        this.mouseOverBorder = UIManager.getBorder("ToolbarButton.mouseOverBorder");
        this.mousePressedBorder = UIManager.getBorder("ToolbarButton.mousePressedBorder");

        // setAction calls configurePropertiesFromAction, so the tooltip, command, enabled state
        // and icon are set from the action here.
        setAction(action);
        setMargin(margin);
        setRequestFocusEnabled(false);
        // Border switching is installed only when all three borders exist; otherwise the button
        // keeps the look-and-feel border.
        if (defaultBorder != null && mouseOverBorder != null && mousePressedBorder != null) {
            getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    ButtonModel model = (ButtonModel) e.getSource();
                    Border border = defaultBorder;
                    // Selected wins: a selected button shows the pressed border even without the
                    // mouse. Unselected with rollover shows pressed when armed and mouse-over when
                    // not; any other state shows the default border.
                    if (model.isSelected()) {
                        border = mousePressedBorder;
                    } else if (model.isRollover()) {
                        if (model.isArmed()) {
                            border = mousePressedBorder;
                        } else {
                            border = mouseOverBorder;
                        }
                    }
                    setBorder(border);
                }

            });
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configurePropertiesFromAction(final Action action) {

        // update tooltip.
        updateTooltip(action);

        // The action command follows the action name, and the property listener keeps it in sync
        // when the name changes.
        setActionCommand((String) action.getValue(Action.NAME));

        setEnabled(action.isEnabled());

        // A null icon value clears the button icon.
        setIcon((Icon) action.getValue(Action.SMALL_ICON));
    }

    private void updateTooltip(final Action action) {
        String descr = (String) action.getValue(Action.SHORT_DESCRIPTION);
        String name = (String) action.getValue(Action.NAME);
        // The short description is preferred; the name is used only when there is no description.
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
    protected PropertyChangeListener createActionPropertyChangeListener(final Action action) {

        // The listener holds this button weakly, so the action does not keep the button alive.
        return new ActionPropertyChangeListener(this);

    }

    @Override
    public void addNotify() {
        super.addNotify();
        // restore the default border when added to a hierarchy.
        if (defaultBorder != null) {
            // This replaces any state border; the change listener sets the state border again on
            // the next model change.
            setBorder(defaultBorder);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUI(ComponentUI newUI) {
        // The new UI may install its own border, so the toolbar border is set again after it.
        super.setUI(newUI);
        // reapply the toolbar border after a UI change.
        Border border = UIManager.getBorder("ToolbarButton.border");
        if (border != null) {
            setBorder(border);
        }
    }

    private static class ActionPropertyChangeListener extends WeakTargetListener implements PropertyChangeListener {

        public ActionPropertyChangeListener(final NodeActionToggleButton button) {
            super(button);
        }

        public void propertyChange(PropertyChangeEvent e) {
            NodeActionToggleButton button = (NodeActionToggleButton) getTarget();
            // A null target means the button was collected, so the listener detaches itself from
            // the action.
            if (button == null) {
                removeFromSource(e, PropertyChangeListener.class);
            } else {
                String name = e.getPropertyName();
                if (name.equals("enabled")) {
                    boolean enabled = (Boolean) e.getNewValue();
                    button.setEnabled(enabled);
                } else if (name.equals(Action.NAME)) {
                    button.updateTooltip((Action) e.getSource());
                    // The new name becomes the action command, and the tooltip is recomputed from
                    // the action.
                    button.setActionCommand(e.getNewValue().toString());
                } else if (name.equals(Action.SHORT_DESCRIPTION)) {
                    button.updateTooltip((Action) e.getSource());
                } else if (name.equals(Action.SMALL_ICON)) {
                    button.setIcon((Icon) e.getNewValue());
                }
            }
        }

    }

}
