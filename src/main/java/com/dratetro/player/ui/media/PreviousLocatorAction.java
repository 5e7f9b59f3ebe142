/*
 * Moves playback to the previous annotation through PlayerControlImpl, passing on the startEditing
 * flag given at construction. The action is enabled once, when built, only if the timeline feature
 * is available, and it never reports itself selected.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class PreviousLocatorAction extends AbstractPlayerAction {

    private final boolean startEditing;
    private PlayerControlImpl playerControl;

    public PreviousLocatorAction(PlayerControlImpl playerControl, boolean startEditing) {
        super(ActionType.PreviousLocator, playerControl);
        this.playerControl = playerControl;
        this.startEditing = startEditing;
        setEnabled(playerControl.isTimelineFeatureAvailable());
    }

    public boolean isSelected() {
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        playerControl.jumpToPreviousAnnotation(startEditing);
    }
}
