/*
 * Action that fast-forwards the player; it is enabled only while the control is enabled and the
 * timeline is before its last position.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class FastForwardAction extends AbstractPlayerAction {

    private PlayerControlImpl playerControl;

    public FastForwardAction(PlayerControlImpl playerControl) {
        super(ActionType.FastForward, playerControl);
        this.playerControl = playerControl;
        setEnabled(evalEnableState());
    }

    @Override
    protected boolean evalEnableState() {
        // Length minus one is the last position; with length 100 the action is enabled up to
        // position 98 and disabled at 99.
        return super.evalEnableState() && playerControl.getTimelineControl().getPosition() < playerControl.getTimelineControl().getLength() - 1;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        playerControl.fastForward();
    }
}
