package net.lorrerel.GUI.vcf.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.JXDK.Node;

/**
 * Wraps either a ShowNodeEvent or a NodeSelectionEvent for a target view, with the source
 * relations fixed once at creation time.
 */
public abstract class ContentHandlerEvent extends EventObject {
	private final ShowNodeEvent.Type gotoUsage;
	private final boolean isSourceChildOf;
	private final boolean isFromSameWindow;
	private final boolean isFromSameViewContainer;
	private NodeView view;
	public enum UsageId {
		/**
		 * When this content handler is used when a node selection changed.
		 */
		Selection,
		/**
		 * When this content handler should be used because a user or program
		 * activated the 'Go To' method.
		 */
		GoTo
	}
	/**
	 * True if the wanted target contentHandler is visible
	 */
	private boolean visible = false;
	/**
	 * Creates a event which wraps the ShowNodeEvent, and determine if the event is from child or from the same window
	 * @param event The ShowNodeEvent on which the event is based on
	 * @param view The typical target view for the wrapped event
	 * @return The created event
	 */
	public static ContentHandlerEvent createEvent(ShowNodeEvent event, NodeView view) {
		// Container membership is tested against the view's container, which must be non-null
		// because isSourceChildOf throws on a null parent.
		boolean isFromSameViewContainer = event.isSourceChildOf(view.getViewContainer());
		return new ShowNodeContentEvent(event, view, event.isSourceChildOf(view), event.isFromSameWindow(view), isFromSameViewContainer);
	}
	/**
	 * Creates a event which wraps the NodeSelectionEvent, and determine if the event is from child or from the same window
	 * @param event The NodeSelectionEvent on which the event is based on
	 * @param view The typical target view for the wrapped event
	 * @return The created event
	 */
	public static ContentHandlerEvent createEvent(NodeSelectionEvent event, NodeView view) {
		boolean isFromSameViewContainer = event.isSourceChildOf(view.getViewContainer());
		return new SelectionContentEvent(event, view, event.isSourceChildOf(view), event.isFromSameWindow(view), isFromSameViewContainer);
	}
	/**
	 * Used for selection events; gotoUsage stays null because only ShowNodeEvent carries a show
	 * type.
	 */
	ContentHandlerEvent(EventObject source, NodeView view, boolean isSourceChildOf, boolean isFromSameWindow, boolean isFromSameViewContainer) {
		super(source);
		this.view = view;
		this.isSourceChildOf = isSourceChildOf;
		this.isFromSameWindow = isFromSameWindow;
		this.isFromSameViewContainer = isFromSameViewContainer;
		this.gotoUsage = null;
	}
	/**
	 * The show type is copied here, so later getGotoUsage calls always see the value the event had
	 * at creation.
	 */
	ContentHandlerEvent(ShowNodeEvent source, NodeView view, boolean isSourceChildOf, boolean isFromSameWindow, boolean isFromSameViewContainer) {
		super(source);
		this.gotoUsage = source.getShowType();
		this.view = view;
		this.isSourceChildOf = isSourceChildOf;
		this.isFromSameWindow = isFromSameWindow;
		this.isFromSameViewContainer = isFromSameViewContainer;
	}
	
	public NodeView getNodeView() {
		return view;
	}
	
	public boolean isSingleSelection() {
		// For a selection this builds a fresh list on every call, so cache the result in loops.
		return getNodes().size() == 1;
	}
	public boolean isEmptySelection() {
		return getNodes().isEmpty();
	}
	public boolean shouldBeViewVisible() {
		return visible;
	}

	public void setViewShouldBeVisible(boolean visible) {
		this.visible = visible;
	}

	public abstract UsageId getUsageId();
	/**
	 * The type of go to, getUsageId() must be equal to UsageId.GoTo, otherwise null
	 * @return The type of go to, or null if the usage id is not equal to UsageId.GoTo
	 */
	public ShowNodeEvent.Type getGotoUsage() {
		// Returns null for selection events even though gotoUsage is already null there, so the
		// rule holds whatever the field holds.
		return getUsageId().equals(UsageId.GoTo)? gotoUsage : null;
	}
	public boolean isSourceChildOf() {
		return isSourceChildOf;
	}

	public boolean isFromSameWindow() {
		return isFromSameWindow;
	}

	public boolean isFromSameViewContainer() {
		return isFromSameViewContainer;
	}
	public Node getNode() {
		// The first node of the selection in its list order; null when nothing is selected.
		if (! isEmptySelection())
			return getNodes().get(0);
		return null;
	}
	public abstract List<Node> getNodes();
	static class ShowNodeContentEvent extends ContentHandlerEvent {
		public ShowNodeContentEvent(ShowNodeEvent source, NodeView view, boolean isSourceChildOf, boolean isFromSameWindow, boolean isFromSameViewContainer) {
			super(source, view, isSourceChildOf, isFromSameWindow, isFromSameViewContainer);
		}

		@Override
		public List<Node> getNodes() {
			// A show event always has exactly one node, since ShowNodeEvent rejects a null node.
			return Collections.singletonList(getEvent().getNode());
		}

		@Override
		public UsageId getUsageId() {
			return UsageId.GoTo;
		}
		
		private ShowNodeEvent getEvent() {
			return (ShowNodeEvent) getSource();
		}
		
	}
	static class SelectionContentEvent extends ContentHandlerEvent {
		public SelectionContentEvent(NodeSelectionEvent source, NodeView view, boolean isSourceChildOf, boolean isFromSameWindow, boolean isFromSameViewContainer) {
			super(source, view, isSourceChildOf, isFromSameWindow, isFromSameViewContainer);
		}

		/**
		 * This method always creates a new list, calling this method is therefore expensive.
		 */
		@Override
		public List<Node> getNodes() {
			// Copying keeps callers from changing the wrapped selection.
			return new ArrayList<Node>(getEvent().getSelection());
		}

		
		@Override
		public UsageId getUsageId() {
			return UsageId.Selection;
		}
		private NodeSelectionEvent getEvent() {
			return (NodeSelectionEvent) getSource();
		}
	}
}
