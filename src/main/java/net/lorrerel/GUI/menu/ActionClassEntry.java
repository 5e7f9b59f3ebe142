package net.lorrerel.GUI.menu;

import javax.swing.Action;

import net.lorrerel.GUI.actions.ActionManager;

/**
 * Like {@link MenuEntry.ActionEntry}, but instead of taking an {@link Action} directly,
 * it is constructed with an {@code Class<? extends Action>} which in turn is
 * passed to the {@link ActionManager} to create the actual {@link Action}
 * instance.
 */
class ActionClassEntry extends MenuEntry.ActionEntry {
	private final Class<? extends Action> action;

	/**
	 * Rejects null up front so that getAction can always name the class in its error message.
	 */
	public ActionClassEntry(Class<? extends Action> action) {
		if (action == null)
			throw new NullPointerException("action");
		this.action = action;
	}

	@Override
	public Action getAction() {
		// The factory is asked on every call, so a menu built twice gets whatever instance the
		// factory returns each time; a null result fails here instead of later in menu building.
		Action result = ActionManager.getActionFactory().getAction(action);
		if (result == null) {
			throw new IllegalArgumentException("Action could not be found for class "+action.getName());
		}
		return result;
	}
}
