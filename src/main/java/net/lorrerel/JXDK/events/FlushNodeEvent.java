package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Flush event with no node list; affected nodes are decided from the source node alone.
 */
class FlushNodeEvent extends NodeEvent {

    public FlushNodeEvent(Node source, int flags) {
        super(source, null, flags);
    }

    public boolean isAffectedNode(Node node) throws CommandFailedException {
        // With NON_RECURSIVE_FLUSH set, only direct children of the source count; otherwise any node below
        // the source counts.
        if ((getFlags() & NON_RECURSIVE_FLUSH) != 0) { //Schau nur die Parent Node an.
            return getSource() == node.getParent();
        } else {
            // Parent aller betroffenen Node ist Event Source
            return net.lorrerel.JXDK.JXDKUtilities.isParentOf(node, (Node) getSource());
        }
    }

}
