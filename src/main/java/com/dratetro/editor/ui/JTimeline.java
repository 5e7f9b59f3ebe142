/*
 * Holds the settings of a timeline view (its TimelineModel, orientation, zoom, scale and whether
 * annotations and mark in/out are shown), while painting and track geometry come from the
 * TimelineUI that updateUI fetches from UIManager under the class ID "TimelineUI". The constructor
 * stores the model before calling updateUI, so the delegate is installed with the model already
 * set. Setters fire a property change event named after the property only when the value changes.
 * Zoom is either computed by the UI (auto zoom, on by default) or set by hand, and a manual zoom
 * can be set only after auto zoom is turned off.
 */
package com.dratetro.editor.ui;

import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.platf.TimelineUI;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class JTimeline
    extends JComponent
{
    /**
     * The constructor stores whatever it receives, while setModel refuses null.
     */
    private TimelineModel     model;

    private Orientation       orientation      = Orientation.VERTICAL;

    private boolean           paintAnnotations = true;

    private boolean           showMarkInOut    = true;

    private boolean           paintScale       = false;

    private int               scaleUnit        = 50;

    /**
     * Manual zoom, read only while auto zoom is off; starts at 1.
     */
    private float             zoomFactor       = 1f;

    private float             maxZoomFactor    = 3f;

    private boolean           autoZoomEnabled  = true;

    public JTimeline() {
        this(new DefaultAnnotationModel());
    }

    public JTimeline(TimelineModel model) {
        this.model = model;
        updateUI();
    }

    public float getMaxZoomFactor() {
        return maxZoomFactor;
    }

    public void setMaxZoomFactor(float maxZoomFactor) {
        this.maxZoomFactor = maxZoomFactor;
    }

    /**
     * While auto zoom is on, the stored value is ignored in favour of the UI's factor, so turning
     * auto zoom off brings back the last manual value, 1 by default.
     */
    public float getZoomFactor() {
        if (isAutoZoomEnabled()) {
            return getUI().getAutoZoomFactor();
        }

        return zoomFactor;
    }

    /**
     * A value of 0 or below throws IllegalArgumentException even with auto zoom on; a positive
     * value throws IllegalStateException while auto zoom is on.
     */
    public void setZoomFactor(float zoomFactor) {
        if (zoomFactor <= 0) {
            throw new IllegalArgumentException("zoomFactor: " + zoomFactor);
        }

        if (isAutoZoomEnabled()) {
            throw new IllegalStateException("autoZoomEnabled == true");
        }

        if (zoomFactor != this.zoomFactor) {
            float old = this.zoomFactor;

            this.zoomFactor = zoomFactor;

            firePropertyChange("zoomFactor", old, zoomFactor);
        }
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        if (this.autoZoomEnabled != autoZoomEnabled) {
            this.autoZoomEnabled = autoZoomEnabled;
            // Because the event fires only on a real change, the old value is always the negation
            // of the new one; the other boolean setters use the same pattern.
            firePropertyChange("autoZoomEnabled", !autoZoomEnabled, autoZoomEnabled);
        }
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        if (scaleUnit < 1) {
            throw new IllegalArgumentException("scaleUnit must be >= 1: " + scaleUnit);
        }

        if (this.scaleUnit != scaleUnit) {
            int old = this.scaleUnit;

            this.scaleUnit = scaleUnit;

            firePropertyChange("scaleUnit", old, scaleUnit);
        }
    }

    public boolean isPaintScale() {
        return paintScale;
    }

    public void setPaintScale(boolean paintScale) {
        if (this.paintScale != paintScale) {
            this.paintScale = paintScale;
            firePropertyChange("paintScale", !paintScale, paintScale);
        }
    }

    public boolean isPaintAnnotations() {
        return paintAnnotations;
    }

    public void setPaintAnnotations(boolean paintAnnotations) {
        if (this.paintAnnotations != paintAnnotations) {
            this.paintAnnotations = paintAnnotations;
            firePropertyChange("paintAnnotations", !paintAnnotations, paintAnnotations);
        }
    }

    public Rectangle getTrackBounds() {
        return getUI().getTrackBounds();
    }

    public int getPosition(Point p) {
        return -1;
    }

    public Annotation getAnnotation(Point p) {
        return null;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        if (model == null) {
            throw new NullPointerException("orientation");
        }

        if (this.orientation != orientation) {
            Orientation old = this.orientation;

            this.orientation = orientation;

            firePropertyChange("orientation", old, orientation);
        }
    }

    public boolean isShowMarkInOut() {
        return showMarkInOut;
    }

    public void setShowMarkInOut(boolean showMarkInOut) {
        if (this.showMarkInOut != showMarkInOut) {
            this.showMarkInOut = showMarkInOut;
            firePropertyChange("showMarkInOut", !showMarkInOut, showMarkInOut);
        }
    }

    public TimelineModel getModel() {
        return model;
    }

    /**
     * Instances are compared by identity, so passing the current model again fires nothing.
     */
    public void setModel(TimelineModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }

        if (this.model != model) {
            TimelineModel old = this.model;

            this.model = model;

            firePropertyChange("model", old, model);
        }
    }

    @Override
    public void updateUI() {
        setUI((TimelineUI)UIManager.getUI(this));
    }

    public TimelineUI getUI() {
        return (TimelineUI)ui;
    }

    public void setUI(TimelineUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return "TimelineUI";
    }

    /**
     * Both scroll bars are set to never show and the border is removed.
     */
    public static JScrollPane createScrollPane(JTimeline timeline) {
        JScrollPane scrol = new JScrollPane(timeline);

        scrol.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrol.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrol.setBorder(null);

        return scrol;
    }
}
