/*
 * Node event about a single node. Its node list is always empty, and only the source node itself,
 * compared by identity, counts as affected.
 */
package net.lorrerel.JXDK.events;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

class UpdateNodeEvent extends NodeEvent {
	public UpdateNodeEvent(Node source, int flags) {
		super(source, null, flags);
	}

	@Override
	public boolean isAffectedNode(Node node) throws CommandFailedException {
		if(node == null)
			throw new NullPointerException();
		return node == this.getSource();
	}
}
