/*
 * Player action that jumps to the next annotation and optionally opens it for editing. It never
 * shows as selected, and its enabled state at construction follows timeline feature availability.
 */
package com.dratetro.player.ui.media;

import java.awt.event.ActionEvent;

final class NextLocatorAction extends AbstractPlayerAction {

  private final boolean startEditing;
  private PlayerControlImpl playerControl;

  public NextLocatorAction(PlayerControlImpl playerControl, boolean startEditing) {
    super(ActionType.NextLocator, playerControl);
    this.playerControl = playerControl;
    this.startEditing = startEditing;
    setEnabled(playerControl.isTimelineFeatureAvailable());
  }

  @Override
  public boolean isSelected() {
    return false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    playerControl.jumpToNextAnnotation(startEditing);
  }

}
