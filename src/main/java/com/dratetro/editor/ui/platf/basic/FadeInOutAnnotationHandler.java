/*
 * Fades timeline annotations in or out by stepping an alpha value stored as a client property on
 * the timeline. setPaintAnnotations records the target and starts a 20 ms Swing timer. Each tick
 * moves the alpha 0.1 toward 1 or 0, clamps it at the bound and stops the timer there, so a full
 * fade takes about ten ticks.
 */
package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.JTimeline;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class FadeInOutAnnotationHandler implements ActionListener {
    public static final String ALPHA_PROPERTY = "annotationAlpha";
    private Timer timer;
    private final JTimeline timeline;
    /**
     * Target direction: true fades toward 1, false fades toward 0.
     */
    private boolean show;
    
    public FadeInOutAnnotationHandler(final JTimeline timeline) {
        super();
        this.timeline = timeline;
        this.show = timeline.isPaintAnnotations();
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        float value = getAlphaValue(1.0f);
        if (show) {
            value += 0.1f;
            if (value <= 1.0f) {
                setAlphaValue(value);
            } else {
                setAlphaValue(1.0f);
                
                stop();
            }
        } else {
            value -= 0.1f;
            if (value >= 0.0f) {
                setAlphaValue(value);
            } else {
                setAlphaValue(0.0f);
                
                stop();
            }
        }
    }
    
    private void start() {
        if (timer == null) {
            timer = new Timer(20, this);
        }
        if (!timer.isRunning()) {
            timer.start();
        }
    }
    
    private void stop() {
        if (timer != null) {
            timer.stop();
        }
    }
    
    private void setAlphaValue(final float value) {
        timeline.putClientProperty(ALPHA_PROPERTY, value);
    }
    
    private float getAlphaValue(final float defaultValue) {
        final Object obj = timeline.getClientProperty(ALPHA_PROPERTY);
        if (obj != null) {
            // The property holds a Float because setAlphaValue boxes its float argument.
            return ((Float)obj).floatValue();
        }
        return defaultValue;
    }
    
    public float getAlphaValue() {
        return getAlphaValue(1.0f);
    }
    
    public void setPaintAnnotations(final boolean showAnnotations, final boolean animate) {
        show = showAnnotations;
        // Without animation the alpha jumps straight to its bound. The timer still starts, and its
        // first tick overshoots, clamps and stops it.
        if (!animate) {
            if (show) {
                setAlphaValue(1.0f);
            } else {
                setAlphaValue(0.0f);
            }
        }
        start();
    }
    
    public boolean isPaintAnnotations() {
        // True during a fade-out until the alpha reaches 0, and also when no alpha has been stored
        // yet.
        return (getAlphaValue(1.0f) > 0.0f);
    }
}
