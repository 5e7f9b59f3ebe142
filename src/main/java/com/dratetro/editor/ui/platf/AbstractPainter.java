package com.dratetro.editor.ui.platf;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paints something inside {@link #getBounds()}. A cached painter renders once into an image kept
 * under the key of {@link #createCachKey(Object)} and afterwards only copies that image; the key
 * must therefore cover everything that changes the picture.
 */
public abstract class AbstractPainter<C> {

	private static final int MAX_CACHED_IMAGES = 256;

	/**
	 * The cache is kept in access order and holds at most 256 images, dropping the least recently
	 * used. It is shared by all painters, so keys must also tell painter classes apart.
	 */
	private static final Map<Object, BufferedImage> CACHE = new LinkedHashMap<Object, BufferedImage>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<Object, BufferedImage> eldest) {
			return size() > MAX_CACHED_IMAGES;
		}
	};

	private final boolean cached;

	protected AbstractPainter(boolean cached) {
		this.cached = cached;
	}

	public boolean isCached() {
		return cached;
	}

	/**
	 * Paints with the given opacity (1 = opaque).
	 */
	public void paint(Graphics2D g, C context, float alpha) {
		Rectangle bounds = getBounds();
		// Empty bounds paint nothing; no image of zero size is created.
		if (bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		// The copy keeps the composite set here from reaching the caller's graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (alpha < 1f) {
				// A negative alpha becomes 0, because AlphaComposite accepts only 0 to 1.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
			}
			if (!cached) {
				paintInternal(g2, new Rectangle(bounds), context);
				return;
			}
			Object key = createCachKey(context);
			BufferedImage image;
			// Even get() reorders an access-ordered map, so every access takes the lock.
			synchronized (CACHE) {
				// A null key renders into a new image on every call and stores nothing.
				image = key == null ? null : CACHE.get(key);
			}
			if (image == null) {
				image = g.getDeviceConfiguration() != null
						? g.getDeviceConfiguration().createCompatibleImage(bounds.width, bounds.height, Transparency.TRANSLUCENT)
						: new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D ig = image.createGraphics();
				try {
					// The picture is drawn relative to the bounds, so it can be reused elsewhere.
					ig.translate(-bounds.x, -bounds.y);
					paintInternal(ig, new Rectangle(bounds), context);
				} finally {
					ig.dispose();
				}
				if (key != null) {
					synchronized (CACHE) {
						CACHE.put(key, image);
					}
				}
			}
			// Alpha is applied when the image is copied, not when it is rendered, so one cached
			// image serves every opacity and the key need not include it.
			g2.drawImage(image, bounds.x, bounds.y, null);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * The key under which a cached painter keeps its picture; null keeps nothing.
	 */
	protected Object createCachKey(C context) {
		return null;
	}

	protected abstract void paintInternal(Graphics2D g, Rectangle bounds, C context);

	public abstract Rectangle getBounds();
}
