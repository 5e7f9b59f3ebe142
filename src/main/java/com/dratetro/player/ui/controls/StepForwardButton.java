/*
 * Step-forward button drawn by the delegate registered for StepForwardButtonUI.
 */
package com.dratetro.player.ui.controls;

public class StepForwardButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "StepForwardButtonUI";
    }
	
}
