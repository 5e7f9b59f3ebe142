/*
 * Draws a wrapped icon as a black silhouette: the inner icon is painted into an ARGB buffer, an
 * RGB filter removes the color from every pixel that is not fully transparent but keeps its alpha,
 * and createImage copies the result into a slightly larger transparent buffer.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;

/**
 * Decorator for an Icon that draws the icon darkened to black, keeping its transparency
 */
public class DarkenedIcon extends AbstractProxyImageIcon {
    public DarkenedIcon(Icon inner) {
        super(inner);
    }

    protected Image createImage(Component c, Graphics g) {
        // The result is 6 pixels wider and taller than the inner icon, with the darkened image at
        // the top-left, so the extra strip on the right and bottom stays transparent.
        final int extend = 6;
        Image image = getModifiedImage();
        BufferedImage bufferedImage = new BufferedImage(
                getInner().getIconWidth() + extend, getInner().getIconHeight() + extend,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = bufferedImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return bufferedImage;
    }

    /**
     * Paints the inner icon and turns every non-transparent pixel black, keeping its alpha
     * @return the darkened image
     */
    private Image getModifiedImage() {
        // Create an image for the icon
        BufferedImage sourceImage = new BufferedImage(getInner().getIconWidth(), getInner().getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = sourceImage.createGraphics();
        // The icon is painted at the origin with no component, so the buffer holds exactly the
        // inner icon's pixels.
        getInner().paintIcon(null, graphics, 0, 0);
        graphics.dispose();

        ImageFilter filter = new RGBImageFilter() {
            public int filterRGB(int x, int y, int rgb) {
                // Only the alpha byte is kept: 0x80FF8040 becomes 0x80000000, a half-transparent
                // black pixel, while a fully transparent pixel is returned as it is.
                int alpha = rgb & 0xFF000000;
                if (alpha == 0) {
                    return rgb;
                } else {
                    return alpha;
                }
            }
        };
        ImageProducer producer = new FilteredImageSource(sourceImage.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

}
