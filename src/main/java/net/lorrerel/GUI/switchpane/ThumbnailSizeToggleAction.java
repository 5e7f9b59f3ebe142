package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches the thumbnails of a node switch pane to the next (or previous) size.
 */
public class ThumbnailSizeToggleAction extends AbstractAction {

    private final NodeSwitchPane switchPane;

    private final boolean forward;

    public ThumbnailSizeToggleAction(NodeSwitchPane switchPane) {
        this(switchPane, true);
    }

    public ThumbnailSizeToggleAction(NodeSwitchPane switchPane, boolean forward) {
        this.switchPane = switchPane;
        this.forward = forward;
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.toggleThumbnailSize(forward);
    }
}
