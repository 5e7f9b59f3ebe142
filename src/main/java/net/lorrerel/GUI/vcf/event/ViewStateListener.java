package net.lorrerel.GUI.vcf.event;

import java.util.EventListener;

/**
 *
 * Listener which listen on chances in View state.
 *
 */
public interface ViewStateListener extends EventListener {
	/**
	 * Method invoked when the view is destroyed.
	 * If the view is destroyed, it will also uninstall
	 * the view so the destroyed view will never be shown
	 */
	public void viewDestroyed(ViewStateEvent event);
	/**
	 * Method invoked when the view is hidden.
	 * A view is hidden when the view is not shown in it's view container,
	 * but does not necessary is hidden{@link #viewWillUninstalled(ViewStateEvent event)}
	 */
	public void viewHidden(ViewStateEvent event);
	/**
	 * Method invoked when the view is shown/visible.
	 * A view is visible when the view is shown in it's view container,
	 * but does not necessary is visible{@link #viewInstalled(ViewStateEvent event)}
	 */
	public void viewVisible(ViewStateEvent event);
	/**
	 * Method invoked when the view is selected
	 */
	public void viewSelected(ViewStateEvent event);
	/**
	 * Method invoked when the view is deselected
	 */
	public void viewDeselected(ViewStateEvent event);
	/**
	 * Invoked when the viewis installed in some view manager.<br>
	 * When this method is invoked, then the view is shown in it's view container, but it does not necessary
	 * mean that it is visible, however it means that 'visible' is true{@link #viewVisible(ViewStateEvent event)}
	 * and 'hidden' is false {@link #viewHidden(ViewStateEvent event)}
	 */
	public void viewInstalled(ViewStateEvent event);
	/**
	 * Invoked when the view is uninstalled from the viewManager.
	 * If the view is uninstalled then the view is removed/hidden from the view container,
	 * but this does not necessary means that it is hidden{@link #viewHidden(ViewStateEvent event)}
	 * but it means that {@link #viewVisible(ViewStateEvent event)} will not be invoked until
	 * the view is installed again.
	 */
	public void viewWillUninstalled(ViewStateEvent event);
}
