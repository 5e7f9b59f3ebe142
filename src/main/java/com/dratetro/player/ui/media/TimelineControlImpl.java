/*
 * Adapts a TimelineModel into a TimelineControl by reading and writing position, length and marks
 * straight through the model, while the mark setters keep the in point from passing the out point.
 * A listener attached to the model in the constructor turns mark-in and position changes into
 * TimeCode updates. It converts the frame value through VideoInfo and pushes the result to each
 * registered TimeCodeListener. The paint-annotations flag is the only timeline state held locally,
 * and its changes are announced through PropertyChangeSupport.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.AdjustingType;
import com.dratetro.editor.ui.model.TimelineModel;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;

class TimelineControlImpl implements TimelineControl {
    private final TimelineModel model;
    private boolean paintAnnotation = true;
    private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
    private final EventListenerList listenerList = new EventListenerList();
    private final VideoInfo info;

    public TimelineControlImpl(TimelineModel model, VideoInfo info, boolean paintAnnotation) {
        super();

        // Both null checks run before the listener is attached, so a rejected construction
        // registers nothing on the model.
        if (model == null)
            throw new NullPointerException("model");

        if (info == null)
            throw new NullPointerException("info");

        this.info = info;
        this.model = model;
        this.paintAnnotation = paintAnnotation;

        // Only mark-in and position changes reach time-code listeners; mark-out and length changes
        // are received but ignored.
        model.addTimelineModelListener(new TimelineModelListener() {

            @Override
            public void markInHasChanged(TimelineModelEvent evt) {
                // The event's new value is treated as a frame count and formatted into a TimeCode
                // for the listeners.
                fireTimeCodeUpdate((int) evt.getNewValue());
            }

            @Override
            public void markOutHasChanged(TimelineModelEvent evt) {
            }

            @Override
            public void lengthHasChanged(TimelineModelEvent evt) {
            }

            @Override
            public void positionHasChanged(TimelineModelEvent evt) {
                fireTimeCodeUpdate((int) evt.getNewValue());
            }

        });
    }

    @Override
    public long getPosition() {
        return model.getPosition();
    }

    @Override
    public void setPosition(long position) {
        model.setPosition(position);
    }

    @Override
    public long getLength() {
        return model.getTotalLength();
    }

    @Override
    public long setMarkIn(long markIn) {
        long out = model.getMarkOut();
        // If the new in point lies past the current out point, the out point is moved first so the
        // pair never ends up inverted; with out at 100, setMarkIn(150) leaves both marks at 150.
        // The value read back from the model is returned, not the argument.
        if (markIn > out) {
            model.setMarkOut(markIn);
        }
        model.setMarkIn(markIn);
        return model.getMarkIn();
    }

    @Override
    public long setMarkOut(long markOut) {
        long in = model.getMarkIn();
        // Mirror of setMarkIn: with in at 50, setMarkOut(20) first moves in to 20, so both marks
        // end at 20.
        if (in > markOut) {
            model.setMarkIn(markOut);
        }
        model.setMarkOut(markOut);
        return model.getMarkOut();
    }

    @Override
    public long getMarkIn() {
        return model.getMarkIn();
    }

    @Override
    public long getMarkOut() {
        return model.getMarkOut();
    }

    @Override
    public void setPaintAnnotations(boolean visible) {
        // An event fires only on an actual change, and since the flag is boolean the old value is
        // simply the negation of the new one.
        if (paintAnnotation != visible) {
            paintAnnotation = visible;
            propertySupport.firePropertyChange("paintAnnotations", !visible, visible);
        }
    }

    @Override
    public boolean isAdjusting() {
        // Any adjusting type other than None counts as adjusting.
        return model.getAdjusting() != AdjustingType.None;
    }

    @Override
    public boolean isPaintAnnotations() {
        return paintAnnotation;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertySupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertySupport.removePropertyChangeListener(l);
    }

    @Override
    public TimeCode getInitTimeCode() {
        // The position is narrowed to int and negative values are clamped to frame 0, so a model
        // at -5 yields the time code for frame 0.
        int position = (int) this.model.getPosition();
        return this.toTimeCode(position < 0 ? 0 : position);
    }

    @Override
    public void addTimeCodeListener(TimeCodeListener l) {
        this.listenerList.add(TimeCodeListener.class, l);
    }

    @Override
    public void removeTimecodeListener(TimeCodeListener l) {
        this.listenerList.remove(TimeCodeListener.class, l);
    }

    private void fireTimeCodeUpdate(int position) {
        TimeCodeListener[] listeners = listenerList.getListeners(TimeCodeListener.class);
        TimeCode tc = null;

        // the time code is only built if at least one listener is registered
        for (TimeCodeListener l : listeners) {
            if (tc == null)
                tc = this.toTimeCode(position);

            // All listeners in one dispatch receive the same TimeCode instance.
            l.timecodeUpdate(tc);
        }
    }

    private TimeCode toTimeCode(int frames) {
        // Formatting is delegated to VideoInfo's display conversion, so the frame-to-time mapping
        // depends on that video's settings.
        return this.info.toDisplayTimeCode(frames);
    }

    @Override
    public Component getControlComponent() {
        return null;
    }

    public TimelineModel getModel() {
        return this.model;
    }
}
