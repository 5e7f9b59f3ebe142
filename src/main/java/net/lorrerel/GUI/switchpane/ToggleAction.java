package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches a switch pane to its next (or previous) view.
 */
public class ToggleAction extends AbstractAction {

    private final JSwitchPane switchPane;

    private final boolean forward;

    public ToggleAction(JSwitchPane switchPane) {
        this(switchPane, true);
    }

    public ToggleAction(JSwitchPane switchPane, boolean forward) {
        this.switchPane = switchPane;
        this.forward = forward;
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.toggleView(forward);
    }
}
