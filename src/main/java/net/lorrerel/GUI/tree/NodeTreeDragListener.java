/*
 * Takes the drop target node from the path of TreeDragListener's event adapter. A drop with no
 * node under it is refused before the inherited policy check runs.
 */
package net.lorrerel.GUI.tree;

import java.awt.event.ActionListener;

import net.lorrerel.GUI.eventhandler.AbstractDragListener;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.JXDK.Node;
import net.lorrerel.platform.PlatformDragEvent;

/**
 * Drop listener of a node tree: the drop target is the node of the tree row under the mouse.
 */
public class NodeTreeDragListener extends AbstractDragListener {

    public NodeTreeDragListener(ActionListener actionListener) {
        super(actionListener);
    }

    public NodeTreeDragListener(ActionListener actionListener, DropPolicy policy) {
        super(actionListener, policy);
    }

    protected Node getNode(PlatformDragEvent e) {
        // Events of other types, a missing path, or a row that is not a TreeNodeWrapper all give
        // null.
        if (e instanceof TreeDragListener.TreeDragEventAdapter) {
            Object last = ((TreeDragListener.TreeDragEventAdapter) e).getPath() == null ? null
                    : ((TreeDragListener.TreeDragEventAdapter) e).getPath().getLastPathComponent();
            if (last instanceof TreeNodeWrapper)
                return ((TreeNodeWrapper) last).getNode();
        }
        return null;
    }

    public boolean acceptsDrop(PlatformDragEvent e) {
        // The node check runs first, so the superclass never sees an event without a target node.
        return getNode(e) != null && super.acceptsDrop(e);
    }
}
