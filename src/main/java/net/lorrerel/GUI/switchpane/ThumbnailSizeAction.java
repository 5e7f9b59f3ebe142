package net.lorrerel.GUI.switchpane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sets the thumbnails of a node switch pane to one size, in the thumbnail views and the table's
 * thumbnail column.
 */
public class ThumbnailSizeAction implements ActionListener {

    private final NodeSwitchPane switchPane;

    private final ThumbnailDimension dimension;

    public ThumbnailSizeAction(NodeSwitchPane switchPane, ThumbnailDimension dimension) {
        this.switchPane = switchPane;
        this.dimension = dimension;
    }

    public void actionPerformed(ActionEvent e) {
        switchPane.setThumbnailDimension(dimension, true);
    }
}
