/*
 * Paints the frame and colored left strip around one section of an annotation renderer, as a Swing
 * border whose insets and outline depend on whether it is the top, middle or end section.
 * paintBorder copies the requested area into the inner BorderPainter's bounds rectangle and asks
 * it to paint. The painter moves to that origin and picks paintTop or paintContent by type. Fills
 * come from one of two lazily loaded look-and-feel color sets, chosen by the selected flag and the
 * segment type. When an accent color is set, a half-transparent gradient strip in that color is
 * laid over the left edge before a dark gray outline is drawn.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.geom.PaintUtils;
import com.dratetro.editor.ui.platf.AbstractPainter;
import com.dratetro.editor.ui.platf.basic.BasicEditorLookAndFeel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.AbstractBorder;

/**
 * This is an implementation of {@link javax.swing.border.Border} to be used
 * with annotation renderes.
 * 
 */
class AnnotationRendererBorder extends AbstractBorder {
	/**
	 * Filled lazily by getColorSet and getSelectedColorSet, where null means not looked up yet;
	 * set 1 is the normal fill and set 2 the selected fill.
	 */
	private List<Color> grandientColorSet1;
	private List<Color> grandientColorSet2;

	/**
	 * Fixed per type in the constructor and returned directly by the one-argument getBorderInsets,
	 * so callers must not modify that object.
	 */
	final private Insets insets;
	/**
	 * Accent color for the left strip; null skips the strip entirely. It is also part of the
	 * painter's key map.
	 */
	private Color color;
	private boolean selected = false;
	/**
	 * One painter per border; its bounds rectangle is overwritten on every paintBorder call.
	 */
	private final BorderPainter borderPainter = new BorderPainter();
	private final EditorBorderFactory.Type type;
	private final EditorBorderFactory.SegmentType segmentType;

	/**
	 * Opacity of the accent strip drawn with SRC_OVER, so half of the fill underneath shows
	 * through.
	 */
	private final float alphaColorRect = 0.5f;

	/**
	 * Creates a border with default {@link EditorBorderFactory.SegmentType}.
	 * 
	 * @param type
	 *            the type of the border
	 */
	AnnotationRendererBorder(EditorBorderFactory.Type type) {
		// A null segment type selects the annotationBorder color keys instead of the segmentBorder
		// ones.
		this(type, null);
	}

	AnnotationRendererBorder(EditorBorderFactory.Type type,
			EditorBorderFactory.SegmentType segmentType) {
		// type is required because both the insets below and the painting dispatch depend on it.
		if (type == null)
			throw new NullPointerException("type"); //$NON-NLS-1$

		this.type = type;
		this.segmentType = segmentType;

		// Every type has a 20-pixel left inset, which leaves room for the 15-pixel accent strip.
		// MIDDLE has no bottom inset, so stacked sections meet without a gap, while TOP and END
		// add 5 pixels on their outer edge.
		switch (type) {
		case END:
			insets = new Insets(2, 20, 5, 5);
			break;
		case MIDDLE:
			insets = new Insets(2, 20, 0, 5);
			break;
		case TOP:
			insets = new Insets(5, 20, 2, 5);
			break;
		default:
			throw new IllegalArgumentException("type"); //$NON-NLS-1$
		}
	}

	/**
	 * @return whether the border should paint it self in the selected state
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets whether the border should paint it self in the selected state.
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
	 * java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		// The rectangle is changed in place rather than replaced; this reaches the painter because
		// getBounds returns the field itself.
		Rectangle bounds = borderPainter.getBounds();
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
		borderPainter.paint((Graphics2D) g, null, 1f);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component,
	 * java.awt.Insets)
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Copies the values into the caller's object, the form Swing uses to avoid allocating a
		// new Insets.
		insets.top = this.insets.top;
		insets.left = this.insets.left;
		insets.right = this.insets.right;
		insets.bottom = this.insets.bottom;

		return insets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.border.AbstractBorder#isBorderOpaque()
	 */
	@Override
	public boolean isBorderOpaque() {
		// The curved corner and the alpha-blended strip leave pixels uncovered or partly covered,
		// so the parent must paint beneath.
		return false;
	}

	public EditorBorderFactory.Type getType() {
		return type;
	}

	/**
	 * @return the color set of this border
	 */
	private List<Color> getColorSet() {
		// The key prefix depends on segmentType: none uses annotationBorder.colorSet., while FIRST
		// and SECOND use the two segmentBorder sets. The result is cached in the field after the
		// first lookup.
		if (grandientColorSet1 == null) {
			if (segmentType == null) {
				grandientColorSet1 = BasicEditorLookAndFeel.getColorSet(
						"AnnotationPaneUI.annotationBorder.colorSet.", false); //$NON-NLS-1$
			} else {
				switch (segmentType) {
				case FIRST:
					grandientColorSet1 = BasicEditorLookAndFeel.getColorSet(
							"AnnotationPaneUI.segmentBorder.colorSet.", false); //$NON-NLS-1$
					break;
				case SECOND:
					grandientColorSet1 = BasicEditorLookAndFeel.getColorSet(
							"AnnotationPaneUI.segmentBorder.colorSet2.", false); //$NON-NLS-1$
				}
			}
		}
		return grandientColorSet1;
	}

	/**
	 * @return the color set of this border when it is selected
	 */
	private List<Color> getSelectedColorSet() {
		// Segment borders use segmentBorder.colorSet.selected and plain annotation borders use
		// annotationBorder.colorSet2.; the list is cached after the first lookup.
		if (grandientColorSet2 == null) {
			if (segmentType != null) {
				grandientColorSet2 = BasicEditorLookAndFeel.getColorSet(
						"AnnotationPaneUI.segmentBorder.colorSet.selected", false); //$NON-NLS-1$
			} else {
				grandientColorSet2 = BasicEditorLookAndFeel.getColorSet(
						"AnnotationPaneUI.annotationBorder.colorSet2.", false); //$NON-NLS-1$
			}
		}
		return grandientColorSet2;
	}

	/**
	 * This is the painter for the border
	 */
	class BorderPainter extends AbstractPainter<Void> {
		private Rectangle bounds = new Rectangle();
		/**
		 * Width of the accent strip, both in the body sections and in the top shape.
		 */
		private final int smallRectLength = 15;

		BorderPainter() {
			super(true);
		}

		/**
		 * @return the color of this renderer depending on the selected value.
		 */
		private List<Color> getColors() {
			// The selected flag of the enclosing border decides which set is used on each paint.
			return isSelected() ? getSelectedColorSet() : getColorSet();
		}

		private Paint createPaint(Rectangle bounds) {
			// The gradient is laid out over the bounds passed in, using the set chosen by
			// getColors.
			return PaintUtils.createLinearGradient(bounds, true, getColors());
		}

		@Override
		protected void paintInternal(Graphics2D g, Rectangle bounds,
				Void context) {
			@SuppressWarnings("unchecked")
			Map h = g.getRenderingHints();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// The translation lets the shape builders work from 0,0. It is reversed afterwards so
			// the caller's Graphics is left as it was found.
			g.translate(bounds.x, bounds.y);
			switch (getType()) {
			case END:
				paintContent(g, bounds, context, false);
				break;
			case MIDDLE:
				paintContent(g, bounds, context, true);
				break;
			case TOP:
				paintTop(g, bounds, context);
				break;
			default:
				break;
			}
			g.translate(-bounds.x, -bounds.y);
			g.setRenderingHints(h);
		}

		protected void paintContent(Graphics2D g, Rectangle bounds,
				Void context, boolean isMiddle) {
			// The last color of the set is a flat fill for the body; an empty set would make
			// get(-1) throw.
			Color color = getColors().get(getColors().size() - 1);
			g.setColor(color);
			int height = bounds.height;
			int width = bounds.width;
			g.fillRect(0, 0, width, height);
			// The strip covers the full height at the left edge. The original composite is
			// restored so the outline after it stays opaque.
			if (getColor() != null) {
				Composite orginal = g.getComposite();
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						alphaColorRect));
				g.setPaint(createColorPaint(new Rectangle(0, 0,
						smallRectLength, height)));
				g.fillRect(0, 0, smallRectLength, height);
				g.setComposite(orginal);
			}

			g.setPaint(createBorderPaint());
			// One pixel is taken off so the 1-pixel outline on the far edges falls inside the area
			// instead of being clipped.
			height = bounds.height - 1;
			width = bounds.width - 1;
			// END draws the left, bottom and right edges and leaves the top open where it meets
			// the section above; MIDDLE draws only the two sides.
			if (!isMiddle) {
				g.draw(createOpenRect(width, height));
			} else {
				g.draw(createMiddleRect(width, height));
			}
		}

		/**
		 * Creates the shape for the upper border.
		 */
		Shape getTopColorBorderShape(Rectangle bounds) {
			// Same outline as the full top shape, cut off at the strip width, so the accent
			// follows the curved corner.
			int curveLength = getCurveLenght();
			int length = smallRectLength;
			return createShape(bounds, curveLength, length);
		}

		private int getCurveLenght() {
			return 7;
		}

		protected void paintTop(Graphics2D g, Rectangle bounds, Void context) {
			// The order is gradient fill of the whole tab, then the accent strip, then the outline
			// on top.
			Shape shape = createShape(bounds, getCurveLenght(), bounds.width);
			Shape shape1 = getTopColorBorderShape(bounds);
			g.setPaint(createPaint(bounds));
			g.fill(shape);
			if (getColor() != null) {
				Composite orginal = g.getComposite();
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						alphaColorRect));
				g.setPaint(createColorPaint(shape1.getBounds()));
				g.fill(shape1);
				g.setComposite(orginal);
			}
			g.setPaint(createBorderPaint());
			// The outline is one pixel narrower than the fill, so its right edge stays visible.
			g.draw(createShape(bounds, getCurveLenght(), bounds.width - 1));
		}

		private Shape createMiddleRect(int width, int height) {
			GeneralPath middleRect = new GeneralPath();
			middleRect.moveTo(0, 0);
			middleRect.lineTo(0, height);

			middleRect.moveTo(width, 0);
			middleRect.lineTo(width, height);
			return middleRect;
		}

		private Shape createOpenRect(int width, int height) {
			GeneralPath openRect = new GeneralPath();
			openRect.moveTo(0, 0);
			openRect.lineTo(0, height);
			openRect.lineTo(width, height);
			openRect.lineTo(width, 0);
			return openRect;
		}

		private Shape createShape(Rectangle bounds, int curveLength, int length) {
			GeneralPath path = new GeneralPath();
			int height = bounds.height;
			// Traced for x 0, y 0, height 20, curve 7 and length 15: start at (0,20), go up to
			// (0,10), curve through control point (0,0) to (7,0), go across to (15,0), go down to
			// (15,20), then close along the bottom.
			path.moveTo(bounds.x, height);
			path.lineTo(bounds.x, height / 2);
			path.quadTo(bounds.x, bounds.y, curveLength, bounds.y);
			path.lineTo(length, bounds.y);
			path.lineTo(length, height);
			path.closePath();
			return path;
		}

		private Paint createColorPaint(Rectangle bounds) {
			// Widens the passed rectangle in place by half its width with integer division (15
			// becomes 22), so the gradient spans more than the filled area. Both callers pass a
			// freshly created rectangle.
			bounds.width = bounds.width + (bounds.width / 2);
			// Five stops: PaintUtils.modify with 50, the color itself, modify with -50 and -100,
			// then dark gray.
			Color[] colors = new Color[] {
					PaintUtils.modify(getColor(), 50),
					getColor(),
					PaintUtils.modify(getColor(), -50),
					PaintUtils.modify(getColor(), -100),
					Color.DARK_GRAY,
			};

			return PaintUtils.createLinearGradient(bounds, false,
					Arrays.asList(colors));
		}

		private Paint createBorderPaint() {
			return Color.DARK_GRAY;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.dratetro.editor.ui.platf.AbstractPainter#createCachKey(java.lang.
		 * Object)
		 */
		@Override
		protected Object createCachKey(Void context) {
			// Collects every input that changes the painted result: size, class name, selection,
			// accent color, type and segment type. Position is left out because painting happens
			// after translating to the origin.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("width", getBounds().width); //$NON-NLS-1$
			map.put("height", getBounds().height); //$NON-NLS-1$
			map.put("class", getClass().getName()); //$NON-NLS-1$
			map.put("selected", isSelected()); //$NON-NLS-1$
			map.put("color", getColor()); //$NON-NLS-1$
			map.put("type", getType()); //$NON-NLS-1$
			map.put("segmentType", segmentType); //$NON-NLS-1$
			return map;
		}

		public void setBounds(Rectangle bounds) {
			// Replaces the rectangle object, whereas paintBorder only changes the fields of the
			// existing one.
			this.bounds = bounds;
		}

		@Override
		public Rectangle getBounds() {
			return bounds;
		}

	}
}
