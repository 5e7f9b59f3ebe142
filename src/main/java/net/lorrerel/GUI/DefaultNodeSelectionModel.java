package net.lorrerel.GUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DefaultNodeSelectionModel is implementation of NodeSelectionModel interface.
 * It may be used to propagate selection changed events.
 * Component should set selection itself and call fireNodeSelectionChanged().
 * @see net.lorrerel.GUI.NodeSelectionModel
 */
public class DefaultNodeSelectionModel extends AbstractNodeSelectionModel {

    /**
     * Starts empty, so getSelectedNodes never returns null.
     */
    private List selection = Collections.EMPTY_LIST;
    private final Component source;

    public DefaultNodeSelectionModel(Component source) {
        if (source == null) {
            throw new NullPointerException("source");
        }
        this.source = source;
    }

    public void setSelectedNodes(List nodes) {
        // Selections that contain null are rejected; an equal selection fires no event.
        if (nodes == null || nodes.contains(null)) {
            throw new NullPointerException("nodes");
        } else if (getSelectedNodes().equals(nodes)) {
            //this should not be happen but this can be optimisation
            return;
        }

        // A copy of the list is stored, so later changes made by the caller do not show through
        // getSelectedNodes.
        selection = new ArrayList(nodes);
        fireNodeSelectionChanged(nodes);
    }

    public List getSelectedNodes() {
        return selection;
    }

    public Component getSourceComponent() {
        return source;
    }
}
