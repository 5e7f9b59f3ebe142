package net.lorrerel.GUI.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * A subclass of {@link LayoutFocusTraversalPolicy} that lets you provide an
 * ordered list of {@link Component}<code>.getName()</code>s to define the order
 * in which focus should shift when traversing a window. This can be more
 * convenient than having to add <code>Component</code>s programmatically.
 * Unspecified components are ordered as per superclass.
 */
public final class DeterministicFocusTraversalPolicy extends
		LayoutFocusTraversalPolicy {

	/**
	 * Maps listed names to the components seen with them. A later component with the same name
	 * replaces the earlier one, and entries are never removed.
	 */
	private final Map defaultFocusComponents = new HashMap();

	private List focusOrderList;
	
	
	public DeterministicFocusTraversalPolicy(List theFocusOrderList) {
		this();
		setFocusOrderList(theFocusOrderList);
	}

	public DeterministicFocusTraversalPolicy() {
		super();
		

		// The listener is global to the toolkit. It sees hierarchy events of every component in
		// the application, and it is never removed.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {

			/**
			 * Gets the position of a component in the focus order.
			 */
			private int getFocusOrderPosition(final Component component) {
				// Appending "" turns a null name into the text "null", which only matches a list
				// entry spelled "null".
				return getFocusOrderList().indexOf(component.getName() + "");
			}
			
			public void eventDispatched(AWTEvent event) {
				if (event instanceof HierarchyEvent) {
					final HierarchyEvent ce = (HierarchyEvent) event;
					if ((ce.getID() == HierarchyEvent.HIERARCHY_CHANGED)
							|| (ce.getID() == 2)) 
					{
						// remember listed components as they enter the hierarchy
						final int pos = getFocusOrderPosition(ce
								.getComponent());
						// Only components whose names appear in the focus order are remembered.
						if (pos >= 0) {
							defaultFocusComponents.put(ce.getComponent()
									.getName(), ce.getComponent());
						}
					}
				}
			}
		}, AWTEvent.HIERARCHY_EVENT_MASK);
	}

	/**
	 * Sets the focus order list: a list of the Components' names() in the order you want them to have focus by way of the tab key.
	 * 
	 * @param theFocusOrderList
	 */
	public void setFocusOrderList(final List theFocusOrderList) {
		// The list is copied, so later changes to the caller's list have no effect. null becomes
		// an empty list.
		this.focusOrderList = theFocusOrderList != null ? new ArrayList(theFocusOrderList) : Collections.EMPTY_LIST;
	}

	/**
	 * Gets the focus order list: a list of the Components' names() in the order you want them to have focus by way of the tab key.
	 * 
	 * @return
	 */
	public List getFocusOrderList() {
		return this.focusOrderList != null ? this.focusOrderList : Collections.EMPTY_LIST;
	}
	
	
	public void setComparator(Comparator comparator) {
		super.setComparator(comparator);
	}

	public Comparator getComparator() {
		return super.getComparator();
	}

	/**
	 * Get the position of a component in the focus order list
	 * 
	 * @param component
	 *            : the Component to get the focus order position in the list
	 *            of; may not be null.
	 * */
	int getFocusOrderPosition(final Component component) {
		return getFocusOrderList().indexOf(component.getName() + "");
	}

	/**
	 * Checks whether the component can get focus.
	 * 
	 * @param comp
	 * @return true if can get focus, false otherwise
	 */
	private boolean checkComponent(final Component comp) {
		// A null component, one never seen in the hierarchy, never gets focus.
		if (comp != null) {
			return (comp.isShowing() && comp.isEnabled()
					&& comp.isFocusable());
		}
		return false;
	}

	/**
	 * Checks whether the candidate belongs to the same focus cycle as the starting component.
	 */
	private boolean isInSameCycle(final Component component, final Component candidate) {
		return candidate.getFocusCycleRootAncestor() == component.getFocusCycleRootAncestor();
	}

	/**
	 * @param component
	 *            used as a starting point
	 */
	private Component getPreviousDefaultFocusComponent(Component component) {
		final int pos = getFocusOrderPosition(component);
		Component previousComponent = null;
		
		// Wrapping tries only the last listed component. If it cannot take focus, the loop below
		// does not run for pos 0, and the superclass decides. Unlisted components, with pos -1,
		// skip both steps.
		if (pos == 0) { //it's the first cell, focus moves to last cell
			previousComponent = (Component) defaultFocusComponents
					.get(getFocusOrderList().get(getFocusOrderList().size() - 1));
			if (checkComponent(previousComponent) && isInSameCycle(component, previousComponent)) {
				return previousComponent;
			}
		}
		
		for (int i = pos; i > 0; i--) {
			previousComponent = (Component) defaultFocusComponents
					.get(getFocusOrderList().get(i - 1));
			if (checkComponent(previousComponent) && isInSameCycle(component, previousComponent)) {
				return previousComponent;
			}
		}
		return null;
	}

	/**
	 * @param component
	 *            used as a starting point
	 */
	private Component getNextDefaultFocusComponent(Component component) {
		final int pos = getFocusOrderPosition(component);
		Component nextComponent = null;
		
		// The pos >= 0 test matters for an empty list, where size - 1 is -1 and would otherwise
		// match an unlisted component's -1 and call get(0).
		if (pos >= 0 && pos == getFocusOrderList().size() - 1) { //it's the last cell, focus moves to first cell
			nextComponent = (Component) defaultFocusComponents.get(getFocusOrderList().get(0));
			if (checkComponent(nextComponent) && isInSameCycle(component, nextComponent)) {
				return nextComponent;
			}
		}
		
		// For an unlisted component pos is -1, so the scan starts at the first listed name.
		// Example: with [a, b, c] and focus on b, c is tried next. From c the scan wraps to a
		// only.
		for (int i = pos; i < getFocusOrderList().size() - 1; i++) {
			nextComponent = (Component) defaultFocusComponents
					.get(getFocusOrderList().get(i + 1));
			if (checkComponent(nextComponent) && isInSameCycle(component, nextComponent)) {
				return nextComponent;
			}
		}
		return null;
	}

	public Component getComponentBefore(java.awt.Container focusCycleRoot,
			Component component) {
		// The listed order takes precedence. The superclass is consulted only when no listed
		// component can take focus.
		final Component previousComponent = getPreviousDefaultFocusComponent(component);
		if (previousComponent != null) {
			return previousComponent;
		}
		return super.getComponentBefore(focusCycleRoot, component);
	}

	public Component getComponentAfter(Container focusCycleRoot, Component component) {
		final Component nextComponent = getNextDefaultFocusComponent(component);
		if (nextComponent != null) {
			return nextComponent;
		}
		return super.getComponentAfter(focusCycleRoot, component);
	}
}
