/*
 * Panel that shows one of several views at a time, handing view add, remove, selection and focus
 * to an embedded card view container. Moving to the next or previous view goes through the toggle
 * policy when one is set, and otherwise follows the container's own order. Keyboard shortcuts read
 * from UIManager trigger these moves. Views are destroyed only by dispose, not when the panel
 * leaves its parent.
 */
package net.lorrerel.GUI.switchpane;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.DefaultViewContainer;
import net.lorrerel.GUI.vcf.View;

/**
 * Base class for implementing SwitchPane objects, holds a list a view objects, and displays one object at a time.
 * 
 */
public abstract class JSwitchPane extends JPanel {

	private final DefaultViewContainer viewContainer;
	private ListSelectionModel selectionModel = new DefaultListSelectionModel();
	/**
	 * When null, next and previous selection follow the view container's own order.
	 */
	private TogglePolicy togglePolicy;

	/**
	 * Constructs a JSwitchPane.
	 */
	public JSwitchPane() {
		super(new BorderLayout());
		viewContainer = new DefaultViewContainer() {
			@Override
			protected boolean destroyViewsOnRemoveNotify() {
				// Returning false keeps views alive when the pane is removed from its parent, so
				// it can be added again; dispose must be called to destroy them.
				return false;
			}
		};
		viewContainer.setStrategyAutoUpdate(false);
		// The card strategy shows only the selected view.
		viewContainer.setContainerStrategy(DefaultViewContainer.Strategy.Card);
		add(viewContainer);
		initDefaultKeyBoardActions();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Directs focus to the currently active view.
	 * </p>
	 */
	@Override
	public void requestFocus() {
		// Focus goes to the active view's default component instead of the panel itself.
		viewContainer.focusDefaultComponent();
	}

	/**
	 * Destroys all views.
	 */
	public void dispose() {
		getViewContainer().getModel().destroyViews();
	}

	/**
	 * Create the default keyboard actions for toggling the active view.
	 */
	private void initDefaultKeyBoardActions() {

		final Action forwardsToggleAction = new ToggleAction(this);
		// The false argument makes this action move backwards.
		final Action backwardsToggleAction = new ToggleAction(this, false);

		// registers key actions for view toggling
		KeyStroke key = (KeyStroke) UIManager.get("ToggleView.toggleKey.forwards"); //$NON-NLS-1$
		// A shortcut is registered only if the look and feel defines the key; without one, views
		// can still be toggled through the methods.
		if (key != null) {
			registerKeyboardAction(forwardsToggleAction, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		key = (KeyStroke) UIManager.get("ToggleView.toggleKey.backwards"); //$NON-NLS-1$
		if (key != null) {
			registerKeyboardAction(backwardsToggleAction, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	public void addView(final View view) {
		viewContainer.getModel().addView(view);
	}

	public void removeView(final View view) {
		viewContainer.getModel().removeView(view);
	}

	public void setSelectedView(final View view) {
		viewContainer.getModel().setSelectedView(view);
	}

	public View getSelectedView() {
		return viewContainer.getModel().getSelectedView();
	}

	public void selectNextView() {
		// A set policy fully replaces the container's own ordering.
		if (togglePolicy == null) {
			viewContainer.selectNextView();
		} else {
			togglePolicy.selectNextView(this);
		}
	}

	public void selectPreviousView() {
		if (togglePolicy == null) {
			viewContainer.selectPreviousView();
		} else {
			togglePolicy.selectPreviousView(this);
		}
	}

	public void setTogglePolicy(final TogglePolicy policy) {
		// Compared by identity; passing null restores the container's ordering.
		if (togglePolicy != policy) {
			togglePolicy = policy;
		}
	}

	public TogglePolicy getTogglePolicy() {
		return togglePolicy;
	}

	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public boolean hasDefaultComponentFocus() {
		return viewContainer.hasDefaultComponentFocus();
	}

	public void focusDefaultComponent() {
		viewContainer.focusDefaultComponent();
	}

	public void toggleView(final boolean forward) {
		if (forward) {
			selectNextView();
		} else {
			selectPreviousView();
		}
	}

	public AbstractViewContainer getViewContainer() {
		return viewContainer;
	}

}
