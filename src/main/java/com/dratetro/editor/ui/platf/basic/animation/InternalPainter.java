/*
 * Callback through which an animation paints one tree path row into given bounds.
 */
package com.dratetro.editor.ui.platf.basic.animation;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface InternalPainter {

    void paint(Graphics2D g2d, Rectangle bounds);

}
