/*
 * Fast-backward button drawn by the delegate registered for FastBackwardButtonUI, with the base
 * class's sizing.
 */
package com.dratetro.player.ui.controls;

public class FastBackwardButton extends AbstractPlayerControlButton {

    public FastBackwardButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "FastBackwardButtonUI";
    }    
}
