package net.lorrerel.GUI.vcf.event;

/**
 *
 * Adapter which contains part of the implementation needed for ViewStateListener
 *
 */
public abstract class ViewStateAdapter implements ViewStateListener {
	/**
	 * Does nothing in this Adapter
	 */
	public void viewDestroyed(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewHidden(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewVisible(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewSelected(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewDeselected(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewInstalled(ViewStateEvent event) {
	}
	/**
	 * Does nothing in this Adapter
	 */
	public void viewWillUninstalled(ViewStateEvent event) {
	}
}
