/*
 * Base for the player's actions: each action listens to its PlayerControl and recomputes its
 * enabled state on every change, and subclasses narrow the rule through evalEnableState. Selection
 * is switched off, and dispose removes the listener again.
 */
package com.dratetro.player.ui.media;

import javax.swing.event.ChangeEvent;

import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.common.proxy.AlreadyDisposedException;

abstract class AbstractPlayerAction extends AbstractSelectableAction
		implements PlayerAction {

	/** The action type.  */
	final ActionType type;

	/** The player described by this action. */
	final PlayerControl control;

	public AbstractPlayerAction(final ActionType type, final PlayerControl control) {
		super(false);

		if (control == null) {
			throw new NullPointerException("control");
		}

		if (type == null) {
			throw new NullPointerException("type");
		}

		this.control = control;
		this.type = type;
		// Stays registered until dispose, so an undisposed action keeps receiving the control's
		// changes.
		control.addChangeListener(this);
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public void setEnabled(final boolean newValue) {
		// A request to enable is granted only if evalEnableState agrees; a request to disable
		// always passes.
		super.setEnabled(newValue ? evalEnableState() : newValue);
	}

	@Override
	public ActionType getType() {
		return type;
	}

	public PlayerControl getControl() {
		return control;
	}


	@Override
	public void stateChanged(final ChangeEvent e) {
		try {
			if (control.isEnabled()) {
				setEnabled(evalEnableState());
			} else {
				setEnabled(false);
			}
			fireItemEvent();
		} catch (final AlreadyDisposedException ex) {
			setEnabled(false);
		}
	}

	protected boolean evalEnableState() {
		return control.isEnabled();
	}

	@Override
	public void setSelected(final boolean newValue) {
		// no SELECT
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void dispose() {
		try {
			control.removeChangeListener(this);
		} finally {
			// Runs in finally, so the parent cleanup happens even if removing the listener throws.
			super.dispose();
		}
	}

}
