/*
 * Jump-to-out button drawn by the delegate registered for JumpToOutButtonUI.
 */
package com.dratetro.player.ui.controls;

public class JumpToOutButton extends AbstractPlayerControlButton {

    public JumpToOutButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "JumpToOutButtonUI";
    }
    
}
