/*
 * Holds a pane and a direction fixed when built; each firing hands that direction to the pane's
 * toggleView, which decides the view shown next.
 */
package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * Switches a switch pane to its next (or previous) view.
 */
public class ToggleAction extends AbstractGUIAction {

    private final JSwitchPane switchPane;

    private final boolean forward;

    public ToggleAction(JSwitchPane switchPane) {
        // With no direction given, the action steps forward.
        this(switchPane, true);
    }

    public ToggleAction(JSwitchPane switchPane, boolean forward) {
        this.switchPane = switchPane;
        this.forward = forward;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.toggleView(forward);
    }
}
