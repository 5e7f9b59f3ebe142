package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.Icon;

/**
 * Icon and image helpers.
 */
public final class IconUtilities {

    private IconUtilities() {
    }

    /**
     * An icon of the given size that paints the given icon in its middle.
     */
    public static Icon createCenteredIcon(final Icon icon, final int width, final int height) {
        // A smaller icon gets an even margin and a larger one a negative offset that spills past
        // the given size. For example, width 20 and icon 16 give an offset of (20 - 16) / 2 = 2.
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (icon != null)
                    icon.paintIcon(c, g, x + (width - icon.getIconWidth()) / 2, y + (height - icon.getIconHeight()) / 2);
            }

            public int getIconWidth() {
                return width;
            }

            public int getIconHeight() {
                return height;
            }
        };
    }

    /**
     * The image blurred by averaging each pixel with its neighbours within the radius (first along
     * the rows, then along the columns). The edges fade out, since outside the image counts as
     * transparent.
     */
    public static BufferedImage blurImage(BufferedImage image, int radius) {
        // A radius of zero or less returns the same image, not a copy.
        if (radius <= 0)
            return image;
        // For example, radius 2 gives a 5-pixel kernel with every weight 1/5.
        int size = radius * 2 + 1;
        float[] weights = new float[size];
        java.util.Arrays.fill(weights, 1f / size);
        // EDGE_NO_OP leaves a border as wide as the radius unfiltered. Padding by the whole kernel
        // size keeps that border outside the image, so the image's edges blur into transparent
        // pixels.
        BufferedImage padded = new BufferedImage(image.getWidth() + 2 * size, image.getHeight() + 2 * size,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = padded.getGraphics();
        g.drawImage(image, size, size, null);
        g.dispose();
        BufferedImage blurred = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_NO_OP, null).filter(padded, null);
        blurred = new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_NO_OP, null).filter(blurred, null);
        // Cuts the padding away again. The subimage shares the raster of the blurred image.
        return blurred.getSubimage(size, size, image.getWidth(), image.getHeight());
    }
}
