/*
 * Mute button labelled with the constructor's text and drawn by the MuteButtonUI delegate.
 */
package com.dratetro.player.ui.controls;

public class MuteButton extends AbstractPlayerControlButton {

	public MuteButton(String muteChar) {
		super();
		setText(muteChar);
	}

	@Override
    public String getUIClassID() {
        return "MuteButtonUI";
    }
	
}
