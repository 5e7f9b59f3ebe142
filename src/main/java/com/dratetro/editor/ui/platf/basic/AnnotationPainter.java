package com.dratetro.editor.ui.platf.basic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Paints one annotation (or mark) of the timeline and tells whether a point hits it.
 */
interface AnnotationPainter {

    void paint(Graphics2D g, AnnotationContext context, float alpha);

    boolean contains(Point p);

    Shape getShape();

    Rectangle getBounds();
}
