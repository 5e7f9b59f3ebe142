/*
 * Create-subclip button drawn by the delegate registered for CreateSubclipButtonUI.
 */
package com.dratetro.player.ui.controls;

public class CreateSubclipButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "CreateSubclipButtonUI";
    }
	
}
