/*
 * Play button drawn by the delegate registered for PlayButtonUI.
 */
package com.dratetro.player.ui.controls;

public class PlayButton extends AbstractPlayerControlButton {

	@Override
    public String getUIClassID() {
        return "PlayButtonUI";
    }
    
}
