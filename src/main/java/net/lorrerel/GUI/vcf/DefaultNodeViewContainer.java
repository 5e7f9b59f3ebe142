/*
 * Makes a view container's node views follow the application's node selection. NodeEventController
 * receives selection events from the SelectionManager singleton while the component is
 * displayable, as well as ShowNodeEvents dispatched here. It turns each event into one
 * ContentHandlerEvent per node view that has a content handler, then hands the list to a
 * NodeEventHandlerJob. The job lets each handler evaluate or veto its event, and in finished it
 * applies view visibility, restores a selected view and notifies the handlers. Starting a job
 * interrupts the previous one.
 */
package net.lorrerel.GUI.vcf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.NodeSearchEvent;
import net.lorrerel.GUI.vcf.event.NodeSearchListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.GUI.vcf.event.ViewContainerAdapter;
import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.job.Dispatchers;

public class DefaultNodeViewContainer extends DefaultViewContainer {

	final private NodeEventController eventController;

	/**
	 * When true, addNotify replays the SelectionManager's last event, so a container added after a
	 * selection still reflects it.
	 */
	private boolean synthesizeSelecitionEvent = false;
	
	public DefaultNodeViewContainer() {
		super();
		eventController = new NodeEventController();
		// The super constructor has already created the model, so the controller listens to it at
		// once; the listener below moves it whenever the model is replaced.
		getModel().addViewContainerListener(eventController);
		addPropertyChangeListener(new PropertyChangeListener() {
			/**
			 * This will stop the event controller from listen to the old model
			 * and start listening to the new one
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("model")) {
					ViewContainerModel oldModel = (ViewContainerModel) evt
							.getOldValue();
					ViewContainerModel newModel = (ViewContainerModel) evt
							.getNewValue();
					if (oldModel != null) {
						oldModel
								.removeViewContainerListener(eventController);
					}
					if (newModel != null) {
						newModel.addViewContainerListener(eventController);
					}
				}
			}
		});
	}
	public boolean isSynthesizeSelectionEvent() {
		return synthesizeSelecitionEvent;
	}
	
	public void setSynthesizeSelectionEvent(boolean enabled) {
		synthesizeSelecitionEvent = enabled;
	}
	@Override
	public void addNotify() {
		super.addNotify();
		// Selection listening is tied to addNotify and removeNotify, so the container gets
		// selection updates only while it is displayable.
		SelectionManager.getInstance().addNodeSelectionListener(eventController);
		if(isSynthesizeSelectionEvent()) {
			synthesizeSelectionEvent();
		}
	}

	private void synthesizeSelectionEvent() {
		SelectionManager mgr = SelectionManager.getInstance();
		NodeSelectionEvent evt = mgr.getLastEvent();
		if(evt != null) {
			// The replayed event still passes the timestamp check in valueChanged, so it is
			// ignored if this controller already handled it or something newer.
			eventController.valueChanged(evt);
		}
	}
	@Override
	public void removeNotify() {
		super.removeNotify();
		SelectionManager.getInstance().removeNodeSelectionListener(eventController);	
	}
	
	/**
	 * Get all currently installed NodeSearcListener
	 */
	public NodeSearchListener[] getNodeSearchListeners() {
		return listenerList.getListeners(NodeSearchListener.class);
	}

	public void addNodeSearchListener(NodeSearchListener mdl) {
		listenerList.add(NodeSearchListener.class, mdl);
	}

	public void removeNodeSearchListener(NodeSearchListener mdl) {
		listenerList.remove(NodeSearchListener.class, mdl);
	}

	@Override
	public void dispatchViewEvent(ViewEvent event) {
		super.dispatchViewEvent(event);
		// The checks compare exact classes, so subclasses of ShowNodeEvent or NodeSearchEvent are
		// not routed here; search events are forwarded only if super.dispatchViewEvent left them
		// unconsumed.
		if (event.getClass() == ShowNodeEvent.class) {
			dispatchShowNodeEvent((ShowNodeEvent) event);
		} else if (!event.isConsumed()
				&& event.getClass() == NodeSearchEvent.class) {

			dispatchNodeSearchEvent((NodeSearchEvent) event);
		}
	}

	protected void dispatchShowNodeEvent(ShowNodeEvent event) {
		if (eventController != null) {
			eventController.showNode(event);
		}
	}

	protected void dispatchNodeSearchEvent(NodeSearchEvent event) {
		NodeSearchListener[] listeners = getNodeSearchListeners();
		for (NodeSearchListener mdl : listeners) {
			// Once a listener consumes the event, the remaining listeners are skipped. An unknown
			// type throws only if it reaches a listener while still unconsumed, so with no
			// listeners nothing is thrown.
			if (!event.isConsumed()) {
				switch (event.getType()) {
				case 0:
					mdl.searchContextChanged(event);
					break;
				case 1:
					mdl.startSearch(event);
					break;
				default:
					throw new IllegalArgumentException(
							"NodeSearchEvent. Not supported type: "
									+ event.getType());
				}
			}
		}
	}

	private static View findViewByName(ViewContainerModel model, String name) {
		// Only visible views are searched; the first match in model order wins, otherwise null.
		List<View> views = model.getVisibleViews();
		for (View view : views) {
			if (view.getViewName().equals(name)) {
				return view;
			}
		}
		return null;
	}

	private static List<ContentHandlerEvent> createEventList(
			final ViewContainerModel model, final ShowNodeEvent e) {
		return createEventList(model, new EventFactory() {
			public ContentHandlerEvent createEvent(NodeView view) {
				return ContentHandlerEvent.createEvent(e,
						view);
			}
		});
	}

	private static List<ContentHandlerEvent> createEventList(
			final ViewContainerModel model, final NodeSelectionEvent e) {
		return createEventList(model, new EventFactory() {
			public ContentHandlerEvent createEvent(NodeView view) {
				return ContentHandlerEvent.createEvent(e,
						view);
			}
		});
	}

	/**
	 * Routes selection and show-node events to NodeEventHandlerJob and remembers the view the user
	 * last selected, so finished can restore it after visibility changes.
	 */
	class NodeEventController extends ViewContainerAdapter implements
			NodeSelectionListener, ShowNodeListener {

		private NodeEventHandlerJob updateJob;

		private View lastSelectedView;

		private boolean handelViewEvents = true;

		/**
		 * Timestamp of the last handled selection event; the initial -1 lets the first event with
		 * a non-negative timestamp through.
		 */
		long lastExecuted = -1;

		public View getLastSelectedView() {
			return lastSelectedView;
		}

		@Override
		public void viewSelected(ViewContainerEvent event) {
			if (!handelViewEvents) { // If we have programatically selected the
				// selected the view ignore it
				return;
			}
			// Only a view that ends up selected is remembered; deselection events leave
			// lastSelectedView unchanged.
			if (event.getView() != null && event.getView().isViewSelected()) {
				lastSelectedView = event.getView();
			}
		}

		private void handleEvents(List<ContentHandlerEvent> eventList) {
			DebugUtilities.assertIsGuiThread();
				
			if (updateJob != null) {
				// At most one job is pending: the previous one is interrupted before a new one
				// starts, and an empty list just cancels it.
				updateJob.interrupt();
				updateJob = null;
			}
			if (!eventList.isEmpty()) {
				updateJob = new NodeEventHandlerJob(
						DefaultNodeViewContainer.this, eventList);
				updateJob.start();
			}
		}

		public void showNode(ShowNodeEvent e) {
			handleEvents(createEventList(getModel(), e));
		}

		public void valueChanged(NodeSelectionEvent e) {
			// Events not newer than the last handled one are dropped; for example, after handling
			// timestamp 500, a replay stamped 500 does nothing.
			if (e.getTimeStamp() > lastExecuted){
				handleEvents(createEventList(getModel(), e));
				lastExecuted = e.getTimeStamp();
			}
		}

		public void nodeUpdated(NodeSelectionEvent e) {
			valueChanged(e);
		}
	}

	static class NodeEventHandlerJob extends AvidSwingWorker {
		private final List<ContentHandlerEvent> eventList;
		private final DefaultNodeViewContainer container;
		/**
		 * One executor queue shared by every job instance, passed to AvidSwingWorker.
		 */
		private static final ExecutorService ID = Dispatchers.createQueue();

		private NodeEventHandlerJob(DefaultNodeViewContainer container,
				List<ContentHandlerEvent> eventList) {
			super(ID);
			if (container == null) {
				throw new NullPointerException("container");
			}
			if (eventList == null) {
				throw new NullPointerException("eventList");
			}
			// The list is copied so the removals in construct affect only this job's list.
			this.eventList = new ArrayList<ContentHandlerEvent>(eventList);
			this.container = container;
		}

		public Object construct() throws Exception {			
			// Thread.sleep throws InterruptedException if this thread is interrupted, so a job
			// superseded during these 200 ms ends before any handler evaluates its event.
			Thread.sleep(200);
			Iterator<ContentHandlerEvent> itr = eventList.iterator();

			while (itr.hasNext()) {
				ContentHandlerEvent event = itr.next();
				NodeViewContentHandler handler = event.getNodeView()
						.getContentHandler();
				// Events whose view has no handler, or whose handler throws EventVetoException,
				// are removed, so finished neither sets their view's visibility nor calls their
				// handler.
				if (handler != null) {
					try {
						handler.evaluate(event);
					} catch (NodeViewContentHandler.EventVetoException ex) {
						itr.remove();
					}
				} else {
					itr.remove();
				}
			}

			return null;
		}

		public void finished() {
			View lastSelectedView = container.eventController
					.getLastSelectedView();
			ViewContainerModel model = container.getModel();
			// Turned off so the selection changes caused by showing and hiding views do not
			// overwrite lastSelectedView, which was read just above.
			container.eventController.handelViewEvents = false;

			for (ContentHandlerEvent event : eventList) {
				NodeView view = event.getNodeView();
				view.setViewVisible(event.shouldBeViewVisible());
			}

			container.eventController.handelViewEvents = true;
			// Reselection order: the remembered view if it is still visible, else a visible view
			// with the same name, else the first visible view; if no view is visible, nothing is
			// selected.
			if (lastSelectedView != null) {
				if (lastSelectedView.isViewVisible()) {
					lastSelectedView.selectView();
				} else {
					View viewWithSameName = findViewByName(model,
							lastSelectedView.getViewName());
					if (viewWithSameName != null
							&& viewWithSameName.isViewVisible()) {
						viewWithSameName.selectView();
					} else {
						selectFirstVisible(model);
					}
				}
			} else {
				selectFirstVisible(model);
			}

			for (ContentHandlerEvent event : eventList) {
				NodeView view = event.getNodeView();
				// Each handler left in the list is told once visibility and selection have
				// settled.
				view.getContentHandler().finished();
			}
		}

		private void selectFirstVisible(ViewContainerModel model) {
			List<View> visibleViews = model.getVisibleViews();
			if (!visibleViews.isEmpty()) {
				visibleViews.get(0).selectView();
			}
		}

	}

	public static List<ContentHandlerEvent> createEventList(
			ViewContainerModel model, EventFactory factory) {
		// All views are walked, hidden ones included, so finished can set visibility on any of
		// them.
		List<View> views = model.getAllViews();
		List<ContentHandlerEvent> nodeEvents = new ArrayList<ContentHandlerEvent>();
		for (View view : views) {
			if (view instanceof NodeView) {
				NodeView nodeView = (NodeView) view;
				NodeViewContentHandler nodeViewContentHandler = nodeView
						.getContentHandler();
				if (nodeViewContentHandler != null) {
					nodeEvents.add(factory.createEvent(nodeView));
					// Each handler is notified here, on the calling thread, before any job
					// evaluates its event.
					nodeViewContentHandler.notifyContentChange();
				}
			}
		}
		return nodeEvents;
	}

	interface EventFactory {
		ContentHandlerEvent createEvent(NodeView view);
	}
}
