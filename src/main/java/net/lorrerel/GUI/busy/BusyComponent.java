/*
 * Builds a translucent busy panel: a label with the look and feel's spinner icon sits in an inner
 * panel filled with the panel background at 70% opacity, framed by a 2-pixel border in the
 * selection color with 15-pixel insets. The outer panel paints through an offscreen image and a
 * source-over alpha composite, so setAlpha fades what it draws without changing its layout.
 */
package net.lorrerel.GUI.busy;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * swing busy component
 */
public class BusyComponent extends JPanel {


    private JLabel label = new JLabel("");

    private static final Color BACKGROUND_BASE_COLOR = UIManager
            .getColor("Panel.background");

    /**
     * getRGBComponents(null) returns a new array of red, green, blue and alpha between 0 and 1;
     * only the first three are reused, so the base color's own alpha is replaced by 0.7.
     */
    private static float[] BG_RGB_VALUES =
            BACKGROUND_BASE_COLOR.getRGBComponents(null);

    private static final float BACKGROUND_BASE_ALPHA = 0.7f;

    private static final int SHADOW_SIZE = 0;

    private static Color BACKGROUND_COLOR = new Color(BG_RGB_VALUES[0],
            BG_RGB_VALUES[1], BG_RGB_VALUES[2], BACKGROUND_BASE_ALPHA);

    private InnerPanel contentPanel;

    private float alpha = 1;

    public BusyComponent() {
        super(new BorderLayout());
        label.setIconTextGap(7);
        label.setIcon(UIManager.getIcon("Login.spinnerIcon"));
        contentPanel = new InnerPanel();
        contentPanel.setBorder(new RoundedBorder());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        contentPanel.add(label);
        contentPanel.setOpaque(false);
        setOpaque(false);
        add(contentPanel);
    }

    void setText(final String text) {
        label.setText(text);
    }

    @Override
    protected void paintBorder(final Graphics g) {
        super.paintBorder(g);
        revalidate();
        repaint();
    }

    /**
     * The value goes to AlphaComposite.getInstance at paint time, which accepts only 0 to 1; 1
     * draws fully opaque and 0 hides the drawing.
     */
    public void setAlpha(final float alpha) {
        this.alpha = alpha;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // The superclass drawing goes into an ARGB image the size of the component first, so it is
        // blended as one picture at the current alpha.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(),
    BufferedImage.TYPE_INT_ARGB);
        Graphics2D biG = (Graphics2D) image.getGraphics();
        biG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(biG);

        Graphics2D g2d = (Graphics2D) g;
        AlphaComposite newComposite = AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, alpha);
        // The composite stays on the passed Graphics after this method returns, so anything later
        // drawn with it is blended too.
        g2d.setComposite(newComposite);

        g.drawImage(image, 0, 0, this);
    }

    private static class InnerPanel extends JPanel {

        public InnerPanel() {
            super(new BorderLayout());
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // The fill comes before the superclass paint; because this panel is non-opaque, super
            // does not paint over the translucent background.
            g.setColor(BACKGROUND_COLOR);
            g.fillRoundRect(0, 0, getWidth(), getHeight(), 1, 1);
            super.paintComponent(g);
        }
    }

    /**
     * rounded border
     */
    public static class RoundedBorder extends AbstractBorder {

        /**
         * Read from UIManager once per border, when it is created, so later look-and-feel changes
         * leave an existing border's color unchanged.
         */
        private final Color FILL = UIManager
                .getColor("Table.selectionBackground");

        private final Stroke STROKE = new BasicStroke(2.0f);

        private static final int BORDER_SIZE = 15;

        /**
         * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
         */
        @Override
        public Insets getBorderInsets(final Component component) {
            return getBorderInsets(component, new Insets(0, 0, 0, 0));
        }

        /**
         * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component,
         *      java.awt.Insets)
         */
        @Override
        public Insets getBorderInsets(final Component component,
                final Insets insets) {
            insets.set(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE);
            return insets;
        }

        /**
         * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
         *      java.awt.Graphics, int, int, int, int)
         */
        @Override
        public void paintBorder(final Component c, final Graphics g,
                final int x, final int y, final int w, final int h) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(FILL);
            g2.setStroke(STROKE);
            // Width and height minus one keep the right and bottom edges inside the painted area;
            // an arc of 1 leaves the corners nearly square.
            g2.drawRoundRect(0, 0, w - 1, h - 1, 1, 1);
            g2.dispose();
        }
    }
}
