/*
 * Collects annotation value maps at positions inside a segment of fixed length, plus proxy offset,
 * proxy duration and an EWC flag, and turns them into a SegmentContent snapshot. Each append
 * checks the position against the length and rejects an id already used, so ids are unique per
 * builder. The builder's own segment map becomes the parent of every appended annotation map.
 * toContent copies the segment map and each annotation map and makes the copied segment map the
 * parent of each copied annotation. Later changes to the builder therefore do not reach content
 * already built. SegmentImpl's constructor consumes that content and sorts the entries, so append
 * order does not matter.
 */
package com.dratetro.editor.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.lorrerel.common.ToStringHelper;

/**
 * Create segment content...
 */
public class SegmentBuilder {
    
    /**
     * Entries stay in append order; nothing here sorts them.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final SegmentValueMap segmentValueMap;
    private final long length;
    /**
     * Starts at 0 and is never checked against the length.
     */
    private long proxyOffset;
    /**
     * Set to the length in the constructor, so a builder of length 100 reports proxy duration 100
     * until proxyDuration is called.
     */
    private long proxyDuration;
    private boolean ewc;
    /**
     * Ids appended so far; a HashSet, so equality follows the ids' own equals and hashCode, and a
     * null id can be used once like any other value.
     */
    private Set<Object> ids = new HashSet<>();

    public SegmentBuilder(SegmentValueMap segmentValueMap, long length) {
        if (segmentValueMap == null) throw new NullPointerException("segmentValueMap");
        
        // A length of 0 is allowed, but then every append fails because no position satisfies 0 <=
        // pos < 0.
        if (length < 0) throw new IllegalArgumentException("length < 0");
        this.segmentValueMap = segmentValueMap;
        this.length = length;
        proxyDuration = length;
    }
    
    public SegmentValueMap getSegmentValueMap() {
        return segmentValueMap;
    }
    
    public long getLength() {
        return length;
    }
    
    public long getProxyOffset() {
        return proxyOffset;
    }
    
    public long getProxyDuration() {
        return proxyDuration;
    }

    public boolean isEWC() {
        return ewc;
    }

    public SegmentBuilder setEWC(boolean ewc) {
        this.ewc = ewc;
        return this;
    }
    
    public SegmentBuilder proxyOffset(long proxyOffset) {
        this.proxyOffset = proxyOffset;
        return this;
    }
    
    public SegmentBuilder proxyDuration(long proxyDuration) {
        this.proxyDuration = proxyDuration;
        return this;
    }
    
    /**
     * Appends a new annotation at pos.
     * Throws IllegalArgument exception if a duplicated id is used.
     */
    public SegmentBuilder append(Object id, AnnotationValueMap annotation, long pos) {
        if (annotation == null) throw new NullPointerException("annotation");
        // Positions are half-open: with length 100, 0 and 99 pass and 100 is rejected.
        if (pos < 0 || pos >= length) throw new IllegalArgumentException("pos < 0 || pos > length - Pos: " + pos +" Length: "  + length);
        // The id is checked and recorded only after the annotation and position checks pass, so a
        // rejected call does not reserve its id.
        if (ids.contains(id)) throw new IllegalArgumentException("duplicated id: " + id);
        ids.add(id);
        // Reparents the caller's annotation map itself, not a copy.
        annotation.setParentMap(segmentValueMap);
        entries.add(new Entry(id, annotation, pos));
        return this;
    }
    
    public SegmentContent toContent() {
        // The EWC flag goes only onto the copy, so the builder's segment map keeps its own IS_EWC
        // value.
        SegmentValueMap segmentCopy = segmentValueMap.copy();
        segmentCopy.setEWC(isEWC());
        List<Entry> entriesCopy = new ArrayList<>();
        for (Entry entry : entries) {
            AnnotationValueMap annotationCopy = entry.getAnnotation().copy();
            annotationCopy.setParentMap(segmentCopy);
            entriesCopy.add(new Entry(entry.getId(), annotationCopy, entry.getPos()));
        }
        // Wrapped as unmodifiable so iterating the content cannot remove entries.
        return new SegmentContent(segmentCopy, length, proxyOffset, proxyDuration, Collections.unmodifiableList(entriesCopy));
    }
    
    /**
     * An annotation entry.
     * 
     */
    public static final class Entry {
    
        private final AnnotationValueMap annotation;
        private final long pos;
        private final Object id;
        
        Entry(Object id, AnnotationValueMap annotation, long pos) {
            this.annotation = annotation;
            this.pos = pos;
            this.id = id;
        }
        
        public AnnotationValueMap getAnnotation() {
            return annotation;
        }
        
        public long getPos() {
            return pos;
        }
        
        public Object getId() {
            return id;
        }
    }

    /**
     * Holds the snapshot that toContent produces; SegmentImpl reads its length, proxy values and
     * entries in iteration order.
     */
    public static final class SegmentContent implements Iterable<Entry> {

        private final SegmentValueMap segmentValueMap;
        private final Collection<Entry> entries;
        private final long length;
        private final long proxyOffset;
        private final long proxyDuration;

        SegmentContent(SegmentValueMap segmentValueMap, long length, long proxyOffset, long proxyDuration, Collection<Entry> entries) {
            this.segmentValueMap = segmentValueMap;
            this.length = length;
            this.proxyDuration = proxyDuration;
            this.proxyOffset = proxyOffset;
            this.entries = entries;
        }

        public long getLength() {
            return length;
        }

        public SegmentValueMap getSegmentValueMap() {
            return segmentValueMap;
        }

        @Override
        public Iterator<Entry> iterator() {
            return entries.iterator();
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).appendProperties(this).toString();
        }

        Collection<Entry> toCollection() {
            return Collections.unmodifiableCollection(entries);
        }

        public long getProxyOffset() {
            return proxyOffset;
        }

        public long getProxyDuration() {
            return proxyDuration;
        }
    }
}
