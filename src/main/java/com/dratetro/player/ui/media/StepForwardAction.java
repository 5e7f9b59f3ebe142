/*
 * Steps one frame forward through PlayerControlImpl and does nothing while there is no player. The
 * action starts enabled; evalEnableState allows it only while the position is below length minus
 * one, so with 250 frames up to position 248.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class StepForwardAction extends AbstractPlayerAction {

    private PlayerControlImpl playerControl;

    public StepForwardAction(PlayerControlImpl playerControl) {
        super(ActionType.StepForward, playerControl);
        this.playerControl = playerControl;
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (playerControl.getPlayer() == null) {
            return;
        }
        playerControl.stepFrame(true);
    }

    protected boolean evalEnableState() {
        return super.evalEnableState()
               && playerControl.getTimelineControl().getPosition() < playerControl.getTimelineControl().getLength() - 1;
    }
}
