/*
 * Player action that opens the gain control next to the component that fired the event. Gain
 * availability is checked once at construction and never again.
 */
package com.dratetro.player.ui.media;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.media.GainControl;

final class OpenGainComponentAction extends AbstractPlayerAction {

  private boolean gainEnabled;
  private PlayerControlImpl playerControl;

  public OpenGainComponentAction(PlayerControlImpl playerControl) {
    super(ActionType.OpenGain, playerControl);
    this.playerControl = playerControl;
    gainEnabled = playerControl.isControlAvailable(GainControl.class);
    setEnabled(gainEnabled);
  }

  @Override
  protected boolean evalEnableState() {
    return super.evalEnableState() && gainEnabled;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event source must be a Component, or the cast throws.
    Component comp = (Component) e.getSource();
    playerControl.openGain(comp);
  }

}
