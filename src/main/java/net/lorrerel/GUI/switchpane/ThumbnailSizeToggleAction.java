package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;

import net.lorrerel.GUI.actions.AbstractGUIAction;

/**
 * Switches the thumbnails of a node switch pane to the next (or previous) size.
 */
public class ThumbnailSizeToggleAction extends AbstractGUIAction {

    private final NodeSwitchPane switchPane;

    private final boolean forward;

    public ThumbnailSizeToggleAction(NodeSwitchPane switchPane) {
        this(switchPane, true);
    }

    public ThumbnailSizeToggleAction(NodeSwitchPane switchPane, boolean forward) {
        this.switchPane = switchPane;
        this.forward = forward;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.toggleThumbnailSize(forward);
    }
}
