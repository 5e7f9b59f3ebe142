/*
 * Draws an image scaled to fit the component while keeping its aspect ratio, centred in the
 * leftover space; the preferred size is the image's own size.
 */
package net.lorrerel.GUI.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Shows an image as large as the component allows, keeping its proportions, centred.
 */
public class ResizableImageComponent extends JComponent {

    private final Image image;

    public ResizableImageComponent(Image image) {
        this.image = image;
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || image == null)
            return super.getPreferredSize();
        // Image.getWidth and getHeight return -1 until the size is known, so the preferred size is
        // 0 until then.
        return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
    }

    protected void paintComponent(Graphics g) {
        if (image == null)
            return;
        int iw = image.getWidth(this);
        int ih = image.getHeight(this);
        if (iw <= 0 || ih <= 0)
            return;
        // The smaller ratio wins so the whole image fits: a 200x100 image in a 100x100 component
        // gives scale 0.5, drawn 100x50 at (0, 25).
        double scale = Math.min((double) getWidth() / iw, (double) getHeight() / ih);
        int w = (int) (iw * scale);
        int h = (int) (ih * scale);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
    }
}
