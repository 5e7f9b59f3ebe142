/*
 * Paints its component's whole area as a background: a texture image tiled from the top left
 * corner when one has loaded, otherwise the fill colour if there is one, then the frame line on
 * top. The public constructors set either a fill or a texture, and all of them pass through the
 * private one, which loads the image at construction. The insets are one pixel on every side, even
 * when no frame colour is set.
 */
package com.dratetro.plaf.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.border.AbstractBorder;

/**
 * Fills its component with a colour or with a tiled texture image, framed by a one pixel line of
 * the frame colour when one is given.
 */
public class ShadedTextureBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final Color fill;
	private final Image texture;
	private final Color frame;

	public ShadedTextureBorder(Color fill) {
		this(fill, null, null);
	}

	public ShadedTextureBorder(Color fill, Color frame) {
		this(fill, null, frame);
	}

	public ShadedTextureBorder(URL texture) {
		this(null, texture, null);
	}

	public ShadedTextureBorder(URL texture, Color frame) {
		this(null, texture, frame);
	}

	private ShadedTextureBorder(Color fill, URL texture, Color frame) {
		this.fill = fill;
		this.texture = texture == null ? null : new ImageIcon(texture).getImage();
		this.frame = frame;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics g2 = g.create(x, y, width, height);
		// Image sizes are -1 while unknown, for example when loading failed, so that case skips
		// tiling and falls through to the fill colour.
		int w = texture == null ? -1 : texture.getWidth(null);
		int h = texture == null ? -1 : texture.getHeight(null);
		if (w > 0 && h > 0) {
			// The last row and column of tiles may run past the area and are cut off by the clip
			// from create: a width of 100 with 32-pixel tiles draws at 0, 32, 64 and 96, and only
			// 4 pixels of the last tile show.
			for (int ty = 0; ty < height; ty += h) {
				for (int tx = 0; tx < width; tx += w) {
					g2.drawImage(texture, tx, ty, null);
				}
			}
		} else if (fill != null) {
			g2.setColor(fill);
			g2.fillRect(0, 0, width, height);
		}
		if (frame != null) {
			g2.setColor(frame);
			// The width and height are less one because drawRect covers width+1 by height+1
			// pixels.
			g2.drawRect(0, 0, width - 1, height - 1);
		}
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = insets.left = insets.bottom = insets.right = 1;
		return insets;
	}
}
