package net.lorrerel.GUI.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.border.AbstractBorder;

/**
 * <p>
 * A {@link javax.swing.border.Border} that paints as many copies of a graphic
 * into its bounds as it takes to fill the region.
 * </p>
 */
public final class BackgroundImageBorder extends AbstractBorder {

	private Paint paint;
	// cached rendering of the tiled texture for the last painted size
	private SoftReference<Image> imageRef;
	private int lastWidth;
	private int lastHeight;

	private static final Insets INSET = new Insets(0, 0, 0, 0);

	/**
	 * Create a new {@link BackgroundImageBorder}.
	 * 
	 * @param textureImageURL
	 *            The URL to the graphic to paint around the content of a
	 *            component.
	 * @throws IOException
	 */
	public BackgroundImageBorder(URL textureImageURL) throws IOException {
		super();

		// The stream is closed in the finally block, so it is released even when decoding the
		// image throws.
		InputStream in = textureImageURL.openStream();
		try {
			ImageInputStream iis = new MemoryCacheImageInputStream(in);
			BufferedImage image = ImageIO.read(iis);
			// The anchor rectangle has the image's own size at the origin, so each tile is one
			// unscaled copy of the graphic.
			Rectangle rect = new Rectangle(image.getWidth(), image.getHeight());
			paint = new TexturePaint(image, rect);
		} finally {
			in.close();
		}
	}

	
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		final Graphics2D g2 = (Graphics2D) g;

		// The soft reference can be cleared under memory pressure, and then the image is rendered
		// again.
		Image image = (imageRef != null ? imageRef.get() : null);

		// The cached image is reused only while the painted size is unchanged. Any resize renders
		// a new image.
		if (image != null && lastWidth == width && lastHeight == height) {
			// cached image is still valid
		} else {
			lastWidth = width;
			lastHeight = height;

			image = c.createImage(width, height);

			Graphics2D big = (Graphics2D) image.getGraphics();

			// Clearing to white means transparent parts of the texture show white in the cached
			// image.
			big.setBackground(Color.WHITE);
			big.clearRect(0, 0, width, height);

			big.translate(x, y);
			big.setPaint(paint);
			big.fillRect(x, y, width, height);

			// This disposes only the offscreen graphics. The caller's Graphics stays untouched.
			big.dispose();

			imageRef = new SoftReference<Image>(image);
		}

		g2.drawImage(image, 0, 0, c);
	}

	
	public Insets getBorderInsets(Component c) {
		// Zero insets: the border reserves no space, so the component's content paints over the
		// tiles.
		return INSET;
	}

	
	public boolean isBorderOpaque() {
		return false;
	}
}
