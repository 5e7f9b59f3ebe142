/*
 * Wraps another icon and always paints it first. For a JTriStateBox whose isOtherStateSelected
 * returns true, it then draws a translucent rectangle over the icon. The rectangle's alpha and
 * color come from UIManager keys. Width and height are those of the wrapped icon.
 */
package net.lorrerel.GUI.platf.basic;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.components.JTriStateBox;

/**
 * <p>
 * Checkbox-icon filter that paints an overlay on the icon when the parent is a {@link net.lorrerel.GUI.components.JTriStateBox JTriStateBox}
 * and if returns true to {@link net.lorrerel.GUI.components.JTriStateBox#isOtherStateSelected() isOtherStateSelected()} method.
 * </p>
 */
class BasicTriStateBoxIcon implements Icon, Serializable {
    
    /**
     * Wrapped icon; the constructor rejects null and the field is never reassigned.
     */
    private Icon orginalIcon;
    
    public BasicTriStateBoxIcon(Icon orginalIcon) {
        if (orginalIcon == null) {
            throw new NullPointerException("orginalIcon");
        }
        this.orginalIcon = orginalIcon;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {
        orginalIcon.paintIcon(c, g, x, y);
        if (c instanceof JTriStateBox) {
            JTriStateBox box = (JTriStateBox)c;
            if (box.isOtherStateSelected()) {
                Graphics2D g2d = (Graphics2D)g;
                // The UIManager entry must be a Float; a missing entry or another type makes this
                // line throw.
                float alpha = ((Float)UIManager.get("BasicTriStateBoxIcon.alpha")).floatValue();
                
                // Composite and color are saved so the caller's Graphics is returned in its
                // previous state after the overlay.
                Composite oldComposite = g2d.getComposite();
                Color oldColor = g2d.getColor();
                
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g2d.setColor(UIManager.getColor("BasicTriStateBoxIcon.overlay"));
                g2d.getClipBounds();
                // Inset by 2 pixels on every side: for a 13x13 icon at (x, y) the fill starts at
                // (x+2, y+2) and is 9x9.
                g2d.fillRect(x + 2, y + 2, getIconWidth() - 4, getIconHeight() - 4);
                
                g2d.setComposite(oldComposite);
                g2d.setColor(oldColor);
            }
        }
    }
    
    public int getIconWidth() {
        return orginalIcon.getIconWidth();
    }
    
    public int getIconHeight() {
        return orginalIcon.getIconHeight();
    }
}
