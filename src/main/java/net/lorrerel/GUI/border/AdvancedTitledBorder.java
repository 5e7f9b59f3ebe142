/*
 * Extends TitledBorder so its whole painting, title text included, can run with anti-aliasing
 * switched on. A boolean chosen at construction decides this. Constructors that do not take the
 * flag hand their arguments straight to TitledBorder and leave the flag false. Constructors that
 * take it chain to the seven-argument form, which stores it. paintBorder turns the hint on around
 * the inherited painting and restores the previous value afterwards.
 */
package net.lorrerel.GUI.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * An extension of {@link TitledBorder} which supports anti-aliased
 * text for paintBorder.
 *
 */
public class AdvancedTitledBorder extends TitledBorder {
    /* Members */
    protected boolean antiAliased;

    /* Construction */
    public AdvancedTitledBorder(String title) {
        // Constructors that call super directly leave antiAliased at its default of false.
        super(title);
    }

    public AdvancedTitledBorder(String title, boolean antiAliased) {
        // Passes a null border and no font or colour through the chain, so those choices are left
        // to TitledBorder.
        this(null, title, antiAliased);
    }

    public AdvancedTitledBorder(Border border) {
        super(border);
    }

    public AdvancedTitledBorder(Border border, String title) {
        super(border, title);
    }

    public AdvancedTitledBorder(Border border, String title, boolean antiAliased) {
        // Fills in leading justification, the default title position and null font and colour,
        // then stores the flag in the seven-argument constructor.
        this(border, title, LEADING, DEFAULT_POSITION, null, null, antiAliased);
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition) {
        super(border, title, titleJustification, titlePosition);
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition, boolean antiAliased) {
        this(border, title, titleJustification, titlePosition, null, null, antiAliased);
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition, Font titleFont) {
        super(border, title, titleJustification, titlePosition, titleFont);
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition, Font titleFont,
            boolean antiAliased) {
        this(border, title, titleJustification, titlePosition, titleFont, null, antiAliased);        
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition, Font titleFont,
            Color titleColor) {
        // Without a flag this variant always paints without forcing anti-aliasing.
        this(border, title, titleJustification, titlePosition, titleFont, titleColor, false);
    }

    public AdvancedTitledBorder(Border border, String title,
            int titleJustification, int titlePosition, Font titleFont,
            Color titleColor, boolean antiAliased) {
        super(border, title, titleJustification, titlePosition, titleFont, titleColor);
        this.antiAliased = antiAliased;
    }

    /* Interrogation */
    public boolean isAntiAliased() {
        return antiAliased;
    }

    /* Operations */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height) {
        Graphics2D g2 = (Graphics2D) g;
        Object oldRenderingHint = null;
        // The hint is read and changed only when anti-aliasing was requested, so other borders
        // leave the graphics untouched.
        if (antiAliased) {
            oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        super.paintBorder(c, g, x, y, width, height);

        // When antiAliased is false the saved hint is still null, so nothing is written back; a
        // null hint read from the graphics is not restored either.
        if (oldRenderingHint != null) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
        }
    }
}
