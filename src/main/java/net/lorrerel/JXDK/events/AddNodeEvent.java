/*
 * Node event that treats a node as affected only when that exact object appears in the list of
 * added nodes passed at construction.
 */
package net.lorrerel.JXDK.events;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

class AddNodeEvent extends NodeEvent {

    public AddNodeEvent(Node source, List nodes, int flags) {
        super(source, nodes, flags);
        // The list is required; the check comes after super because Java requires the super call
        // first.
        if(nodes == null) throw new NullPointerException("nodes");
    }

    public boolean isAffectedNode(net.lorrerel.JXDK.Node node) throws CommandFailedException {
        if(node == null) throw new NullPointerException();
        List addedNodes = getNodeList();
        for (int i = 0; i < addedNodes.size(); i++) {
            Object realNode = addedNodes.get(i);
            // This is an identity test, not equals, so an equal but distinct node instance does
            // not match.
            if(realNode == node) return true;
        }
        return false;
    }

}
