package net.lorrerel.GUI.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * The position and gain slider of the media players: a press on the track moves the knob right
 * there, instead of stepping towards the mouse.
 */
public class MediaSlider extends JSlider {

    public MediaSlider(BoundedRangeModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Only a left press on an enabled slider with a basic-style UI jumps; other looks
                // keep their own track behaviour.
                if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e) || !(getUI() instanceof BasicSliderUI))
                    return;
                BasicSliderUI ui = (BasicSliderUI) getUI();
                // The UI maps the mouse coordinate to a value in the model's range along the
                // slider's axis.
                setValue(getOrientation() == HORIZONTAL ? ui.valueForXPosition(e.getX()) : ui.valueForYPosition(e.getY()));
            }
        });
    }
}
