/*
 * Set-locator button drawn by the delegate registered for SetLocatorButtonUI.
 */
package com.dratetro.player.ui.controls;

public class SetLocatorButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "SetLocatorButtonUI";
    }
    
}
