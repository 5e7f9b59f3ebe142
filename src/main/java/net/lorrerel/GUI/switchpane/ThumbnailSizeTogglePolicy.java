package net.lorrerel.GUI.switchpane;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the thumbnail size of a node switch pane through a list of sizes, wrapping around at
 * either end; a size not in the list steps to the first (or last) one.
 */
public class ThumbnailSizeTogglePolicy {

    private final List<ThumbnailDimension> dimensions;

    public ThumbnailSizeTogglePolicy(List<ThumbnailDimension> dimensions) {
        if (dimensions == null || dimensions.isEmpty())
            throw new IllegalArgumentException("dimensions must contain at least one dimension");
        this.dimensions = new ArrayList<ThumbnailDimension>(dimensions);
    }

    public void selectNextView(NodeSwitchPane switchPane) {
        int index = dimensions.indexOf(switchPane.getThumbnailDimension());
        switchPane.setThumbnailDimension(dimensions.get((index + 1) % dimensions.size()), true);
    }

    public void selectPreviousView(NodeSwitchPane switchPane) {
        int index = dimensions.indexOf(switchPane.getThumbnailDimension());
        int previous = index <= 0 ? dimensions.size() - 1 : index - 1;
        switchPane.setThumbnailDimension(dimensions.get(previous), true);
    }
}
