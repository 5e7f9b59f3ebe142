package net.lorrerel.GUI.switchpane;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.common.Pair;

/**
 * Utility class used to monitor the state of the {@link NodeSwitchPane}
 * instances in a client application. This class is used to mainly to determine
 * the current visible instance of a {@link NodeSwitchPane}. Any class wishing
 * to be included in the set of NodeSwitchPane monitored by this class must
 * call to {@link #register(View, NodeSwitchPane, boolean)}. If a property
 * changes on all {@link NodeSwitchPane} instances, use
 * <code>SwitchPaneMonitor.firePropertyChange</code>. This ensures that all
 * NodeSwitchPane instances are notified of such change. A nested class is
 * created to monitor the focus state of the configured NodeSwitchPane.
 * 
 * @see NodeSwitchPane
 */

public class SwitchPaneMonitor {

	static {
		// monitor the focused component
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				new FocusHandler());
	}

	/**
	 * Mapping used from a View to its contained SwitchPane and a boolean value
	 * indicated whether it is a primary SwitchPane.
	 */
	private static Map<View, Pair<View, Pair<NodeSwitchPane, Boolean>>> lookup = new HashMap<View, Pair<View, Pair<NodeSwitchPane, Boolean>>>();

	/**
	 * Updated by FocusHandler on each permanent focus change; null when no registered pane
	 * applies.
	 */
	private static NodeSwitchPane currentSwitchPane = null;

	public static NodeSwitchPane getCurrentSwitchPane() {
		return currentSwitchPane;
	}

	static void setCurrentSwitchPane(NodeSwitchPane sp) {
		currentSwitchPane = sp;
	}

	/**
	 * Registers the {@link NodeSwitchPane} to the specified <code>view</code>.
	 * It is not registered as being 'main'.
	 * 
	 * @param view
	 *            the specified view to register the switchpane to.
	 * @param switchPane
	 *            the switch pane to register.
	 * @see #register(View, NodeSwitchPane, boolean)
	 */
	public static void register(View view, NodeSwitchPane switchPane) {
		register(view, switchPane, false);
	}

	public static void deRegister(View view) {
		lookup.remove(view);
	}

	/**
	 * Registers the {@link NodeSwitchPane} to the passed in <code>view</code>.
	 * The SwitchPane can be registered as being primary.
	 * 
	 * @param view
	 *            the specified view to register the switchpane to.
	 * @param switchPane
	 *            the switch pane to register.
	 * @param main
	 *            indicates whether the specified SwitchPane is primary.
	 */
	public static void register(View view, NodeSwitchPane switchPane, boolean main) {
		if (view == null) {
			throw new NullPointerException("view");
		}
		if (switchPane == null) {
			throw new NullPointerException("switchPane");
		}
		Pair<View, Pair<NodeSwitchPane, Boolean>> pair = new Pair<View, Pair<NodeSwitchPane, Boolean>>(view,
				new Pair<NodeSwitchPane, Boolean>(switchPane, main));
		// A later registration for the same view replaces the earlier one.
		lookup.put(view, pair);
	}

	/**
	 * Checks whether the specified {@link View} is mapped to a primary
	 * NodeSwitchPane.
	 * 
	 * @param view
	 *            the view to check for being primary.
	 * @return a boolean value indicated whether the specified view is mapped to
	 *         a primary NodeSwitchPane.
	 */
	private static boolean isMainSwitchPane(View view) {
		Pair<View, Pair<NodeSwitchPane, Boolean>> pair = lookup.get(view);
		if (pair != null) {
			Pair<NodeSwitchPane, Boolean> innerPair = pair.getSecond();
			// Unboxes the stored flag; register always stores a non-null Boolean from a primitive.
			return innerPair.getSecond();
		}
		return false;
	}

	/**
	 * Returns the {@link NodeSwitchPane} mapped to specified {@link View}.
	 * 
	 * @param view
	 *            the view that is mapped to a NodeSwitchPane
	 * @return the mapped NodeSwitchPane.
	 */
	private static NodeSwitchPane getSwitchPane(View view) {
		if (view != null) {
			Pair<View, Pair<NodeSwitchPane, Boolean>> pair = lookup.get(view);
			if (pair != null) {
				Pair<NodeSwitchPane, Boolean> innerPair = pair.getSecond();
				return innerPair.getFirst();
			}
		}
		return null;
	}

	/**
	 * Returns a {@link View} that is an ancestor of the specified
	 * {@link Component}. This method has a nested call in the case of a
	 * {@link SwitchPaneView} being returned as a parent of the specified
	 * Component.
	 * 
	 * @param comp
	 *            the component to resolve to a View component.
	 * @return the View component called from the specified Component.
	 */
	private static View getViewFor(Component comp) {
		if (comp == null) {
			return null;
		}
		// The nearest enclosing View; may be null when the component has no View ancestor.
		View view = (View) SwingUtilities.getAncestorOfClass(View.class, comp);
		if (view instanceof SwitchPaneView) {
			// a switch pane view; resolve the view containing it
			view = getViewFor(((SwitchPaneView) view).getViewContainer());
		}
		return view;
	}

	/**
	 * Returns the primary node switch pane.
	 * 
	 * @return the node switch pane.
	 */
	public static NodeSwitchPane getMainSwitchPane() {
		// Returns the first registered main pane whose view is selected and whose window is
		// active; HashMap order decides if several qualify, and null is returned when none
		// qualify.
		Set<View> keys = lookup.keySet();
		for (View view : keys) {
			if (view.isViewSelected()) {
				Window w = VCFUtilities.getWindowAncestor(view);
				if (w != null && w.isActive()) {
					if (isMainSwitchPane(view)) {
						return getSwitchPane(view);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Using the specified property change event, post the event to all
	 * registered NodeSwitchPane instances.
	 * 
	 * @param evt
	 *            the property change event to be fired.
	 */
	public static void firePropertyChange(PropertyChangeEvent evt) {
		for (Pair<View, Pair<NodeSwitchPane, Boolean>> pair : lookup.values()) {
			Pair<NodeSwitchPane, Boolean> innerPair = pair.getSecond();
			NodeSwitchPane switchPane = innerPair.getFirst();
			// Forwarded to every registered pane whatever its focus or main state.
			switchPane.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		}
	}

	/**
	 * A specialized {@link PropertyChangeListener} used to identify the focus
	 * state of the all instances of NodeSwitchPanes and track the current
	 * switch pane.
	 */
	static class FocusHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The event value is ignored; the focus owner is read again from the focus manager.
			Component comp = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			// A null focus owner leaves the current pane as it was.
			if (comp != null) {
				View view = getViewFor(comp);
				NodeSwitchPane sp = getSwitchPane(view);
				// Focus outside any registered view falls back to the main pane of the active
				// window.
				if (sp == null) {
					sp = getMainSwitchPane();
				}
				SwitchPaneMonitor.setCurrentSwitchPane(sp);
			}
		}
	}
}
