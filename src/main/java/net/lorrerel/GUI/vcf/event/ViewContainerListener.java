package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

/**
 * Listener which listen on viewContainerModel events<br>
 * This is such that a listener may need only to listen on the model
 * and not other single views
 */
public interface ViewContainerListener extends EventListener {
	/**
	 * Method invoked when a View has been added to the containerModel
	 */
	public void viewAdded(ViewContainerEvent event);
	/**
	 * Method invoked when a View has been removed from the containerModel
	 */
	public void viewRemoved(ViewContainerEvent event);
	/**
	 * Method invoked when a View has been selected
	 */
	public void viewSelected(ViewContainerEvent event);
	/**
	 * Method invoked when a View has changed visiblity
	 */
	public void viewVisiblity(ViewContainerEvent event);
}
