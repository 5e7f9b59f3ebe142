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

    /**
     * The Graphics must be a Graphics2D or the cast fails; the image is drawn at its own size,
     * shifted to (x, y).
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        ((Graphics2D) g).drawRenderedImage(image, AffineTransform.getTranslateInstance(x, y));
    }

    public int getIconWidth() {
        return image.getWidth();
    }

    public int getIconHeight() {
        return image.getHeight();
    }

    /** Equal for the same image, so an icon cache sees a reload that gives it back as no change. */
    public boolean equals(Object obj) {
        return obj instanceof RenderedImageIcon && ((RenderedImageIcon) obj).image.equals(image);
    }

    /**
     * Hashes the image alone, to match equals.
     */
    public int hashCode() {
        return image.hashCode();
    }
}
