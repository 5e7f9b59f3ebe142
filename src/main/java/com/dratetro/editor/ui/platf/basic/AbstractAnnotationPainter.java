package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.platf.AbstractPainter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A cached annotation painter whose outline is {@link #getShape()}; the bounds leave one pixel
 * around the shape for its outline.
 */
abstract class AbstractAnnotationPainter extends AbstractPainter<AnnotationContext> implements AnnotationPainter {

    protected AbstractAnnotationPainter() {
        // Always cached, so subclasses must override createCachKey; the default null key keeps
        // nothing.
        super(true);
    }

    public abstract Shape getShape();

    @Override
    public Rectangle getBounds() {
        Rectangle bounds = getShape().getBounds();
        // Example: shape bounds of 10×10 at (5, 5) give 12×12 at (4, 4).
        bounds.grow(1, 1);
        return bounds;
    }

    public boolean contains(Point p) {
        // Hits are tested against the shape itself, not the larger bounds.
        return getShape().contains(p);
    }
}
