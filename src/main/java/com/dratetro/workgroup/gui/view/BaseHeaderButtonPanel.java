/*
 * Panel holding a pin toggle button and a close button that stay in step with the pin and close
 * actions of a NodeView. The constructor creates both buttons and one ActionPropertyListener per
 * button, then binds the view's current actions through setPinAction and setCloseAction. Each
 * setter detaches the button and listeners from the previous action before attaching them to the
 * new one. It enables the button only when an action is present and uses the action's NAME as
 * tooltip. Later NAME changes reach the tooltip through ActionPropertyListener, and selection
 * changes of the pin action reach the toggle state through PinItemListener.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.components.ViewButtonHeader;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.vcf.view.NodeView;

public class BaseHeaderButtonPanel extends JPanel {
    /**
     * Looked up from UIManager once, when the class is initialised, so it reflects the
     * look-and-feel defaults at that moment.
     */
    private static final Icon CLOSE_ICON = UIManager.getIcon("SearchHeaderButtonPanel.CloseButtonIcon");

    private PinItemListener pinListener;
    private Action closeAction;

    private AbstractButton closeButton;
    private JToggleButton pinButton;

    private SelectableAction pinAction;
    private PropertyChangeListener closeActionListener;
    private PropertyChangeListener pinActionListener;
    

    public BaseHeaderButtonPanel(NodeView view) {
        super();
        setLayout(new BorderLayout());

        // create default buttons
        pinButton = createPinButton();
        // Buttons must exist before the listeners below, whose constructor rejects a null button,
        // and before the setters, which register the actions on them.
        closeButton = createCloseButton();

        // init the property listeners
        closeActionListener = new ActionPropertyListener(closeButton);
        pinActionListener = new ActionPropertyListener(pinButton);

        // set initial actions, this updates the buttons
        setPinAction(view.getPinAction());
        // The fields start as null, so any non-null action passes the setters' change check and
        // gets wired up; a null action fails that check and leaves the button as created.
        setCloseAction(view.getCloseAction());
    }

    /**
     * @return the pinButton
     */
    public JToggleButton getPinButton() {
        return pinButton;
    }

    /**
     * @return the closeButton
     */
    public AbstractButton getCloseButton() {
        return closeButton;
    }

    /**
     * @param pinAction the pinAction to be set
     */
    public void setPinAction(final SelectableAction pinAction) {
        // Reassigning the same action is a no-op, so listeners are not added twice for it.
        if (this.pinAction != pinAction) {
            SelectableAction old = this.pinAction;
            this.pinAction = pinAction;
            if (old != null) {
                pinButton.removeActionListener(old);
                // Listeners leave the old action before any are added to the new one, so a
                // replaced action no longer drives this button.
                old.removeItemListener(pinListener);
                old.removePropertyChangeListener(pinActionListener);
            }

            String toolTip = null;
            if (pinAction != null) {
                // One PinItemListener is created lazily and reused for every later action; it
                // reads the current pinAction field each time.
                if (pinListener == null) {
                    pinListener = new PinItemListener();
                }
                
                pinAction.addPropertyChangeListener(pinActionListener);

                pinButton.addActionListener(pinAction);
                pinButton.setEnabled(true);
                // An action counts as selected when getSelectedObjects returns non-null, following
                // the ItemSelectable convention.
                pinButton.setSelected(pinAction.getSelectedObjects() != null);
                pinAction.addItemListener(pinListener);
                final Object name = pinAction.getValue(Action.NAME);
                if (name != null) {
                    toolTip = name.toString();
                }
            }
            else {
                pinButton.setEnabled(false);
            }
            // The tooltip is cleared when there is no action or the action has no NAME.
            pinButton.setToolTipText(toolTip);
        }
    }

    /**
     * @param closeAction the close Action to perform, if action is changed
     * the old action will be replaced in button too
     */
    public void setCloseAction(final Action closeAction) {
        if (this.closeAction != closeAction) {
            final Action old = this.closeAction;

            if (old != null) {
                //remove listener from button
                closeButton.removeActionListener(old);
                old.removePropertyChangeListener(closeActionListener);
            }
            String toolTip = null;
            if (closeAction != null) {
                // remove listener if already there to prevent multiple
                // adding
                closeAction.removePropertyChangeListener(closeActionListener);
                closeAction.addPropertyChangeListener(closeActionListener);
                closeButton.addActionListener(closeAction);
                closeButton.setEnabled(true);
                final Object name = closeAction.getValue(Action.NAME);
                if (name != null) {
                    toolTip = name.toString();
                }
            }
            else {
                closeButton.setEnabled(false);
            }
            closeButton.setToolTipText(toolTip);

            // set new action in any case
            this.closeAction = closeAction;
        }
    }

    /**
     * Factory hooks for subclasses; they are called from the constructor, so an override runs
     * before the subclass's own fields are initialised.
     */
    protected JToggleButton createPinButton() {
        return ViewButtonHeader.createToggleButton("SearchHeaderButtonPanel.PinButtonIcon");
    }

    protected AbstractButton createCloseButton() {
        // Starts disabled; setCloseAction enables it once an action is set.
        final JCheckBox button = new JCheckBox(CLOSE_ICON);
        button.setEnabled(false);
        ViewButtonHeader.setButtonDefaults(button);
        return button;
    }

    class PinItemListener implements ItemListener {
        public void itemStateChanged(final ItemEvent e) {
            // Mirrors the action's selection onto the toggle button whenever the action reports an
            // item state change.
            pinButton.setSelected(pinAction.getSelectedObjects() != null);
        }
    }

    /**
     * Updates the tooltip of the target button, if the {@link Action#NAME name
     * property} of the action is changed.
     */
    class ActionPropertyListener implements PropertyChangeListener {
        /**
         * The button to update.
         */
        private AbstractButton button;

        /**
         * Creates a new ActionPropertyListener.
         * 
         * @param button the button whose tooltip is updated
         * @throws NullPointerException if button is <code>null</code>
         */
        private ActionPropertyListener(final AbstractButton button) {
            super();
            if (button == null) {
                throw new NullPointerException("button");
            }
            this.button = button;
        }

        /*
         * (non javadoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            // A null new value clears the tooltip instead of leaving the old text.
            if (evt.getPropertyName().equals(Action.NAME)) {
                String name = null;
                if (evt.getNewValue() != null) {
                    name = evt.getNewValue().toString();
                }
                button.setToolTipText(name);
            }
        }
    }

}
