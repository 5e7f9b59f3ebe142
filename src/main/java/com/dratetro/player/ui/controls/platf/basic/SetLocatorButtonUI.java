/*
 * Swing UI delegate for a rounded-rectangle button whose icon is a vertical bar. It overrides
 * border painting to fill the shape with one round gradient and outline it with a 2-pixel stroke.
 * The outline is a plain color at rest and a second gradient when the button is selected or
 * pressed.
 */
package com.dratetro.player.ui.controls.platf.basic;

import com.dratetro.editor.ui.geom.PaintUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SetLocatorButtonUI extends AbstractControlButtonUI {

    public SetLocatorButtonUI(JButton button) {
        super(button);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SetLocatorButtonUI((JButton) c);
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        return new RoundRectangle2D.Float(rec.x, rec.y, rec.width, rec.height, 4, 4);
    }

    @Override
    public void paintBorder(ButtonModel model, Graphics2D graphics, int x, int y, int width, int height) {
        // The fill gradient is built by PaintUtils from the graphics' current color toward white,
        // anchored at three quarters across and four fifths down.
        Paint contentPaint = PaintUtils.createRoundGradientPaint(x + width * 3 / 4, y + height
                * 4 / 5, graphics.getColor(), new Point2D.Float(width * 3 / 4, height * 3 / 4), Color.white);

        graphics.setPaint(contentPaint);
        graphics.fill(getBorderShape());

        // At rest the outline uses the current color. When selected or pressed it uses a gradient
        // anchored near the top-left fifth.
        if (!model.isSelected() && !model.isPressed()) {
            graphics.setPaint(graphics.getColor());
        }
        else {
            Paint borderPaint = PaintUtils.createRoundGradientPaint(x + width / 5,
                y + height / 5, graphics.getColor(), new Point2D.Float(width * 1.2f, height),
                Color.white);

            graphics.setPaint(borderPaint);
        }

        int strokeStrength = 2;
        // The stroke stays set on the graphics after this method returns.
        graphics.setStroke(new BasicStroke(strokeStrength));
        graphics.draw(getBorderShape());
    }

    
    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        int px0 = x + width/2;
        int pHeight = height/2; 
        // For height 30 this gives pHeight 15 and py0 = y + 9, centering the bar and then nudging
        // it down one pixel.
        int py0 = y + height/2 - pHeight/2 + 1;
        int pWidth = width/5;

        int sw = 4; // width of the locator bar
        
        // The bar is 4 pixels wide and centered on px0, with corner arcs of 5.
        graphics.fillRoundRect(px0 - sw/2, py0, sw, pHeight, 5, 5);        
    }

}
