/*
 * Play-in-out button drawn by the delegate registered for PlayInOutButtonUI.
 */
package com.dratetro.player.ui.controls;

public class PlayInOutButton extends AbstractPlayerControlButton {

    public PlayInOutButton() {
		super();
	}

	@Override
    public String getUIClassID() {
        return "PlayInOutButtonUI";
    }      

}
