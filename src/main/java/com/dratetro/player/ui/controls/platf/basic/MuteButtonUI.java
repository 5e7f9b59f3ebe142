/*
 * Swing UI delegate for a button that draws the button's text as its icon, inside a small
 * rounded-rectangle border. Each update call first copies the button's current background into
 * backgroundColor and then hands off to the parent class. The three color getters are all derived
 * from that stored value, with the background one darkened.
 */
package com.dratetro.player.ui.controls.platf.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MuteButtonUI extends AbstractControlButtonUI {

    /**
     * FIXME : transform the constructor to protected, so that delegate UI code
     * can not instantiate ui on client components. This may be more efficient
     * than having a static field to manage UI.
     * 
     * @param button
     */
    public MuteButtonUI(JButton button) {
        super(button);
    }

    public static ComponentUI createUI(JComponent c) {
        return new MuteButtonUI((JButton) c);
    }

    /**
     * Stays green only until the first update call replaces it with the button's background.
     */
    Color backgroundColor = Color.GREEN;

    public void update(Graphics g, JComponent c) {
        // Refreshed before delegating, so the color getters below reflect the current background
        // during this update.
        backgroundColor = button.getBackground();
        super.update(g, c);
    }
    
    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        return new RoundRectangle2D.Float(rec.x, rec.y, rec.width, rec.height, 4,4);
    }

    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        int pWidth = width / 3;

        // Offsets the text start left of center by half of a third of the width, e.g. width 30
        // gives px0 = x + 10. The baseline sits 5 pixels below the vertical middle.
        int px0 = x + width / 2 - pWidth / 2;
        int py0 = y + height / 2 + 5;
        // The previous color is restored afterwards so drawing the text in the foreground color
        // does not leak into later painting.
        Color c = graphics.getColor();
        graphics.setColor(button.getForeground());
        graphics.drawString(button.getText(), px0, py0);
        graphics.setColor(c);
    }

    @Override
    Color getSelectedColor() {
        return backgroundColor;
    }

    @Override
    Color getBackgroundColor() {
        return backgroundColor.darker();
    }

    @Override
    Color getForegroundColor() {
        return backgroundColor;
    }

}
