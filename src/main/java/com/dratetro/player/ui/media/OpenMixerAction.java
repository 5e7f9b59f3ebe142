/*
 * Player action that opens the multi-track mixer next to the component that fired the event. It is
 * enabled only when the player offers a multi-track gain control with at least one track.
 */
package com.dratetro.player.ui.media;

import java.awt.Component;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.media.MultiTrackGainControl;

final class OpenMixerAction extends AbstractPlayerAction {

  private PlayerControlImpl playerControl;
  private MultiTrackGainControl gainControl;

  public OpenMixerAction(PlayerControlImpl playerControl) {
    super(ActionType.OpenMixer, playerControl);
    this.playerControl = playerControl;

    if (playerControl.isControlAvailable(MultiTrackGainControl.class)) {
      // The control is looked up once; if it is absent, the field stays null and the action stays
      // disabled.
      gainControl = playerControl.getControl(MultiTrackGainControl.class);
    }
    setEnabled(isMixerEnabled());
  }

  @Override
  protected boolean evalEnableState() {
    return super.evalEnableState() && isMixerEnabled();
  }

  private boolean isMixerEnabled() {
    return gainControl != null && gainControl.getNumberOfTracks() > 0;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Component comp = (Component) e.getSource();
    playerControl.openMixer(comp);
  }
}
