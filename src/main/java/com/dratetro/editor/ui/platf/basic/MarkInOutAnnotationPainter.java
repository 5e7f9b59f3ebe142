/*
 * Paints a mark-in or mark-out flag on a track at a given pixel position. The constructor builds
 * the flag outline once from the track metrics, orientation and direction. paintInternal fills the
 * outline with the context background and draws its edge in the foreground colour. createCachKey
 * gathers the class, colours, orientation, bounds size and direction into a map that serves as the
 * cache key.
 */
package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.Orientation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

class MarkInOutAnnotationPainter extends AbstractAnnotationPainter {
    
    private final Shape shape;
    private final Orientation orientation;
    /**
     * Mark-in flags point toward lower coordinates and mark-out flags toward higher ones.
     */
    private boolean isMarkIn;
    
    public MarkInOutAnnotationPainter(final TrackMetrics metrics, final float positionPixel, final boolean isMarkIn) {
        super();
        this.isMarkIn = isMarkIn;
        this.orientation = metrics.getOrientation();
        shape = createOld(metrics, positionPixel, isMarkIn);
    }
    
    private Shape createRollover(final TrackMetrics metrics, final float positionPixel, final boolean isMarkIn) {
        final int lowerOffset = 6;
        final int tickness = 3;
        switch (metrics.getOrientation()) {
        case HORIZONTAL:
            float xS1 = positionPixel + (isMarkIn ? -lowerOffset : lowerOffset);
            float yS1 = metrics.getLowerLine() + tickness;
            float xS2 = positionPixel;
            float yS2 = yS1;
            
            float xP1 = positionPixel;
            float yP1 = metrics.getUpperLine() - 2 * tickness;
            float xP2 = xS1;
            float yP2 = yP1;
            
            float xE1 = xS1 + (isMarkIn ? -lowerOffset : lowerOffset);
            float yE1 = metrics.getUpperLine();
            float xE2 = positionPixel + (isMarkIn ? -tickness : tickness);
            float yE2 = yE1;
            
            float xEB1 = xE2;
            float yEB1 = metrics.getLowerLine();
            float xEB2 = xS1;
            float yEB2 = yEB1;
            GeneralPath path = new GeneralPath();
            path.moveTo(xS1, yS1);
            path.lineTo(xS2, yS2);
            path.lineTo(xP1, yP1);
            path.lineTo(xP2, yP2);
            path.lineTo(xE1, yE1);
            path.lineTo(xE2, yE2);
            path.lineTo(xEB1, yEB1);
            path.lineTo(xEB2, yEB2);
            path.closePath();
            return path;
        case VERTICAL:
            return createOld(metrics, positionPixel, isMarkIn);
        default:
            throw new AssertionError();
        }
    }
    
    private Shape createOld(final TrackMetrics metrics, final float positionPixel, final boolean isMarkIn) {
        final int start = metrics.getLowerLine();
        final int length1 = metrics.getUpperLine() - 6;
        final int length2 = metrics.getUpperLine() + 1;
        final int flagHeight = 10;
        float x;
        float y;
        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;
        
        switch (metrics.getOrientation()) {
        case HORIZONTAL:
            x = positionPixel;
            y = start;
            x1 = positionPixel;
            y1 = length1;
            x2 = isMarkIn ? positionPixel - flagHeight : positionPixel + flagHeight;
            y2 = length1;
            x3 = x2;
            y3 = length2;
            x4 = isMarkIn ? positionPixel - 3 : positionPixel + 3;
            y4 = length2;
            break;
        // Vertical tracks use the same points with x and y swapped: the position runs along y and
        // the line offsets run along x.
        case VERTICAL:
            y = positionPixel;
            x = start;
            y1 = positionPixel;
            x1 = length1;
            y2 = isMarkIn ? positionPixel - flagHeight : positionPixel + flagHeight;
            x2 = length1;
            y3 = y2;
            x3 = length2;
            y4 = isMarkIn ? positionPixel - 3 : positionPixel + 3;
            x4 = length2;
            break;
        default:
            // Any orientation other than these two is treated as impossible.
            throw new AssertionError();
        }
        final GeneralPath path = new GeneralPath();
        path.moveTo(x, y);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.closePath();
        return path;
    }
    
    @Override
    protected Object createCachKey(final AnnotationContext context) {
        // The key covers the class name, both context colours, orientation, bounds size and
        // direction. Any difference in these gives an unequal map and therefore a distinct key.
        final Map<String, Object> map = new HashMap<String, Object>(6);
        map.put("class", getClass().getName());
        map.put("bgcolor", context.getBackground());
        map.put("fgecolor", context.getForeground());
        map.put("orientation", orientation);
        map.put("width", getBounds().width);
        map.put("height", getBounds().height);
        map.put("isMarkIn", isMarkIn);
        return map;
    }
    
    @Override
    protected void paintInternal(final Graphics2D g, final Rectangle bounds, final AnnotationContext context) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Missing context colours fall back to a white fill and a black outline.
        final Color background = context.getBackground() != null ? context.getBackground() : Color.WHITE;
        final Color foreground = context.getForeground() != null ? context.getForeground() : Color.BLACK;
        
        // Filling before drawing keeps the outline on top of the fill.
        g.setPaint(background);
        g.fill(shape);
        g.setPaint(foreground);
        g.draw(shape);
    }
    
    @Override
    public Shape getShape() {
        return shape;
    }
}
