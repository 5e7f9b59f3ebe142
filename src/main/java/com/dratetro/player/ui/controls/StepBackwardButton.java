/*
 * Step-backward button drawn by the delegate registered for StepBackwardButtonUI.
 */
package com.dratetro.player.ui.controls;

public class StepBackwardButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "StepBackwardButtonUI";
    }
	
}
