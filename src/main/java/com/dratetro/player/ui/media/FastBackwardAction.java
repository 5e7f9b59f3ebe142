/*
 * Action that rewinds the player quickly; it is enabled only while the control is enabled and the
 * timeline is past position zero.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class FastBackwardAction extends AbstractPlayerAction {

	private PlayerControlImpl playerControl;

	public FastBackwardAction(PlayerControlImpl playerControl) {
		super(ActionType.FastBackward, playerControl);
		this.playerControl = playerControl;
		setEnabled(evalEnableState());
	}

	@Override
	protected boolean evalEnableState() {
		// At position zero there is nothing to rewind, so the action is disabled there.
		return super.evalEnableState() && playerControl.getTimelineControl().getPosition() > 0;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		playerControl.fastBackward();
	}
}
