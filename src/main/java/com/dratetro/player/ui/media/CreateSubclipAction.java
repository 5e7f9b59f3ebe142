/*
 * Action that asks the player control to create a subclip; it is enabled whenever the control
 * reports subclip creation as enabled.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class CreateSubclipAction extends AbstractPlayerAction {

	private PlayerControlImpl playerControl;

	public CreateSubclipAction(PlayerControlImpl playerControl) {
		super(ActionType.CreateSubclip, playerControl);
		this.playerControl = playerControl;
		setEnabled(control.isCreateSubclipEnabled());
	}

	@Override
	protected boolean evalEnableState() {
		// Replaces the base rule instead of extending it; stateChanged still disables the action
		// while the control is disabled.
		return control.isCreateSubclipEnabled();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		playerControl.createSubClip();
	}
}
