/*
 * Recolors images by keeping each pixel's saturation, brightness and alpha while replacing its hue
 * with the hue of a chosen color. The static helpers wrap an image's producer in a
 * FilteredImageSource with this filter and let the default Toolkit build the new image.
 */
package net.lorrerel.GUI.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

/**
 * Image filter that replaces the hue of every non transparent pixel with the
 * hue of a given color.
 */
public final class ColorizeFilter extends RGBImageFilter {

    public static final Color DEFAULT_HIGHLIGHT_COLOR = new Color(0xFE, 0xFE,
            0x40);

    public static Image createHighlightImage(final Image i,
            final Color mixColor) {
        final ColorizeFilter filter = new ColorizeFilter(mixColor);
        final ImageProducer prod = new FilteredImageSource(i.getSource(),
                filter);

        return Toolkit.getDefaultToolkit().createImage(prod);
    }

    public static Image createHighlightImage(final Image i,
            final Color mixColor, final Color shadingColor) {
        final ColorizeFilter filter = new ColorizeFilter(mixColor, shadingColor);
        final ImageProducer prod = new FilteredImageSource(i.getSource(),
                filter);

        return Toolkit.getDefaultToolkit().createImage(prod);
    }

    /**
     * Hue from Color.RGBtoHSB, in the range 0 to 1.
     */
    private float hue;
    /**
     * Shading channels are bit masks applied to the source channels before conversion; 0xFF leaves
     * a channel unchanged.
     */
    private int sr = 0xFF;
    private int sg = 0xFF;
    private int sb = 0xFF;

    public ColorizeFilter(final Color c) {
        // Lets RGBImageFilter recolor an indexed image's palette instead of each pixel, which
        // holds because filterRGB ignores x and y.
        canFilterIndexColorModel = true;
        final float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c
                .getBlue(), null);
        hue = hsb[0];

        canFilterIndexColorModel = true;
    }

    public ColorizeFilter(final Color c, final Color shadingColor) {
        this(c);
        // A null shading color keeps the 0xFF masks, giving the same result as the single-color
        // constructor.
        if (shadingColor != null) {
            this.sr = shadingColor.getRed();
            this.sg = shadingColor.getGreen();
            this.sb = shadingColor.getBlue();
        }
    }

    public int filterRGB(int x, int y, int rgb) {
        // Keep the transparency
        final int alpha = rgb & 0xFF000000;
        // Fully transparent pixels are returned as is; any other alpha is kept and restored after
        // conversion.
        if (alpha == 0) {
            return rgb;
        }
        // Mask the channels with the shading color
        final float[] hsb = Color.RGBtoHSB((rgb >> 16) & sr, (rgb >> 8)
                & sg, rgb & sb, null);
        // Example: with shading red 0x80, a source red of 0xC0 enters as 0xC0 & 0x80 = 0x80 before
        // the hue is swapped.
        hsb[0] = this.hue;
        // HSBtoRGB sets an opaque alpha byte, so it is masked off and the original alpha ORed
        // back.
        return (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF | alpha);
    }

    /**
     * Same computation as filterRGB with all masks at 0xFF.
     */
    public int filterRGB_old(int x, int y, int rgb) {
        // Keep the transparency
        final int alpha = rgb & 0xFF000000;
        if (alpha == 0) {
            return rgb;
        }
        final float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8)
                & 0xFF, rgb & 0xFF, null);
        hsb[0] = this.hue;
        return (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF | alpha);
    }
}
