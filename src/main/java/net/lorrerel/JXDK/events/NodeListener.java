package net.lorrerel.JXDK.events;

import java.util.EventListener;

/** <b>Listener</b> for <b>Node Events</b>. */
public interface NodeListener extends EventListener {
	/** Called after nodes have been added */
	void nodesAdded(NodeEvent evt);
	/** Called after nodes have been removed */
	void nodesRemoved(NodeEvent evt);
	/** Called after a node has been flushed */
	void nodeFlushed(NodeEvent evt);
	/**
	 * Called after a node has been updated.
	 */
	void nodeUpdated(NodeEvent evt);
}
