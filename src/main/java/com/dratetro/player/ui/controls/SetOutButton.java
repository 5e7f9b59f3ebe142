/*
 * Set-out button drawn by the delegate registered for SetOutButtonUI.
 */
package com.dratetro.player.ui.controls;

public class SetOutButton extends AbstractPlayerControlButton {

    public SetOutButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "SetOutButtonUI";
    }        
    
}
