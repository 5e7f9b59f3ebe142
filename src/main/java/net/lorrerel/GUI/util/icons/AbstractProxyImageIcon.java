/*
 * Wraps an icon and shows an image derived from it by createImage, caching that image in the
 * ImageIcon superclass until it is marked stale. The redraw flag starts set and is set again
 * whenever an inner ImageIcon reports an image update through the proxy observer, so the next
 * paint or getImage call rebuilds the image.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;

abstract class AbstractProxyImageIcon extends ImageIcon {
	private final Icon inner;

	private transient volatile boolean redraw = true;

	private ImageObserver proxyImageObserver;

	public AbstractProxyImageIcon(Icon inner) {
		if (inner == null) {
			throw new NullPointerException("inner");
		}
		this.inner = inner;
		if (inner instanceof ImageIcon) {
			((ImageIcon) inner).setImageObserver(getProxyImageObserver());
		}
	}

	/**
	 * The reported size is the inner icon's, not that of the generated image.
	 */
	public int getIconWidth() {
		return this.inner.getIconWidth();
	}

	public int getIconHeight() {
		return this.inner.getIconHeight();
	}

	public final void paintIcon(Component c, Graphics g, int x, int y) {
		if (redraw) {
			super.setImage(createImage(c, g));
			redraw = false;
		}
		super.paintIcon(c, g, x, y);
	}

	public void setImage(Image image) {
		throw new UnsupportedOperationException("not supported");
	}

	public Image getImage() {
		if (redraw) {
			// Without a painting context, createImage gets a null component and a null graphics,
			// so subclasses must accept both.
			super.setImage(createImage(null, null));
			redraw = false;
		}
		return super.getImage();
	}

	protected abstract Image createImage(Component c, Graphics g);

	protected final Icon getInner() {
		return this.inner;
	}

	protected ImageObserver getProxyImageObserver() {
		if (proxyImageObserver == null) {
			proxyImageObserver = new ImageObserverDelegate();
		}
		return proxyImageObserver;
	}

	class ImageObserverDelegate implements ImageObserver {
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			redraw = true;
			ImageObserver imageObserver = getImageObserver();
			if (imageObserver != null) {
				return imageObserver.imageUpdate(img, infoflags, x, y, width, height);
			}
			return false;
		}
	}

}
