package net.lorrerel.GUI.vcf.event;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultNodeViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewManager;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewManager;

/**
 *
 * This listener listens for NodeSearchEvents on the view container of the view.<br>
 * This implementation will insert a new default search view into the container if the event
 * is not consumed and comes from the same window as the view.
 *
 */
public class DefaultSearchEventContainerListener extends ViewStateAdapter implements NodeSearchListener {
	/**
	 * Taken from the shared DefaultViewManager at construction, not passed in.
	 */
	private final ViewManager viewManager;
	private final View view;
	/**
	 * Creates a new DefaultSearchEventContainerListener
	 */
	public DefaultSearchEventContainerListener(View view) {
		if (view == null)
			throw new NullPointerException("view");
		this.viewManager = DefaultViewManager.getInstance();
		this.view = view;
		
	}
	public void install() {
		// Also listens to view state so the container listener follows the view as it moves
		// between containers.
		view.addViewStateListener(this);
		installContainerListener();
	}
	public void uninstall() {
		view.removeViewStateListener(this);
		uninstallContainerListener();
	}

	@Override
	public void viewDestroyed(ViewStateEvent event) {
		uninstall();
	}
	@Override
	public void viewWillUninstalled(ViewStateEvent event) {
		// Detached before uninstall while the old container is still reachable through the view.
		uninstallContainerListener();
	}
	@Override
	public void viewInstalled(ViewStateEvent event) {
		installContainerListener();
	}
	private void uninstallContainerListener() {
		AbstractViewContainer container = view.getViewContainer();
		// Only DefaultNodeViewContainer publishes search events; other containers are ignored
		// silently.
		if (container instanceof DefaultNodeViewContainer) {
			((DefaultNodeViewContainer)container).removeNodeSearchListener(this);
		}
	}
	private void installContainerListener() {
		AbstractViewContainer container = view.getViewContainer();
		if (container instanceof DefaultNodeViewContainer) {
			((DefaultNodeViewContainer)container).addNodeSearchListener(this);
		}
	}
	@Override
	public void searchContextChanged(NodeSearchEvent event) {
		// Consumed or foreign-window events are skipped, so only one window reacts to a search.
		if (consumeEvent(event)) {
			AbstractViewContainer container = view.getViewContainer();
			if (container != null) {
				ViewFactory factory = viewManager.getViewFactory("Application.DefaultSearchView");
				if (factory != null) {
					ViewContext context = new ViewContext(event.getSearchRoot());
					// This local view shadows the field; from here on it refers to the new search
					// view.
					View view = factory.createView(context);
					container.getModel().addView(view);
					view.selectView();
					// The event is forwarded to the new view's own listeners so it starts with the
					// same search root.
					for (NodeSearchListener listener : view.getListeners(NodeSearchListener.class)) {
						listener.searchContextChanged(event);
					}
					// Consumed once a view was opened, so the other listeners of the container skip it.
					event.consume();
				}
			}
		}
	}
	@Override
	public void startSearch(NodeSearchEvent event) {
		// A start request is handled like a context change and opens a new search view as well.
		searchContextChanged(event);
	}
	private boolean consumeEvent(NodeSearchEvent event) {
		return !event.isConsumed() && event.isFromSameWindow(view);
	}
}
