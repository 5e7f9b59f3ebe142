/*
 * Shows one reusable BusyComponent with a message over a JFrame or JDialog by placing it in the
 * window's layered pane, centered on the window or on a chosen component. Showing fades it in and
 * adds a resize listener that keeps it centered; hiding fades it out, then removes both the
 * component and that listener. The two fades share the fader timer, and each stops the running one
 * before starting its own. hide finds the window through the busy component, so it needs an
 * earlier show.
 */
package net.lorrerel.GUI.busy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import net.lorrerel.GUI.util.DialogUtilities;

/**
 * swing busy indicator
 */
public class BusyIndicator {

    /**
     * Layer 60: above DEFAULT_LAYER (0), so it covers ordinary content, and below PALETTE_LAYER
     * (100).
     */
    private static Integer componentLayer = JLayeredPane.DEFAULT_LAYER
            .intValue() + 60;

    private final BusyComponent busyComponent = new BusyComponent();

    /**
     * Set by show and removed from the window when the fade-out completes.
     */
    private ComponentAdapter resizeListener;

    private Timer fader;

    /**
     * @param name
     */
    public void setName(final String name) {
        busyComponent.setName(name);
    }

    /**
     * @param component
     * @param message
     */
    public void show(final Component component, final String message) {
        show(component, message, false);
    }

    /**
     * show component over component
     *
     * @param component
     * @param message
     * @param centerOverComponent
     */
    public void show(final Component component, final String message,
            final boolean centerOverComponent) {
        // Only JFrame and JDialog windows work; getLayeredPane throws IllegalArgumentException for
        // any other window.
        final Window window = DialogUtilities.getWindow(component);
        if (window == null) {
            throw new IllegalArgumentException("component without window");
        }
        final JLayeredPane layeredPane = getLayeredPane(component);
        // The single busy component is removed before being added again, so a repeated show places
        // it afresh at the busy layer.
        layeredPane.remove(busyComponent);
        layeredPane.add(busyComponent, componentLayer);
        busyComponent.setText(message);
        busyComponent.doLayout();
        adjustPostion(window, component, centerOverComponent);
        fadeIn();
        resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                adjustPostion(window, component, centerOverComponent);
            }
        };
        window.addComponentListener(resizeListener);
    }

    private void adjustPostion(final Window window,
            final Component component,
            final boolean centerOverComponent) {
        final Point point = centerOverComponent ? getCenterpoint(component,
                busyComponent) : getCenterpoint(window, busyComponent);
        // Since this not a dialog, setLocationRelativeTo makes no sense so do
        // it manually
        // So compute the relative location then convert it to the layered
        // pane's frame of reference
        final Dimension dim = busyComponent.getPreferredSize();
        final Rectangle bounds = new Rectangle(point.x, point.y,
                dim.width, dim.height);
        // A point relative to the component is moved into layered-pane coordinates by the
        // difference of screen locations: component at (420, 310) and pane at (400, 250) shift it
        // by (20, 60). Both must be showing, since getLocationOnScreen throws otherwise.
        if (centerOverComponent) {
            final Point componentLocation = component.getLocationOnScreen();
            final Point windowLocation = getLayeredPane(component).getLocationOnScreen();
            final Point offset = new Point(
                    componentLocation.x - windowLocation.x,
                    componentLocation.y - windowLocation.y);
            bounds.translate(offset.x, offset.y);
        }
        busyComponent.setBounds(bounds);
    }

    /**
     * Offset that centers the child's preferred size in the parent: an 800 by 600 parent and a 200
     * by 100 child give (300, 250).
     */
    private static Point getCenterpoint(final Component parent,
            final Component child) {
        final Dimension parentSize = parent.getSize();
        final Dimension childSize = child.getPreferredSize();
        return new Point((parentSize.width / 2) - (childSize.width / 2),
                (parentSize.height / 2) - (childSize.height / 2));
    }

    private static JLayeredPane getLayeredPane(final Component component) {
        final Window window = DialogUtilities.getWindow(component);

        if (window instanceof JDialog) {
            return ((JDialog) window).getRootPane().getLayeredPane();
        } else if (window instanceof JFrame) {
            return ((JFrame) window).getRootPane().getLayeredPane();
        }
        throw new IllegalArgumentException("window");
    }

    public void hide() {
        final Window window = DialogUtilities.getWindow(busyComponent);
        final JLayeredPane layeredPane = getLayeredPane(busyComponent);
        fadeOut(layeredPane, window);
    }

    private void fadeOut(final JLayeredPane layeredPane, final Window window) {
        if (fader != null) {
            fader.stop();
        }

        // Fader timer will set the alpha level down by 5%
        // each time it ticks
        fader = new Timer(50, null);
        final ActionListener actionListener = new ActionListener() {
            // Starts fully opaque and drops 0.05 per 50 ms tick, reaching zero after about 20
            // ticks, roughly one second.
            float alpha = 1.0f;

            public void actionPerformed(final ActionEvent e) {
                alpha -= 0.05f;
                busyComponent.setAlpha(alpha);
                if (alpha <= 0.0f) {
                    // Just because the alpha is 0 doesn't mean the
                    // component is not still there (and thus blocking
                    // control) so flat out remove it.
                    busyComponent.setVisible(false);
                    busyComponent.setAlpha(1.0f);
                    layeredPane.remove(busyComponent);
                    // Removing the resize listener here rather than in hide keeps the panel
                    // centered until it is gone.
                    window.removeComponentListener(resizeListener);
                    fader.stop();
                }
            }
        };
        fader.addActionListener(actionListener);
        // Zero initial delay runs the first step at once instead of after 50 ms.
        fader.setInitialDelay(0);
        fader.setRepeats(true);
        fader.start();
    }

    private void fadeIn() {
        if (fader != null) {
            fader.stop();
        }

        // We need to make the busy component visible before fading
        // in
        busyComponent.setVisible(true);
        // Starting from zero keeps it from flashing at full opacity, such as the 1.0 left by a
        // previous fade-out, before the first tick.
        busyComponent.setAlpha(0.0f);

        // Fader timer will increase the alpha 20% each time it ticks
        fader = new Timer(50, null);
        final ActionListener actionListener = new ActionListener() {
            float alpha = 0.0f;
            public void actionPerformed(final ActionEvent e) {
                alpha += 0.2f;
                // Clamping makes alpha exactly 1f after five steps of 0.2 whatever the float
                // rounding, so the equality test stops the timer and AlphaComposite never gets a
                // value above 1.
                if (alpha > 1f) {
                    alpha = 1f;
                }
                busyComponent.setAlpha(alpha);
                if (alpha == 1f) {
                    fader.stop();
                }
            }
        };

        fader.addActionListener(actionListener);
        fader.setInitialDelay(0);
        fader.setRepeats(true);
        fader.start();
    }
}
