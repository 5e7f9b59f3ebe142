/*
 * Swaps a button's border to follow its model state: the handler registers itself on the button's
 * model when built, and each change event picks the pressed border when the pointer is over the
 * button and it is armed, the hover border when only over, and the default border otherwise.
 */
package net.lorrerel.GUI.util;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ButtonRolloverHandler implements ChangeListener {
    private JButton button;
    private Border defaultBorder;
    private Border mousePressedBorder;
    private Border mouseOverBorder;

    public ButtonRolloverHandler(JButton button, Border mousePressedBorder, Border mouseOverBorder) {
        // The default border is whatever the button holds at this moment, so call this after the
        // button's normal border is set.
        this(button, button.getBorder(), mousePressedBorder, mouseOverBorder);
    }

    public ButtonRolloverHandler(JButton button, Border defaultBorder, Border mousePressedBorder,
            Border mouseOverBorder) {
        this.button = button;
        this.defaultBorder = defaultBorder;
        this.mousePressedBorder = mousePressedBorder;
        this.mouseOverBorder = mouseOverBorder;

        button.getModel().addChangeListener(this);
    }

    public void stateChanged(ChangeEvent e) {
        ButtonModel model = (ButtonModel) e.getSource();
        Border border = defaultBorder;

        // Armed without rollover still falls through to the default border.
        if (model.isRollover()) {
            if (model.isArmed()) {
                border = mousePressedBorder;
            } else {
                border = mouseOverBorder;
            }
        }

        button.setBorder(border);

    }

}
