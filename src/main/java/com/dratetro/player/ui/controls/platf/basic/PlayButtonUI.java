package com.dratetro.player.ui.controls.platf.basic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Paints a play or pause toggle on a circular button.
 */
public class PlayButtonUI extends AbstractControlButtonUI {

    /**
     * FIXME : transform the constructor to protected, so that delegate 
     * UI code can not instantiate ui on client components. This may be more
     * efficient than having a static field to manage UI.
     * @param button
     */
    public PlayButtonUI(JButton button) {
        super(button);
    }
    
    public static ComponentUI createUI(JComponent c) {
        return new PlayButtonUI((JButton) c);
    }
    
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }
    
    @Override
    public Shape getBorderShape() {
        Rectangle rec = getComponentRect();
        return new Ellipse2D.Float(rec.x, rec.y, rec.width, rec.height);
    }
    
    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
        // Draw the play icon
        int px0 = x + width/2 - width/8;
        // For width 48 and height 48: px0 = x + 24 - 6, py0 = y + 24 - 8, giving a 16 by 16 icon
        // box.
        int py0 = y + height/2 - height/6;
        int pWidth = width/3;
        int pHeight = height/3;
        // Unselected shows a right pointing triangle; selected shows two 3 pixel wide bars, i.e. a
        // pause sign.
        if ( ! button.isSelected() ) {
            graphics.fillPolygon(new Polygon(new int[] { px0, px0 + pWidth, px0 }, 
                    new int[] { py0, py0 + pHeight/2, py0 + pHeight }, 3 ));
        }
        else {
            graphics.fillRect(px0, py0 - 2, 3, pHeight + 3);
            // The second bar ends 3 pixels short of the box's right edge; on widths under 18 it
            // can start left of the first bar.
            graphics.fillRect(px0 + pWidth - 6, py0 - 2, 3, pHeight + 3);
        }
    }

}
