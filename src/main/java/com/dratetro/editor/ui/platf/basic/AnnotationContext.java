package com.dratetro.editor.ui.platf.basic;

import java.awt.Color;

/**
 * The colours an annotation painter paints with; null means the painter's default.
 */
public class AnnotationContext {
    private final Color background;
    private final Color foreground;

    public AnnotationContext(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }
}
