/*
 * Gain button holding a muted flag; setMute stores the flag and repaints on every call, even when
 * the value is unchanged.
 */
package com.dratetro.player.ui.controls;

public class GainButton extends AbstractPlayerControlButton {

	private boolean muted = false;
	
	@Override
    public String getUIClassID() {
        return "GainButtonUI";
    }
	
    public void setMute(boolean b) {
        if (muted != b) {
            muted = b;
        }
        repaint();
    }

    public boolean getMute() {
        return muted;
    }
	
}
