package net.lorrerel.GUI.vcf.event;

/**
 *
 * A adapter for the ViewContainerListener interface<br>
 * All methods are implemented and does nothing, overriding is therefore not required
 * in cases where only some methods are used.
 *
 *
 */
public abstract class ViewContainerAdapter implements ViewContainerListener {

	/**
	 * Does nothing
	 */
	public void viewAdded(ViewContainerEvent event) {
	}

	/**
	 * does nothing
	 */
	public void viewRemoved(ViewContainerEvent event) {

	}

	/**
	 * does nothing
	 */
	public void viewSelected(ViewContainerEvent event) {
	}

	/**
	 * does nothing
	 */
	public void viewVisiblity(ViewContainerEvent event) {

	}

}
