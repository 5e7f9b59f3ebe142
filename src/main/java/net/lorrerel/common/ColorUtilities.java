package net.lorrerel.common;

import java.awt.Color;

/**
 * Converts colors to and from the HTML form "#rrggbb".
 */
public final class ColorUtilities {
    private ColorUtilities() {
    }

    /** The color of an HTML color such as "#ff0000" (the '#' may be left out). */
    public static Color fromHTMLColor(String htmlColor) {
        String hex = htmlColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Color(int) takes the low 24 bits as red, green and blue and makes the color opaque.
        return new Color(Integer.parseInt(hex, 16));
    }

    /** The HTML form "#rrggbb" of the color; its alpha is dropped. */
    public static String toHTMLColor(Color color) {
        // %06x pads with zeros, so pure blue gives "#0000ff".
        return String.format("#%06x", color.getRGB() & 0xffffff);
    }
}
