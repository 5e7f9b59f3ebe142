/*
 * Sets the mark in through PlayerControlImpl. The action is enabled only while in/out play is
 * supported: checked at construction, and again in evalEnableState together with the base class
 * condition.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class SetInAction extends AbstractPlayerAction {

    private PlayerControlImpl playerControl;

    public SetInAction(PlayerControlImpl playerControl) {
        super(ActionType.SetMarkIn, playerControl);
        this.playerControl = playerControl;
        setEnabled(playerControl.playInOutSupported());
    }

    protected boolean evalEnableState() {
        return super.evalEnableState() && playerControl.playInOutSupported();
    }

    public void actionPerformed(ActionEvent e) {
        playerControl.setMarkIn();
    }
}
