/*
 * Steps one frame backward through PlayerControlImpl and does nothing while there is no player.
 * evalEnableState adds to the base condition that the timeline position is above zero, so at frame
 * 0 the action is disabled.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class StepBackwardAction extends AbstractPlayerAction {

    private PlayerControlImpl playerControl;

    public StepBackwardAction(PlayerControlImpl playerControl) {
        super(ActionType.StepBackward, playerControl);
        this.playerControl = playerControl;
        setEnabled(evalEnableState());
    }

    public void actionPerformed(ActionEvent e) {
        if (playerControl.getPlayer() == null) {
            return;
        }
        playerControl.stepFrame(false);
    }

    protected boolean evalEnableState() {
        return super.evalEnableState() && playerControl.getTimelineControl().getPosition() > 0;
    }
}
