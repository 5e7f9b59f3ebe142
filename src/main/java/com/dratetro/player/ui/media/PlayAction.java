/*
 * Toggle action: while the player is playing it stops playback; otherwise it makes the player view
 * visible and starts playing. Its selection mirrors the inherited control's playing state.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.ViewDescription;

import java.awt.event.ActionEvent;

final class PlayAction extends AbstractPlayerAction {

  private PlayerControlImpl playerControl;

  public PlayAction(PlayerControlImpl playerControl) {
    super(ActionType.Play, playerControl);
    this.playerControl = playerControl;
    // It is always enabled at construction, unlike the in/out and mixer actions.
    setEnabled(true);
  }

  @Override
  public boolean isSelected() {
    return control.isPlaying();
  }

  // makes the player view visible before playback starts
  private void showPlayerView() {
    EditorApplication.getInstance().setVisible(ViewDescription.PlayerView, true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (isSelected()) {
      playerControl.stop();

    } else {
      showPlayerView();
      playerControl.play();
    }
  }

}
