package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.JTimeline;
import com.dratetro.editor.ui.Orientation;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.AdjustingType;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.platf.TimelineUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Draws a timeline as a track along its orientation: the segments in alternating shades, the
 * annotations as coloured ticks, mark in and out as flags and the current position as a line.
 * Pressing or dragging on the track moves the current position (or a mark when its flag was hit);
 * pressing an annotation selects it and moves the position to it.
 */
public class BasicTimelineUI extends TimelineUI {

    private static final int MARGIN = 12;
    private static final int TRACK_THICKNESS = 12;
    private static final int BREADTH = 2 * MARGIN + TRACK_THICKNESS + 8;
    private static final int ANNOTATION_HALF_WIDTH = 3;

    private JTimeline timeline;
    private TimelineModel model;
    private FadeInOutAnnotationHandler fadeHandler;
    private final Handler handler = new Handler();

    public static ComponentUI createUI(JComponent c) {
        return new BasicTimelineUI();
    }

    @Override
    public void installUI(JComponent c) {
        timeline = (JTimeline) c;
        timeline.setOpaque(false);
        fadeHandler = new FadeInOutAnnotationHandler(timeline);
        fadeHandler.setPaintAnnotations(timeline.isPaintAnnotations(), false);
        timeline.addPropertyChangeListener(handler);
        timeline.addMouseListener(handler.mouse);
        timeline.addMouseMotionListener(handler.mouse);
        setModel(timeline.getModel());
    }

    @Override
    public void uninstallUI(JComponent c) {
        setModel(null);
        timeline.removePropertyChangeListener(handler);
        timeline.removeMouseListener(handler.mouse);
        timeline.removeMouseMotionListener(handler.mouse);
        timeline = null;
    }

    private void setModel(TimelineModel newModel) {
        if (model != null) {
            model.removeTimelineModelListener(handler);
            model.removeAnnotationListener(handler);
        }
        model = newModel;
        if (model != null) {
            model.addTimelineModelListener(handler);
            model.addAnnotationListener(handler);
        }
        if (timeline != null) {
            timeline.revalidate();
            timeline.repaint();
        }
    }

    private boolean isHorizontal() {
        return timeline.getOrientation() == Orientation.HORIZONTAL;
    }

    @Override
    public Rectangle getTrackBounds() {
        Insets insets = timeline.getInsets();
        int width = timeline.getWidth() - insets.left - insets.right;
        int height = timeline.getHeight() - insets.top - insets.bottom;
        if (isHorizontal()) {
            return new Rectangle(insets.left + MARGIN, insets.top + (height - TRACK_THICKNESS) / 2,
                    Math.max(0, width - 2 * MARGIN), TRACK_THICKNESS);
        }
        return new Rectangle(insets.left + (width - TRACK_THICKNESS) / 2, insets.top + MARGIN,
                TRACK_THICKNESS, Math.max(0, height - 2 * MARGIN));
    }

    private int trackLength() {
        Rectangle track = getTrackBounds();
        return isHorizontal() ? track.width : track.height;
    }

    /**
     * Pixels per frame so that the whole model fits the track, at most the maximal zoom factor.
     */
    @Override
    public float getAutoZoomFactor() {
        long total = model == null ? 0 : model.getTotalLength();
        if (total <= 0) {
            return timeline.getMaxZoomFactor();
        }
        return Math.min(timeline.getMaxZoomFactor(), trackLength() / (float) total);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Insets insets = c.getInsets();
        int length = 2 * MARGIN;
        if (!timeline.isAutoZoomEnabled() && model != null) {
            length += Math.round(model.getTotalLength() * timeline.getZoomFactor());
        } else {
            length += 100;
        }
        return isHorizontal()
                ? new Dimension(length + insets.left + insets.right, BREADTH + insets.top + insets.bottom)
                : new Dimension(BREADTH + insets.left + insets.right, length + insets.top + insets.bottom);
    }

    /** The pixel (along the track) of a timeline position. */
    private float toPixel(long position) {
        Rectangle track = getTrackBounds();
        return (isHorizontal() ? track.x : track.y) + position * timeline.getZoomFactor();
    }

    /** The timeline position at a point, kept within the model. */
    private long toPosition(Point p) {
        Rectangle track = getTrackBounds();
        float pixel = isHorizontal() ? p.x - track.x : p.y - track.y;
        long position = (long) (pixel / Math.max(timeline.getZoomFactor(), 1e-6f));
        return Math.max(0, Math.min(model.getTotalLength() - 1, position));
    }

    @Override
    public void paint(Graphics graphics, JComponent c) {
        if (model == null) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle track = getTrackBounds();
        Color base = UIManager.getColor("Panel.background");
        if (base == null) {
            base = Color.LIGHT_GRAY;
        }
        for (int i = 0; i < model.getSegmentCount(); i++) {
            Segment segment = model.getSegment(i);
            g.setColor(i % 2 == 0 ? base.darker() : base.darker().darker());
            fillAlong(g, track, toPixel(model.getSegmentPosition(segment)), toPixel(model.getSegmentPosition(segment) + model.getSegmentLength(i)));
        }
        g.setColor(Color.DARK_GRAY);
        g.draw(track);
        float alpha = fadeHandler.getAlphaValue();
        if (alpha > 0f) {
            for (int i = 0; i < model.getSegmentCount(); i++) {
                Segment segment = model.getSegment(i);
                for (int j = 0; j < model.getAnnotationCount(segment); j++) {
                    Annotation annotation = model.getAnnotationAt(segment, j);
                    Color color = annotation.getValueMap().getColor().toColor();
                    g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(255 * alpha)));
                    Rectangle r = annotationBounds(model.getAnnotationPosition(annotation), track);
                    g.fill(r);
                    g.setColor(Color.BLACK);
                    g.draw(r);
                }
            }
        }
        if (timeline.isShowMarkInOut()) {
            AnnotationContext context = new AnnotationContext(Color.WHITE, Color.BLACK);
            if (model.getMarkIn() >= 0) {
                new MarkInOutAnnotationPainter(new Metrics(track), toPixel(model.getMarkIn()), true).paint(g, context, 1f);
            }
            if (model.getMarkOut() >= 0) {
                new MarkInOutAnnotationPainter(new Metrics(track), toPixel(model.getMarkOut()), false).paint(g, context, 1f);
            }
        }
        if (model.getPosition() >= 0) {
            g.setColor(Color.RED);
            int pixel = Math.round(toPixel(model.getPosition()));
            if (isHorizontal()) {
                g.fillRect(pixel - 1, track.y - 4, 3, track.height + 8);
            } else {
                g.fillRect(track.x - 4, pixel - 1, track.width + 8, 3);
            }
        }
        g.dispose();
    }

    private void fillAlong(Graphics2D g, Rectangle track, float from, float to) {
        int a = Math.round(from);
        int b = Math.max(a + 1, Math.round(to));
        if (isHorizontal()) {
            g.fillRect(a, track.y, b - a, track.height);
        } else {
            g.fillRect(track.x, a, track.width, b - a);
        }
    }

    private Rectangle annotationBounds(long position, Rectangle track) {
        int pixel = Math.round(toPixel(position));
        if (isHorizontal()) {
            return new Rectangle(pixel - ANNOTATION_HALF_WIDTH, track.y - 3, 2 * ANNOTATION_HALF_WIDTH, track.height + 6);
        }
        return new Rectangle(track.x - 3, pixel - ANNOTATION_HALF_WIDTH, track.width + 6, 2 * ANNOTATION_HALF_WIDTH);
    }

    private Annotation annotationAt(Point p) {
        if (!timeline.isPaintAnnotations()) {
            return null;
        }
        Rectangle track = getTrackBounds();
        for (int i = 0; i < model.getSegmentCount(); i++) {
            Segment segment = model.getSegment(i);
            for (int j = 0; j < model.getAnnotationCount(segment); j++) {
                Annotation annotation = model.getAnnotationAt(segment, j);
                if (annotationBounds(model.getAnnotationPosition(annotation), track).contains(p)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /** The mark whose flag contains the point, or Current. */
    private AdjustingType adjustingAt(Point p) {
        if (timeline.isShowMarkInOut()) {
            Rectangle track = getTrackBounds();
            if (model.getMarkIn() >= 0 && new MarkInOutAnnotationPainter(new Metrics(track), toPixel(model.getMarkIn()), true).getBounds().contains(p)) {
                return AdjustingType.MarkIn;
            }
            if (model.getMarkOut() >= 0 && new MarkInOutAnnotationPainter(new Metrics(track), toPixel(model.getMarkOut()), false).getBounds().contains(p)) {
                return AdjustingType.MarkOut;
            }
        }
        return AdjustingType.Current;
    }

    /** The track measures handed to the mark painters. */
    private class Metrics implements TrackMetrics {
        private final Rectangle track;

        Metrics(Rectangle track) {
            this.track = track;
        }

        public Orientation getOrientation() {
            return timeline.getOrientation();
        }

        public int getBaseLine() {
            return isHorizontal() ? track.y + track.height / 2 : track.x + track.width / 2;
        }

        public int getUpperLine() {
            return isHorizontal() ? track.y : track.x;
        }

        public int getLowerLine() {
            return isHorizontal() ? track.y + track.height : track.x + track.width;
        }

        public int getTrackHeight() {
            return isHorizontal() ? track.height : track.width;
        }

        public int getTrackLength() {
            return isHorizontal() ? track.width : track.height;
        }

        public int getUpperOutline() {
            return getUpperLine() - MARGIN;
        }

        public int getLowerOutline() {
            return getLowerLine() + MARGIN;
        }
    }

    private class Handler extends AnnotationAdapter implements TimelineModelListener, PropertyChangeListener {
        private AdjustingType adjusting = AdjustingType.None;

        private final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (model == null || model.getTotalLength() <= 0 || !timeline.isEnabled()) {
                    return;
                }
                Annotation annotation = annotationAt(e.getPoint());
                if (annotation != null) {
                    model.setAnnotation(annotation);
                    model.setPosition(annotation);
                    return;
                }
                adjusting = adjustingAt(e.getPoint());
                model.setAdjusting(adjusting);
                move(e.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (adjusting != AdjustingType.None) {
                    move(e.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (adjusting != AdjustingType.None) {
                    adjusting = AdjustingType.None;
                    model.setAdjusting(AdjustingType.None);
                }
            }
        };

        private void move(Point p) {
            long position = toPosition(p);
            switch (adjusting) {
            case MarkIn:
                model.setMarkIn(position);
                break;
            case MarkOut:
                model.setMarkOut(position);
                break;
            default:
                model.setPosition(position);
            }
        }

        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if ("model".equals(name)) {
                setModel((TimelineModel) evt.getNewValue());
            } else if ("paintAnnotations".equals(name)) {
                fadeHandler.setPaintAnnotations(timeline.isPaintAnnotations(), timeline.isShowing());
            } else if (FadeInOutAnnotationHandler.ALPHA_PROPERTY.equals(name)) {
                timeline.repaint();
            } else {
                timeline.revalidate();
                timeline.repaint();
            }
        }

        private void changed() {
            timeline.revalidate();
            timeline.repaint();
        }

        public void positionHasChanged(TimelineModelEvent event) {
            timeline.repaint();
        }

        public void markInHasChanged(TimelineModelEvent event) {
            timeline.repaint();
        }

        public void markOutHasChanged(TimelineModelEvent event) {
            timeline.repaint();
        }

        public void lengthHasChanged(TimelineModelEvent event) {
            changed();
        }

        @Override
        public void annotationAdded(AnnotationEvent evt) {
            timeline.repaint();
        }

        @Override
        public void annotationRemoved(AnnotationEvent evt) {
            timeline.repaint();
        }

        @Override
        public void annotationChanged(AnnotationEvent evt) {
            timeline.repaint();
        }

        @Override
        public void segmentAdded(AnnotationEvent event) {
            changed();
        }

        @Override
        public void segmentRemoved(AnnotationEvent event) {
            changed();
        }

        @Override
        public void segmentChanged(AnnotationEvent evt) {
            changed();
        }
    }
}
