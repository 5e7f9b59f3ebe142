/*
 * Player action that sets marks over the whole media through the player control. It is enabled
 * only while that control reports support for in/out playback.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class MarkAllAction extends AbstractPlayerAction {

  private PlayerControlImpl playerControl;

  public MarkAllAction(PlayerControlImpl playerControl) {
    super(ActionType.SetMarkAll, playerControl);
    this.playerControl = playerControl;
    setEnabled(playerControl.playInOutSupported());
  }

  @Override
  protected boolean evalEnableState() {
    // In/out support is checked again on each evaluation, not only at construction.
    return super.evalEnableState() && this.playerControl.playInOutSupported();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    playerControl.setMarkAll();
  }

}
