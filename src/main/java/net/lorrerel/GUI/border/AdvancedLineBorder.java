/*
 * Draws a line border whose rectangle or rounded rectangle is stroked with anti-aliasing turned
 * on, and reports insets that grow with the corner size when corners are rounded. Each constructor
 * chains down to the four-argument one, which checks the corner size and builds the stroke once.
 * paintBorder saves the graphics colour, stroke and anti-alias hint, paints, then puts them back,
 * so the border leaves the caller's graphics state as it found it.
 */
package net.lorrerel.GUI.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

/**
 * An extension of LineBorder which supports anti-aliased corners 
 * for paintBorder.
 */
public class AdvancedLineBorder extends LineBorder {
    /**
     * When true, paintBorder also outlines the full border area and the interior rectangle in red.
     */
    private static boolean DEBUG = false;

    /**
     * Arc width and height passed to drawRoundRect; only used when roundedCorners is set.
     */
    protected int roundedCornerSize;
    private Stroke stroke;

    // Construction
    public AdvancedLineBorder(Color color) {
        this(color, 1);
    }

    public AdvancedLineBorder(Color color, int thickness) {
        this(color, thickness, false);
    }

    public AdvancedLineBorder(Color color, int thickness, boolean roundedCorners) {
        this(color, thickness, roundedCorners, 2);
    }

    public AdvancedLineBorder(Color color, int thickness, boolean roundedCorners, int roundedCornerSize) {
        super(color, thickness, roundedCorners);

        if (roundedCornerSize < 0) {
            throw new IllegalArgumentException("invalid rounded corner size: "
                    + roundedCornerSize);
        }
        this.roundedCornerSize = roundedCornerSize;

        // Built once from the thickness so each paint reuses the same stroke width.
        stroke = new BasicStroke(thickness);
    }

    // Operations
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y,
            int width, int height) {
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g.getColor();
        Stroke oldStroke = g2.getStroke();
        // Read before any change so the caller's hint can be put back after painting.
        Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g.setColor(lineColor);
        g2.setStroke(stroke);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The path is moved in by half the thickness and shrunk by the whole thickness, because a
        // wide stroke is centred on its path; for thickness 3, d is 1 and t is 3, giving
        // drawRect(x+1, y+1, width-4, height-4), while thickness 1 gives drawRect(x, y, width-1,
        // height-1).
        int d = (thickness > 1) ? thickness / 2 : 0;
        int t = (thickness > 1) ? thickness : 0;

        if (!roundedCorners) {
            g.drawRect(x + d, y + d, width - t - 1, height - t - 1);
        } else {
            g.drawRoundRect(x + d, y + d, width - t - 1, height - t - 1,
                    roundedCornerSize, roundedCornerSize);
        }
        g.setColor(oldColor);
        g2.setStroke(oldStroke);

        // Debugging
        if (DEBUG) {
            g.setColor(Color.red);
            g.drawRect(x, y, width - 1, height - 1);
            Rectangle ri = getInteriorRectangle(c, x, y, width, height);
            g.drawRect(ri.x, ri.y, ri.width - 1, ri.height - 1);
            g.setColor(oldColor);
        }
        // A null saved hint is not written back, so in that case anti-aliasing stays on.
        if (oldRenderingHint != null) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Allocates a new Insets on each call.
        return getBorderInsets(c, new Insets(0,0,0,0));
    }

    @Override
    public Insets getBorderInsets(Component component, Insets insets) {
        insets.set(thickness, thickness, thickness, thickness);
        if(roundedCorners) {
            // Each side adds half the corner size less one and a half times the thickness; for
            // thickness 4 and corner size 20 this gives 4 + (10 - 6) = 8, and the defaults of
            // thickness 1 and corner size 2 give 1 + (1 - 1) = 1.
            insets.left += ((roundedCornerSize/2) - (thickness + thickness/2));
            insets.top += ((roundedCornerSize/2) - (thickness + thickness/2));
            insets.bottom += ((roundedCornerSize/2) - (thickness + thickness/2));
            insets.right += ((roundedCornerSize/2) - (thickness + thickness/2));
        }
        return insets;
    }

    /* Interrogation */

    public int getRoundedCornerSize() {
        return roundedCornerSize;
    }
}
