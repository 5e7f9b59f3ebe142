/*
 * Toggle action for playback between the in and out marks: it stops that playback if it is running
 * and starts it otherwise. Its enabled state follows the player control's in/out support, checked
 * again on each evaluation.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class PlayInOutAction extends AbstractPlayerAction {

  private PlayerControlImpl playerControl;

  public PlayInOutAction(PlayerControlImpl playerControl) {
    super(ActionType.PlayInOut, playerControl);
    this.playerControl = playerControl;
    setEnabled(playerControl.playInOutSupported());
  }

  @Override
  protected boolean evalEnableState() {
    return super.evalEnableState() && playerControl.playInOutSupported();
  }

  @Override
  public boolean isSelected() {
    return control.isPlayingInOut();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (isSelected()) {
      playerControl.stop();
      
    } else {
      playerControl.playInOut();
    }
  }

}
