/*
 * Adds a colored state bar at the left edge of node icons. getMutatorFlags asks the default node
 * state color strategy for a color based on the property map and stores it if non-null. getIcon
 * always wraps the icon in NodeStateColorImageIcon, with or without a color. That icon keeps an
 * ARGB buffer 6 pixels wider than the inner icon, paints the inner icon into it lazily, and
 * repaints only after its image observer reports an update.
 */
package net.lorrerel.GUI.util.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * An IconMutator that takes in account several NodeAttributes based upon the Node and the NodeStateColorStrategy. The
 * gathered information is used to change the left side of the icon in an appropriate color
 */
public class NodeStateColorIconMutator implements IconMutator {
	private static final Collection KEYS = Arrays.asList(PropertyKey.COLOR_INHERIT);

	private static final String COLOR = "NodeStateColorIconMutator.color";

	public Collection<PropertyKey> getKeys() {
		// The keys come from the strategy, so they always match what getColor reads.
		return RendererUtilities.getDefaultNodeStateColorStrategy().getKeys();
	}

	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags) {
		Color color = RendererUtilities.getDefaultNodeStateColorStrategy().getColor(propertyMap, null);
		if (color != null) {
			mutatorFlags.put(COLOR, color);
		}
		return mutatorFlags;
	}

	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		Color color = (Color) mutatorFlags.get(COLOR);
		if (color != null) {
			// Both branches wrap the icon, so colored and uncolored icons share the same widened
			// size and stay aligned in a list or tree.
			return new NodeStateColorImageIcon(icon, color);
		} else {
			return new NodeStateColorImageIcon(icon, null);
		}
	}

	protected static class NodeStateColorImageIcon extends ImageIcon {
		private static final long serialVersionUID = 3545516214140350516L;

		private static final int SPACE = 6;
		private static final int BARWIDTH = 3;
		private final Icon icon;
		private final Color color;
		/**
		 * Starts true so the first paint fills the buffer; the proxy observer sets it again when
		 * the inner image changes, and it is volatile because image updates may arrive on another
		 * thread.
		 */
		private transient volatile boolean redraw = true;
		private final ImageObserver proxyImageObserver = new ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				redraw = true;
				// Forwards updates to this icon's own observer, if set, so the owning component
				// still repaints.
				ImageObserver imageObserver = getImageObserver();
				if (imageObserver != null) {
					return imageObserver.imageUpdate(img, infoflags, x, y, width, height);
				} else {
					return false;
				}
			}
		};

		public NodeStateColorImageIcon(Icon icon, Color color) {
			if (icon == null) {
				throw new NullPointerException("icon");
			}

			this.icon = icon;
			this.color = color;

			// Example: a 16x16 inner icon yields a 22x16 buffer; the inner icon is drawn at x 6
			// and the bar covers x 0 to 2.
			BufferedImage img = new BufferedImage(SPACE + icon.getIconWidth(), icon.getIconHeight(),
					BufferedImage.TYPE_INT_ARGB);
			// Calls super directly because this class's setImage override throws.
			super.setImage(img);

			// Replaces the inner ImageIcon's observer with the proxy, so its updates mark this
			// buffer for redraw.
			if (icon instanceof ImageIcon) {
				((ImageIcon) icon).setImageObserver(proxyImageObserver);
			}
		}

		public void paintIcon(Component component, Graphics g, int x, int y) {
			if (redraw) {
				// The cast relies on the buffer set in the constructor, which is why setImage is
				// blocked below.
				BufferedImage bufferedImage = (BufferedImage) super.getImage();
				Graphics2D graphics = bufferedImage.createGraphics();
				icon.paintIcon(component, graphics, SPACE, 0);
				if (color != null) {
					graphics.setColor(color);
					graphics.fillRect(0, 0, BARWIDTH, icon.getIconHeight());
				}
				graphics.dispose();
				redraw = false;
			}
			super.paintIcon(component, g, x, y);
		}

		/**
		 * Rejected so the backing image stays the BufferedImage that paintIcon casts and draws
		 * into.
		 */
		public void setImage(Image image) {
			throw new UnsupportedOperationException("not supported");
		}

		public int hashCode() {
			if (color == null) {
				return icon.hashCode();
			} else {
				return icon.hashCode() ^ color.hashCode();
			}
		}

		public boolean equals(Object o) {
			if (this == o)
				return true;

			if (o == null || o.getClass() != NodeStateColorImageIcon.class) {
				return false;
			}

			NodeStateColorImageIcon that = (NodeStateColorImageIcon) o;
			// Colors match when both are null or equal; the inner icons must also be equal.
			return (this.color == that.color || (this.color != null && this.color.equals(that.color)))
					&& this.icon.equals(that.icon);
		}

		public String toString() {
			return "NodeStateColorImageIcon[" + icon + ", " + color + "]";
		}
	}
}
