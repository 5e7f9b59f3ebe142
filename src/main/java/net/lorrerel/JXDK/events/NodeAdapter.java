/*
 * Gives each NodeListener callback an empty body, so subclasses override only the callbacks they
 * need.
 */
package net.lorrerel.JXDK.events;

public class NodeAdapter implements NodeListener {
	public void nodesAdded(NodeEvent evt) {
	}

	public void nodesRemoved(NodeEvent evt) {
	}

	public void nodeFlushed(NodeEvent evt) {
	}

	public void nodeUpdated(NodeEvent evt) {
	}
}
