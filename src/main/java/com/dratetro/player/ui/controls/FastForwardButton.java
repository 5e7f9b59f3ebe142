/*
 * Fast-forward button drawn by the delegate registered for FastForwardButtonUI.
 */
package com.dratetro.player.ui.controls;

public class FastForwardButton extends AbstractPlayerControlButton {
	public FastForwardButton() {
	}

	@Override
    public String getUIClassID() {
        return "FastForwardButtonUI";
    }
}
