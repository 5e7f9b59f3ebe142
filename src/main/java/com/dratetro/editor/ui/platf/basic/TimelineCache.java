/*
 * Indexes the annotation entries shown on a timeline three ways: by segment as an ordered list, by
 * annotation and by position. It also keeps one extra entry per position type. add and both remove
 * methods update the three maps together, so lookups by annotation, position or point agree with
 * the per-segment lists. Each entry carries its annotation, position and painter plus its own
 * button model, and point lookups ask the painters for hit tests. The position-type entries are
 * created in the constructor and are later changed through their painters.
 */
package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.event.PositionType;
import com.dratetro.editor.ui.model.AbstractModelElement;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationType;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.ModelElementVisitor;
import com.dratetro.editor.ui.model.Segment;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.event.ChangeListener;

class TimelineCache {
    private final Map<Segment, List<Entry>> segmentEntryMap;
    private final Map<Annotation, Entry> annotationEntryMap;
    private final Map<Long, Entry> posEntryMap;
    /**
     * One entry per PositionType, with no segment, a NullAnnotation, position -1 and no painter at
     * first.
     */
    final Map<PositionType, Entry> positionTypeMap;
    
    public TimelineCache() {
        super();
        this.segmentEntryMap = new HashMap<Segment, List<Entry>>();
        this.annotationEntryMap = new HashMap<Annotation, Entry>();
        this.posEntryMap = new HashMap<Long, Entry>();
        this.positionTypeMap = new HashMap<PositionType, Entry>();
        
        for (final PositionType type : PositionType.values()) {
            positionTypeMap.put(type, new Entry(null, new NullAnnotation(), -1, null));
        }
    }
    
    public Entry getEntry(final Annotation annotation) {
        return annotationEntryMap.get(annotation);
    }
    
    public List<Entry> remove(final Segment segment) {
        // Returns null, and changes nothing, when the segment has no entries.
        final List<Entry> entries = segmentEntryMap.remove(segment);
        if (entries != null) {
            for (final Entry entry : entries) {
                annotationEntryMap.remove(entry.getAnnotation());
                posEntryMap.remove(entry.getPosition());
            }
        }
        return entries;
    }
    
    public Entry remove(final Segment segment, final Annotation annotation) {
        final List<Entry> entries = segmentEntryMap.get(segment);
        // The entry is found through the annotation map, and null is returned when the annotation
        // is not cached. entries.remove matches by Entry.equals, which is false for any two
        // separate entries, so exactly this object is removed.
        final Entry entry = annotationEntryMap.remove(annotation);
        if (entry != null) {
            entries.remove(entry);
            posEntryMap.remove(entry.getPosition());
        }
        return entry;
    }
    
    public void clear() {
        // Only the three entry indexes are emptied; the position-type entries and their painters
        // stay.
        segmentEntryMap.clear();
        annotationEntryMap.clear();
        posEntryMap.clear();
    }
    
    public List<Entry> getEntries(final Segment segment) {
        List<Entry> list = segmentEntryMap.get(segment);
        if (list == null) {
            // The empty list is immutable, so callers must not add to it.
            list = Collections.emptyList();
        }
        return list;
    }
    
    public void add(final Segment segment, final Annotation annotation, final long pos, final AnnotationPainter painter) {
        // All three arguments are required. pos and annotation are not checked for duplicates, so
        // adding either again replaces the earlier entry in the annotation or position map while
        // the segment list keeps both.
        if (annotation == null) {
            throw new NullPointerException("annotation");
        }
        if (segment == null) {
            throw new NullPointerException("segment");
        }
        if (painter == null) {
            throw new NullPointerException("painter");
        }
        List<Entry> entries = segmentEntryMap.get(segment);
        if (entries == null) {
            entries = new ArrayList<Entry>();
            segmentEntryMap.put(segment, entries);
        }
        final Entry entry = new Entry(segment, annotation, pos, painter);
        entries.add(entry);
        annotationEntryMap.put(annotation, entry);
        posEntryMap.put(pos, entry);
    }
    
    public Entry getEntry(final long position) {
        return posEntryMap.get(position);
    }
    
    public Entry getEntry(final Point point) {
        // Walks segments in HashMap order and returns the first entry whose painter contains the
        // point, or null if none does. When painters overlap, the winner depends on that order.
        for (final Segment segment : segmentEntryMap.keySet()) {
            for (final Entry entry : segmentEntryMap.get(segment)) {
                if (entry.contains(point)) {
                    return entry;
                }
            }
        }
        return null;
    }
    
    public void setPositionAnnotation(final PositionType type, final AnnotationPainter annotation) {
        // The entry stays the same object; only its painter is swapped, and passing null clears
        // it.
        getPositionEntry(type).setAnnotationPainter(annotation);
    }
    
    public Entry getPositionEntry(final PositionType type) {
        return positionTypeMap.get(type);
    }
    
    /**
     * One cached annotation: its segment, position and painter, plus a DefaultButtonModel created
     * for each entry.
     */
    static class Entry {
        
        private final Annotation annotation;
        private final long position;
        private AnnotationPainter painter;
        private final ButtonModel buttonModel;
        private final Segment segment;
        
        public Entry(final Segment segment, final Annotation annotation, final long position, final AnnotationPainter painter) {
            super();
            this.segment = segment;
            this.annotation = annotation;
            this.position = position;
            this.painter = painter;
            buttonModel = new DefaultButtonModel();
        }
        
        public boolean isPainterSet() {
            return this.painter != null;
        }
        
        public boolean contains(final Point p) {
            // An entry without a painter never matches, which holds for position-type entries
            // until a painter is set.
            return painter != null && painter.contains(p);
        }
        
        public ButtonModel getButtonModel() {
            return buttonModel;
        }
        
        public Annotation getAnnotation() {
            return annotation;
        }
        
        public long getPosition() {
            return position;
        }
        
        public AnnotationPainter getAnnotationPainter() {
            return painter;
        }
        
        void setAnnotationPainter(final AnnotationPainter painter) {
            this.painter = painter;
        }
        
        public Segment getSegment() {
            return segment;
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            
            Entry entry = (Entry)o;
            
            if (position != entry.position)
                return false;
            if (annotation != null ? !annotation.equals(entry.annotation) : entry.annotation != null)
                return false;
            // Each entry makes its own DefaultButtonModel, which keeps Object identity equality,
            // so two separate entries never compare equal.
            if (!buttonModel.equals(entry.buttonModel))
                return false;
            if (!painter.equals(entry.painter))
                return false;
            if (segment != null ? !segment.equals(entry.segment) : entry.segment != null)
                return false;
            
            return true;
        }
        
        @Override
        public int hashCode() {
            // The painter is left out of the hash, so replacing it with setAnnotationPainter does
            // not change the hash code.
            int result = annotation != null ? annotation.hashCode() : 0;
            result = 31 * result + (int)(position ^ (position >>> 32));
            result = 31 * result + buttonModel.hashCode();
            result = 31 * result + (segment != null ? segment.hashCode() : 0);
            return result;
        }
    }
    
    /**
     * Empty annotation used by the position-type entries: it has no id, no segment, position -1
     * and the Locator type; visitors get null and listeners are ignored.
     */
    class NullAnnotation extends AbstractModelElement<NullAnnotation, AnnotationValueMap> implements Annotation {
        
        NullAnnotation() {
            super(null, new AnnotationValueMap());
        }
        
        @Override
        public Object getId() {
            return null;
        }
        
        @Override
        public long getPosition() {
            return -1;
        }
        
        @Override
        public <T> T accept(final ModelElementVisitor<T> visitor) {
            return null;
        }
        
        @Override
        public AnnotationType getType() {
            return AnnotationType.Locator;
        }
        
        @Override
        public Segment getSegment() {
            return null;
        }
        
        public void addChangeListener(final ChangeListener l) {
        }
        
        public void removeChangeListener(final ChangeListener l) {
        }
    }
}
