/*
 * Each firing asks the pane to show the one view type fixed at construction; the action is never
 * disabled or changed here.
 */
package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows one view type in a node switch pane.
 */
public class ViewTypeAction extends AbstractAction {

    private final NodeSwitchPane switchPane;

    private final ViewType viewType;

    public ViewTypeAction(NodeSwitchPane switchPane, ViewType viewType) {
        this.switchPane = switchPane;
        this.viewType = viewType;
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.setViewType(viewType);
    }
}
