/*
 * Decides whether a node selection event should be handled.
 */
package net.lorrerel.GUI.eventhandler.filter;

import net.lorrerel.GUI.events.NodeSelectionEvent;

public interface NodeSelectionEventFilter {
	boolean accept(NodeSelectionEvent event);
}
