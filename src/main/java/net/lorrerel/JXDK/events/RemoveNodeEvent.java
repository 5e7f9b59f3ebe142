/*
 * Node event for removals. It holds the removed nodes and treats a node as affected when it is one
 * of them or when JXDKUtilities.isRemovedOrParentOf holds for it and a removed node.
 */
package net.lorrerel.JXDK.events;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;

class RemoveNodeEvent extends NodeEvent {
	public RemoveNodeEvent(Node source, List nodes, int flags) {
		super(source, nodes, flags);
		// The superclass would accept a null list as empty, so null is rejected here instead,
		// after super has run.
		if(nodes == null)
			throw new NullPointerException("nodes");
	}

	@Override
	public boolean isAffectedNode(Node node) throws CommandFailedException {
		List removedNodes = getNodeList();
		// The first match returns true. An empty list yields false.
		for (int i = 0; i < removedNodes.size(); i++) {
			Node removedNode = (Node) removedNodes.get(i);
			if(removedNode == node ||
					JXDKUtilities.isRemovedOrParentOf(node, removedNode))
			  return true;
		}
		return false;
	}
}
