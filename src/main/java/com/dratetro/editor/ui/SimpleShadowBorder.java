/*
 * Paints a soft drop shadow along the right edge and, when drawBottom is set, the bottom edge,
 * inside insets of 5 on top and left and 10 on bottom and right. On first paint it renders a 25x25
 * translucent image holding a dark square inset by 5, blurs it through PaintUtils and caches it.
 * Each paint cuts 10x10 tiles from that image: corner tiles are drawn once and edge tiles are
 * repeated with a TexturePaint, all placed from the interior rectangle AbstractBorder derives from
 * these insets.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.geom.PaintUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.border.AbstractBorder;

class SimpleShadowBorder
    extends AbstractBorder
{

    private final int        gap     = 5;

    private final int        radius  = 2;

    private final Insets     insets  = new Insets(gap, gap, 10, 10);

    /**
     * Built on first paint from that Graphics' device configuration and reused for every later
     * paint and component.
     */
    private BufferedImage    image   = null;

    private boolean          drawBottom;

    public SimpleShadowBorder(boolean drawBottom) {
        this.drawBottom = drawBottom;
    }

    /**
     * Fills the caller's object instead of allocating a new one.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = this.insets.left;
        insets.right = this.insets.right;
        insets.top = this.insets.top;
        insets.bottom = this.insets.bottom;

        return insets;
    }

    /**
     * Returns a copy so callers cannot alter the shared insets field.
     */
    @Override
    public Insets getBorderInsets(Component c) {
        return (Insets)insets.clone();
    }

    @Override
    public void paintBorder(Component c, Graphics graphics, int x, int y, int width, int height) {
        Graphics2D g = (Graphics2D)graphics;

        if (image == null) {
            BufferedImage source = g.getDeviceConfiguration().createCompatibleImage(25, 25, Transparency.TRANSLUCENT);
            Graphics2D imageGraphics = source.createGraphics();
            imageGraphics.setBackground(new Color(0, 0, 0, 0));
            imageGraphics.clearRect(0, 0, source.getWidth(), source.getHeight());
            imageGraphics.setColor(new Color(20, 20, 20));
            imageGraphics.fillRect(5, 5, source.getWidth() - 10, source.getHeight() - 10);
            imageGraphics.dispose();

            image = PaintUtils.createBlurFilter(radius).filter(source, null);
        }

        drawShadow(g, getInteriorRectangle(c, x, y, width, height));
    }

    /**
     * For an interior of 100x50 at (5, 5): the right strip starts at (103, 7) with length 46, the
     * bottom strip at (8, 53) with length 96, the corner sits at (103, 53), the top corner at
     * (103, 7) and the left corner at (7, 53).
     */
    private void drawShadow(Graphics2D g, Rectangle rect) {
        int offset2 = radius;
        int offset = radius;
        int length = rect.height - (offset2 + radius);
        int x = rect.x + rect.width - offset;
        int y = rect.y + offset;

        drawRightShadow(g, x, y, length);

        length = rect.width - (offset2 + radius);
        x = rect.x + offset2 + 1;
        y = rect.y + rect.height - offset;

        if (drawBottom) {
            drawBottomShadow(g, x, y, length);
            x = rect.x + rect.width - offset;
            y = rect.y + rect.height - offset;

            drawCornerShadow(g, x, y);
        }

        x = rect.x + rect.width - offset;
        y = rect.y + offset;

        drawTopCornerShadow(g, x, y);

        // The bottom-left corner is drawn even when drawBottom is false.
        x = rect.x + offset;
        y = rect.y + rect.height - offset;

        drawLeftCornerShadow(g, x, y);
    }

    private void drawBottomShadow(Graphics2D g, int x, int y, int length) {
        BufferedImage image = getBottomShadow(this.image);

        // Start after the bottom-left corner image, overlapping it by one pixel.
        int width = getBottomLeftShadow(this.image).getWidth();

        x = x + width - 1;
        length = length - width;

        // Anchoring the texture at (x, y) lines the first tile up with the start of the strip.
        g.setPaint(new TexturePaint(image, new Rectangle(x, y, image.getHeight(), image.getWidth())));

        g.fillRect(x, y, length, image.getHeight());
    }

    private void drawRightShadow(Graphics2D g, int x, int y, int length) {
        BufferedImage image = getRightShaodow(this.image);
        // The strip starts below the top-corner tile; in the example above it runs from y 17 for
        // 36 pixels.
        int height = getRightTopShaodow(this.image).getHeight();

        y = y + height;
        length = length - height;

        g.setPaint(new TexturePaint(image, new Rectangle(x, y, image.getWidth(), image.getHeight())));

        g.fillRect(x, y, image.getWidth(), length);
    }

    private void drawCornerShadow(Graphics2D g, int x, int y) {
        BufferedImage image = getCornerShadow(this.image);

        g.drawImage(image, x, y, null);
    }

    private void drawLeftCornerShadow(Graphics2D g, int x, int y) {
        BufferedImage image = getBottomLeftShadow(this.image);

        g.drawImage(image, x, y, null);
    }

    private void drawTopCornerShadow(Graphics2D g, int x, int y) {
        BufferedImage image = getRightTopShaodow(this.image);

        g.drawImage(image, x, y, null);
    }

    /**
     * The offset radius*2+3 = 7 takes columns 7 to 16 of the 25-wide image, between the square's
     * corners at 5 and 19; getRightShaodow takes rows 7 to 16 the same way.
     */
    private BufferedImage getBottomShadow(BufferedImage image) {
        final int length = 10;
        final int x = radius * 2 + 3;
        final int y = image.getHeight() - length;

        return image.getSubimage(x, y, length, length);
    }

    private BufferedImage getRightTopShaodow(BufferedImage image) {
        final int length = 10;
        final int x = image.getWidth() - length;
        final int y = 0;

        return image.getSubimage(x, y, length, length);
    }

    private BufferedImage getRightShaodow(BufferedImage image) {
        final int length = 10;
        final int x = image.getWidth() - length;
        final int y = radius * 2 + 3;

        return image.getSubimage(x, y, length, length);
    }

    private BufferedImage getCornerShadow(BufferedImage image) {
        final int length = 10;
        final int x = image.getWidth() - length;
        final int y = image.getHeight() - length;

        return image.getSubimage(x, y, length, length);
    }

    private BufferedImage getBottomLeftShadow(BufferedImage image) {
        final int length = 10;
        final int x = 0;
        final int y = image.getHeight() - length;

        return image.getSubimage(x, y, length, length);
    }
}
