/*
 * Builds a popup menu with one selectable action per PlayerAspectRatio value and hands out that
 * same menu on every request. Choosing an action makes its ratio current, fires the change event
 * and re-lays out the AspectRatioPanel found under the enclosing PlayerView. Actions are tracked
 * in a static list shared by all builders and in a per-instance list, and the static list's
 * monitor is held while actions are created or disposed.
 */
package com.dratetro.application.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.LinkedList;

import javax.swing.JComponent;

import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.GUI.menu.DynamicPopupBuilder;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.ResourceKey;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;

public class AspectRatioPopupBuilder extends DynamicPopupBuilder {
	private MenuCreator menu;
	private AspectRatioAction automaticRatioAction;
	/**
	 * An unsynchronized LinkedList shared by all builders, so it is only touched while its own
	 * monitor is held.
	 */
	private static LinkedList<AspectRatioAction> actionCache = new LinkedList<AspectRatioAction>();
	/** Actions created by this builder instance. */
	private final LinkedList<AspectRatioAction> ownActions = new LinkedList<AspectRatioAction>();

	public AspectRatioPopupBuilder(final PlayerAspectRatio ratio) {
		synchronized (actionCache) {
			createMenuInternal();
			setShowPopImmediately(true);
			// With a ratio given, the automatic entry shows it in parentheses: display names A and
			// B give the label "A (B)".
			if (ratio != null) {
				String name = automaticRatioAction.getAspectRatio().getDisplayName();
				name += " (" + ratio.getDisplayName() + ")";
				automaticRatioAction.setName(name);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Disposes only the actions created by this builder.
			synchronized (actionCache) {
				disposeActionCache();
			}
			if (automaticRatioAction != null) {
				automaticRatioAction.dispose();
			}
		} finally {
			super.finalize();
		}
	}

	private void createMenuInternal() {
		// Each build disposes the previous actions created by this builder.
		disposeActionCache();
		menu = new MenuCreator();
		final MenuCreator menuCreator = menu.createSubMenu(SectionId.ROOT, new ResourceKey("com.dratetro.application.view.AspectRatioPopupBuilder.rootMenu", "Aspect Ratio"));
		AspectRatioAction action;
		for (PlayerAspectRatio ratio : PlayerAspectRatio.values()) {
			if (ratio == PlayerAspectRatio.Ratio_Automatic) {
				// Only the constructor calls this method, when automaticRatioAction is still null,
				// so the automatic entry is created and tracked here like the others.
				if (automaticRatioAction == null) {
					automaticRatioAction = createAction(ratio);
					ownActions.add(automaticRatioAction);
				}
				action = automaticRatioAction;
			}
			else {
				action = createAction(ratio);
				ownActions.add(action);
			}
			menuCreator.append(SectionId.ROOT, action);
		}
	}

	private void disposeActionCache() {
		for (AspectRatioAction action : ownActions) {
			action.dispose();
			// Removing only this builder's actions from the shared list leaves other builders'
			// entries in place.
			actionCache.remove(action);
		}
		ownActions.clear();
	}

	private static AspectRatioAction createAction(final PlayerAspectRatio ratio) {
		AspectRatioAction aspectRatioAction = new AspectRatioAction(ratio);
		actionCache.add(aspectRatioAction);
		return aspectRatioAction;
	}

	@Override
	public DynamicPopupBuilder createMenu() throws CommandFailedException {
		return this;
	}

	public MenuCreator getPopupMenu(final InputEvent event) {
		return menu;
	}

	private static final class AspectRatioAction extends AbstractSelectableAction {
		private PlayerAspectRatio aspectRatio;
		/**
		 * Kept when dispose clears aspectRatio, so selection and actionPerformed still work
		 * afterwards; getAspectRatio returns null from then on.
		 */
		float ratio;

		private AspectRatioAction(final PlayerAspectRatio aspectRatio) {
			super(false);
			this.aspectRatio = aspectRatio;
			setName(aspectRatio.getDisplayName());
			ratio = aspectRatio.getRatio();
			setEnabled(true);
		}

		@Override
		public boolean isSelected() {
			// Compares exact float values, so every action whose ratio equals the current ratio's
			// value shows as selected.
			return AspectRatioHandler.getCurrentPlayerAspectRatio().getRatio() == ratio;
		}

		@Override
		public void setSelected(final boolean newValue) {
			// Makes this ratio current whether newValue is true or false, without firing an event
			// or persisting it.
			AspectRatioHandler.setCurrentPlayerAspectRatio(PlayerAspectRatio.fromValue(ratio));
		}

		@Override
		public void dispose() {
			aspectRatio = null;
			super.dispose();
		}

		PlayerAspectRatio getAspectRatio() {
			return aspectRatio;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final Component comp = (Component) e.getSource();
			final JComponent parentComponent = (JComponent) DialogUtilities.getParentComponent(comp, PlayerView.class);
			JComponent jComponent = findPlayerComponent(parentComponent);
			// State is set before the event fires so that listeners reading the current ratio,
			// such as AspectRatioListener's fallback branch, already see the new value.
			AspectRatioHandler.setCurrentPlayerAspectRatio(PlayerAspectRatio.fromValue(ratio));
			AspectRatioHandler.firePropertyChange(AspectRatioHandler.PROPERTY_ASPECT_RATIO_CHANGED, 0.0f, ratio);
			// Null when no AspectRatioPanel lies under the component found for PlayerView; then
			// only the event reaches the consumers. Otherwise the panel is re-laid out and
			// repainted at once.
			if (jComponent != null) {
				jComponent.revalidate();
				jComponent.doLayout();
				jComponent.repaint();
			}
		}

		// Searches the component tree depth-first for the aspect ratio panel.
		private JComponent findPlayerComponent(final Component parentComponent) {
			// A null argument fails both instanceof checks and yields null; the first panel found
			// in child order wins.
			if (parentComponent instanceof AspectRatioPanel) {
				return (JComponent) parentComponent;
			}
			if (parentComponent instanceof Container) {
				for (Component comp : ((Container) parentComponent).getComponents()) {
					JComponent jComponent = findPlayerComponent(comp);
					if (jComponent instanceof AspectRatioPanel) {
						return jComponent;
					}
				}
			}
			return null;
		}
	}
}
