/*
 * Event passed to the will-change callbacks of GroupableTableModelListener, with the model as its
 * source and the list of affected nodes.
 */
package net.lorrerel.GUI.groupabletable;

import java.util.EventObject;
import java.util.List;

public class GroupableTableModelEvent extends EventObject {

    private final List nodes;

    public GroupableTableModelEvent(final GroupableTableModel groupableTableModel, final List nodes) {
        super(groupableTableModel);
        this.nodes = nodes;
    }

    public List getNodes() {
        return nodes;
    }

}
