package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

/**
 *
 * Listener to listen for if a request to show nodes should be performed.
 *
 * @see ViewEvent
 */
public interface ShowNodeListener extends EventListener {
	/**
	 * Method invoked when an request to show a node should be performed.<br>
	 * Preconditions: The source of the event should typically be a NodeViewContainer (NodeNavigationView
	 * or a DefaultNodeViewContainer instance).<br>
	 * Postconditions: The Node that should be shown should be opened so it is visible.
	 * @param event The ShowNodeEvent representing the show request
	 */
	public void showNode(ShowNodeEvent event);
}
