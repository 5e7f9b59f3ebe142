/*
 * Draws a mixer button: a circle holding two vertical fader tracks, each with a horizontal knob,
 * the right-hand knob set lower than the left.
 */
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

@SuppressWarnings("serial")
public class MixerButtonUI extends AbstractControlButtonUI {

    public MixerButtonUI(JButton button) {
        super(button);
    }

    public static ComponentUI createUI(JComponent c) {
        return new MixerButtonUI((JButton)c);
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

    public Shape getBorderShape() {
    	Rectangle componentRect = getComponentRect();
        Shape circle = new Ellipse2D.Float(componentRect.x, componentRect.y, componentRect.width, componentRect.height);
    	return circle; 
    }
    
    @Override
    public void paintSkeleton(Graphics2D graphics, int x, int y, int width, int height) {
    	
    	// knobY is the first fader knob's y, placed about one third down the slider track.
    	int px0 = x + width / 3 - 1, py0 = y + height / 3 - 1, pHeight = height / 2, knobY = py0 + pHeight / 3 + 1;
    	// For a 24x24 area at (3, 3): pHeight = 12 and each track is 2 pixels wide from y 10 to
    	// 22, the first at x 10 and the second at x 18. Knobs span 2 pixels each side of the
    	// track, with their lower edge at y 15 on the first and y 19 on the second, since knobY
    	// drops by pHeight / 3 each pass.
    	for (int i = 0; i < 2; i++){
    		graphics.fillPolygon(new Polygon(new int[]{px0, px0 + 2, px0 + 2, px0}, new int[]{py0, py0, py0 + pHeight, py0 + pHeight}, 4));
    		graphics.fillPolygon(new Polygon(new int[]{px0  - 2, px0 + 4, px0 + 4, px0 - 2}, new int[]{knobY, knobY, knobY - 2, knobY - 2}, 4));
    		px0 += width / 3;
    		knobY += pHeight / 3;
    	}
    }
}
