/*
 * Mixer button drawn by the delegate registered for MixerButtonUI.
 */
package com.dratetro.player.ui.controls;

public class MixerButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "MixerButtonUI";
    }
	
}
