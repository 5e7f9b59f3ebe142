/*
 * Non-opaque slider, letting its parent show through, drawn by the delegate registered for
 * TimeLineSliderUI.
 */
package com.dratetro.player.ui.controls;

import javax.swing.JSlider;

public class TimeLineSlider extends JSlider {

    public TimeLineSlider() {
        super();
        setOpaque(false);
    }

    @Override
    public String getUIClassID() {
        return "TimeLineSliderUI";
    }

}
