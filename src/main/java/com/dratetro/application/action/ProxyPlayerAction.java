package com.dratetro.application.action;

import com.dratetro.application.EditorApplication;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.player.ui.media.PlayerAction;
import com.dratetro.player.ui.media.PlayerControl;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

import net.lorrerel.common.proxy.AlreadyDisposedException;

/**
 * Action for one certain <code>ActionType</code>. The action will refresh it's target
 * <code>PlayerAction</code> when the EditorApplication's <code>PlayerControl</code> changes.
 * 
 */
class ProxyPlayerAction extends AbstractApplicationAction {

    /**
     * Action type.
     */
    private final ActionType type;
    
    /**
     * The action.
     */
    private PlayerAction action;
    
    /**
     * The state listener.
     */
    private PropertyChangeListener actionStateListener;
    
    /**
     * The logger.
     */
    private static final Logger LOG = Logger.getLogger(ProxyPlayerAction.class.getName());


    /**
     * Constructor.
     * 
     * @param type
     *            the action type.
     */
    public ProxyPlayerAction(ActionType type) {
        // The "playerControl" property name is handed to the base class, which calls updateAction
        // so the proxy can retarget itself when the control changes.
        super(false, "playerControl");
        if (type == null) {
            throw new NullPointerException("type");
        }

        this.type = type;

        setName(type.getLocalizedName());
        setAcceleratorKey(type.getAccelerator());

        // Kept in a field so the same listener instance can be removed from the old target in
        // setAction.
        actionStateListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateState();
            }
        };
    }

    /**
     * Returns the action type.
     * 
     * @return the type.
     */
    public ActionType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     * 
     * @param property the updating property.
     * @see com.dratetro.application.action.AbstractApplicationAction#updateAction(java.lang.String)
     */
    @Override
    protected void updateAction(String property) {
        EditorApplication app = EditorApplication.getInstance();
        PlayerControl control = app.getPlayerControl();
        if (control != null) {
            // A new target is created per control change; the previous one is disposed in
            // setAction.
            setAction(control.createAction(type));
        } else {
            setAction(null);
        }
    }

    /**
     * Sets the action.
     * 
     * @param action the action.
     */
    private void setAction(PlayerAction action) {
        // Identity check so repeated updates with the same target neither dispose it nor register
        // the listener twice.
        if (this.action != action) {
            if (this.action != null) {
                this.action.removePropertyChangeListener(actionStateListener);
                // The old target is unhooked before it is disposed, so it can no longer drive this
                // proxy's enabled state.
                this.action.dispose();
            }

            if (action != null) {
                action.addPropertyChangeListener(actionStateListener);
            }
            this.action = action;

            // With a null target the proxy is disabled.
            updateState();
        }
    }

    /**
     * Updates the state of the action.
     */
    private void updateState() {
        setEnabled(action != null && action.isEnabled());
    }

    /**
     * {@inheritDoc}
     * 
     * @param e the action event.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // usually the action is called if no focus owner is in a text component
        // and no modifiers are active. But if the source is a MenuItem we can
        // assume that
        // it was triggered by the menu navigation using the mnemonic, in this
        // case the menu action
        // is enough.
        
        try {
            // The target may be disposed between the checks and the call when the control changes;
            // that case is swallowed below and only logged at the finest level.
            if (action != null && action.isEnabled() && checkFocusOwner(e)) {
                action.actionPerformed(e);
            }
        } catch (AlreadyDisposedException ex) {
            LOG.log(Level.FINEST, "", ex);
        }
    }

    /**
     * Checks if the action is allowed to run. Events without modifiers that do not come from a
     * menu item are only allowed while no text component owns the focus.
     * 
     * @return <code>true</code> if the event happened while no text component was focused.
     */
    private boolean checkFocusOwner(ActionEvent e) {
        // Only plain unmodified events from non-menu sources are blocked, so a bare key like space
        // still types in a text field; modified shortcuts and menu clicks always run.
        if (e.getModifiers() == 0 && (!(e.getSource() instanceof MenuItem))) {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            Component comp = manager.getFocusOwner();

            // bypass text components
            return (!(comp instanceof TextComponent) && (!(comp instanceof JTextComponent)));
        } else {
            // A null focus owner is not a text component, so the action runs when nothing has
            // focus.
            return true;
        }
    }

}
