package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.Icon;

/**
 * Icon showing a RenderedImage at its own size.
 */
public class RenderedImageIcon implements Icon {

    private final RenderedImage image;

    public RenderedImageIcon(RenderedImage image) {
        this.image = image;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        ((Graphics2D) g).drawRenderedImage(image, AffineTransform.getTranslateInstance(x, y));
    }

    public int getIconWidth() {
        return image.getWidth();
    }

    public int getIconHeight() {
        return image.getHeight();
    }
}
