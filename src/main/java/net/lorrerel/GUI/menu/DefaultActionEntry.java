/*
 * A menu entry that always returns the one non-null action it was made with.
 */
package net.lorrerel.GUI.menu;

import javax.swing.Action;

/**
 * Menu entry for a given action instance.
 */
class DefaultActionEntry extends MenuEntry.ActionEntry {

	private final Action action;

	public DefaultActionEntry(Action action) {
		if (action == null)
			throw new NullPointerException("action");
		this.action = action;
	}

	@Override
	public Action getAction() {
		return action;
	}
}
