/*
 * Jump-to-in button drawn by the delegate registered for JumpToInButtonUI.
 */
package com.dratetro.player.ui.controls;

public class JumpToInButton extends AbstractPlayerControlButton {

    public JumpToInButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "JumpToInButtonUI";
    }   
    
}
