/*
 * Set-in button drawn by the delegate registered for SetInButtonUI.
 */
package com.dratetro.player.ui.controls;

public class SetInButton extends AbstractPlayerControlButton {

    public SetInButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "SetInButtonUI";
    }        
    
}
