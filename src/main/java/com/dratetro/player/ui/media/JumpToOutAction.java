/*
 * Action that moves the player to the mark-out point; it is enabled only while the control is
 * enabled and in/out playback is supported.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class JumpToOutAction extends AbstractPlayerAction {

	private PlayerControlImpl playerControl;

	public JumpToOutAction(PlayerControlImpl playerControl) {
		super(ActionType.JumpToMarkOut, playerControl);
		this.playerControl = playerControl;
		// Even at construction, a true value is filtered through evalEnableState and so also needs
		// an enabled control.
		setEnabled(playerControl.playInOutSupported());
	}

	@Override
	protected boolean evalEnableState() {
		return super.evalEnableState() && playerControl.playInOutSupported();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		playerControl.jumpToMarkOut();
	}
}
