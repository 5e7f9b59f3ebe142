/*
 * Holds the timeline state shared by the views: the selected annotation, the current position, the
 * mark-in and mark-out positions, and which of them is being adjusted. Each position setter checks
 * the value through checkPosition, which also asserts the GUI thread. It then stores the value and
 * fires a change event only when the value actually differs, flagging whether that position is the
 * one being adjusted. Moving the current position also selects an annotation that lies exactly
 * there.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.PositionType;
import com.dratetro.editor.ui.event.TimelineModelAnnotationListener;
import com.dratetro.editor.ui.event.TimelineModelListener;

import java.util.Collection;

import net.lorrerel.common.DebugUtilities;

/**
 * Abstract implementierung eines {@link TimelineModel TimelineModels}, dieses
 * Model unterstützt einen Aktuellen Anottation-, einen Aktuellen Time-Code,
 * sowie einen MarkIn und einen MarkOut Timecode.
 */
abstract class AbstractTimelineModel extends AbstractAnnotationModel implements TimelineModel {

    private Annotation currentAnnotation = null;

    /**
     * -1 means unset; both marks use the same sentinel.
     */
    private long currentPosition = -1l;

    private long markInPosition = -1l;

    private long markOutPosition = -1l;

    private AdjustingType adjusting = AdjustingType.None;

    public AbstractTimelineModel() {
        super();
    }

    @Override
    public void addTimelineModelListener(TimelineModelListener l) {
        getEventSupport().addTimelineModelListener(l);
    }

    @Override
    public void removeTimelineModelListener(TimelineModelListener l) {
        getEventSupport().removeTimelineModelListener(l);
    }

    @Override
    public void addTimelineModelAnnotationListener(TimelineModelAnnotationListener l) {
        getEventSupport().addTimelineModelAnnotationListener(l);
    }

    @Override
    public void removeTimelineModelAnnotationListener(TimelineModelAnnotationListener l) {
        getEventSupport().removeTimelineModelAnnotationListener(l);
    }

    protected TimelineModelListener[] getTimelineModelListeners() {
        return getEventSupport().getTimelineModelListeners();
    }

    @Override
    public AdjustingType getAdjusting() {
        return adjusting;
    }

    @Override
    public void setAdjusting(AdjustingType adjusting) {
        if (adjusting == null) {
            throw new NullPointerException("adjusting");
        }
        // A switch fires up to two events. The old type reports its position with adjusting false,
        // then the new type reports with true, and None fires nothing. Going from MarkIn at 40 to
        // Current at 90 fires MarkIn 40 to 40 with false, then Current 90 to 90 with true.
        if (this.adjusting != adjusting) {
            AdjustingType old = this.adjusting;
            this.adjusting = adjusting;
            if (old.isFireEvent()) {
                long pos = old.getPosition(this);
                getEventSupport().firePositionHasChanged(old.getType(), pos, pos, !true);
            }
            if (adjusting.isFireEvent()) {
                long pos = adjusting.getPosition(this);
                getEventSupport().firePositionHasChanged(adjusting.getType(), pos, pos, true);
            }
        }
    }

    private boolean isAdjusting(PositionType type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        // With None, getType is null, so this returns false for every type.
        return adjusting.getType() == type;
    }

    @Override
    public void setAnnotation(Annotation annotation) {
        // A null or no-longer-valid annotation clears the selection without firing an annotation
        // event.
        if (annotation == null || !annotation.isValid()) {
            currentAnnotation = null;
            return;
        }
        if (currentAnnotation != annotation) {
            Annotation old = currentAnnotation;
            currentAnnotation = annotation;
            getEventSupport().fireAnnotationHasChanged(old, annotation);
        }
    }

    @Override
    public Annotation getAnnotation() {
        return currentAnnotation;
    }

    @Override
    public void setPosition(long position) {
        setPositionImpl(position, true);
    }

    @Override
    public void setPosition(Annotation annotation) {
        // Annotation positions are relative to their segment: a segment starting at 1000 with an
        // annotation at 250 gives position 1250.
        setPositionImpl(annotation.getSegment().getStart() + annotation.getPosition(), true);
    }

    private void setPositionImpl(long position, boolean setSelectedAnnotation) {
        checkPosition(position);
        if (currentPosition != position) {
            long old = currentPosition;
            currentPosition = position;
            // The selection stays when the current annotation already sits at the new position.
            // Otherwise -1 clears it, and any other position selects the first annotation found
            // exactly there, or none.
            if (setSelectedAnnotation
                    && (getAnnotation() == null || ((getAnnotation().getPosition() + getAnnotation().getSegment().getStart()) != position))) {
                if (position == -1l) {
                    setAnnotation(null);
                }
                else {
                    Collection<Annotation> annotations = findAnnotations(position, SearchPolicy.Exact);
                    if (!annotations.isEmpty()) {
                        setAnnotation(annotations.iterator().next());
                    }
                    else {
                        setAnnotation(null);
                    }
                }
            }
            // This position event fires after any annotation event triggered above.
            getEventSupport().firePositionHasChanged(PositionType.Current, old, position, isAdjusting(PositionType.Current));
        }
    }

    @Override
    public long getPosition() {
        return currentPosition;
    }

    @Override
    public void setMarkIn(long position) {
        checkPosition(position);
        // A mark-out of -1 places no upper limit on mark-in.
        if (markOutPosition != -1l && position > markOutPosition) {
            throw new IllegalArgumentException("markInPosition > markOutPosition");
        }
        if (markInPosition != position) {
            long old = markInPosition;
            markInPosition = position;
            getEventSupport().firePositionHasChanged(PositionType.MarkIn, old, position, isAdjusting(PositionType.MarkIn));
        }
    }

    @Override
    public void setMarkOut(long position) {
        checkPosition(position);
        // When either mark is -1 the order check is skipped, so mark-out can be cleared at any
        // time.
        if (markInPosition != -1l && position != -1l && position < markInPosition) {
            throw new IllegalArgumentException("markOutPosition < markInPosition");
        }
        if (markOutPosition != position) {
            long old = markOutPosition;
            markOutPosition = position;
            getEventSupport().firePositionHasChanged(PositionType.MarkOut, old, position, isAdjusting(PositionType.MarkOut));
        }
    }

    private void checkPosition(long position) {
        DebugUtilities.assertIsGuiThread();
        // && binds before ||. Values below -1 fail, and values at or past the total length fail
        // unless they are 0. With a length of 100, -1 and 99 pass and 100 fails; with a length of
        // 0, 0 still passes.
        if (position < -1 || position >= getTotalLength() && position != 0) {
            throw new IllegalArgumentException("position (" + position + ") out of range. Position must be >= 0 and < " + getTotalLength());
        }
    }

    @Override
    public long getMarkIn() {
        return markInPosition;
    }

    @Override
    public long getMarkOut() {
        return markOutPosition;
    }

}
