package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

/**
 * Listener that listen for search status changes<br>
 * This includes when a new path is selected, and if a search should be performed
 *
 */
public interface NodeSearchListener extends EventListener {
	/**
	 * Invoked when a new FolderNode has been selected
	 * @param event The NodeSearchEvent which contains the FolderNode
	 */
	public void searchContextChanged(NodeSearchEvent event);
	
	/**
	 * Invoked when a search should be performed
	 * @param event The NodeSearchEvent which contains the info
	 */
	public void startSearch(NodeSearchEvent event);
}
