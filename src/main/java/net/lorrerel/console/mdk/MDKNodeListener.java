/*
 * Forwards the four NodeListener callbacks through the base listener's sendNotification with
 * method ids 11 to 14, so the object id must be set before the first node event arrives.
 */
package net.lorrerel.console.mdk;

import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeListener;

public class MDKNodeListener extends MDKBaseListener implements NodeListener {
	
	public void nodesAdded(NodeEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_NODES_ADDED);
	}
	
	public void nodesRemoved(NodeEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_NODES_REMOVED);
	}
	
	public void nodeFlushed(NodeEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_NODES_FLUSHED);
	}
	
	public void nodeUpdated(NodeEvent event) {
		sendNotification(event, MDKBaseListener.LISTENER_METHOD_NODES_UPDATED);
	}
}
