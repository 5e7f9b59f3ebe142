/*
 * Animates one tree path on a Swing component over a fixed time. start() blocks the calling
 * thread: it records the start time, calls started(), then repeats animate with the elapsed
 * milliseconds, an immediate repaint of the visible area and a short sleep until the duration has
 * passed, then calls ended() and repaints. During the run, the component's painting goes through
 * paintTreePath, where subclasses may change the row's bounds and graphics through calcBounds and
 * internalTreePathPaint.
 */
package com.dratetro.editor.ui.platf.basic.animation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * <p>Base class for animations of a single tree path which repaint the component
 * periodically until the given duration has elapsed.</p>
 */
public abstract class AbstractTreePathAnimation<T extends JComponent> implements TreePathAnnimation {

    private final T component;
    private final long duration;
    private final int frames = 25;
    private boolean running = false;

    /**
     * Millisecond timestamp set by start(); runDuration measures elapsed time against it.
     */
    private long started = -1;

    public AbstractTreePathAnimation(T comp, long duration) {
        super();
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        if (duration <= 0) {
            throw new IllegalArgumentException("duration <= 0: " + duration);
        }
        this.duration = duration;
        this.component = comp;
    }

    public final T getComponent() {
        return this.component;
    }

    public final long getDuration() {
        return duration;
    }

    private long runDuration() {
        return System.currentTimeMillis() - started;
    }

    /**
     * Flag which indicates if the animation is running.
     * 
     * @return <code>true</code> when animation is in progress, otherwise false.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Subclasses call this from started(), because start() only sets the flag after started()
     * returns.
     */
    protected void setRunning(boolean running) {
        this.running = running;
    }

    public final void start() {
        try {
            try {
                this.started = System.currentTimeMillis();
                long runTime = 0;
                // About 40 ms between frames, so a 400 ms duration gives roughly ten animate
                // calls; the real count also depends on paint time.
                int sleepTime = 40;
                started();
                setRunning(true);

                // animate is only called with runTime below the duration, so runTime / duration
                // stays in the range 0 up to but not including 1.
                while (runTime < duration) {
                    animate(runTime);
                    component.paintImmediately(component.getVisibleRect());
                    Thread.sleep(sleepTime);
                    runTime = runDuration();
                }

            }
            catch (RuntimeException ex) {
                throw ex;
            }
            finally {
                // Runs on normal end, on an exception and on interruption, so ended() and the
                // final repaint happen however the loop stops.
                ended();
                setRunning(false);
                getComponent().repaint();
            }
        }
        catch (InterruptedException ex) {
            // An interrupt ends the animation early; the finally block has already run ended() and
            // cleared the running flag.
            return;
        }
    }

    protected Rectangle calcBounds(Rectangle orginalBounds) {
        return orginalBounds;
    }

    public final void paintTreePath(Graphics orginal, InternalPainter painter, Rectangle orginalBounds) {
        if (orginal == null) {
            throw new NullPointerException("orginal");
        }
        if (painter == null) {
            throw new NullPointerException("painter");
        }
        if (orginalBounds == null) {
            throw new NullPointerException("orginalBounds");
        }
        Rectangle bounds = calcBounds(orginalBounds);
        // Subclasses change the composite on this copy, so the caller's Graphics keeps its own
        // settings.
        Graphics2D g2d = (Graphics2D) orginal.create();
        internalTreePathPaint(g2d, painter, bounds);
    }

    protected void internalTreePathPaint(Graphics2D g, InternalPainter painter, Rectangle bounds) {
        painter.paint(g, bounds);
    }

    protected abstract void animate(long runTime);

    protected abstract void started();

    protected abstract void ended();

    protected BufferedImage createImage(Dimension size) {
        // BufferedImage cannot be created with zero width or height.
        if (size.width == 0 || size.height == 0) {
            throw new IllegalArgumentException("width and height must be > 0: " + size.width + ": " + size.height);
        }
        return new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
    }

    protected final void paintComponentArea(BufferedImage image, Rectangle bounds) {
        Graphics2D g = image.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        // The translation maps the top-left corner of bounds to image pixel (0,0), so painting the
        // whole component leaves only that area in the image, over a transparent background.
        g.translate(-bounds.x, -bounds.y);
        g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
        getComponent().paint(g);
        g.dispose();
    }
}
