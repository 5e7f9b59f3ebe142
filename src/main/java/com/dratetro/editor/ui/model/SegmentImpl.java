/*
 * Holds a segment's annotations in a list sorted by position, then user name, then id string, and
 * links each annotation to its neighbours through previous and next. The list and those links are
 * kept in step on insert and removal. The constructor builds the segment from a
 * SegmentBuilder.SegmentContent by inserting every entry. Annotation positions are checked against
 * 0 to length, while start, set from outside, places the segment for containsPos. Lookup by
 * position runs a linear search for the first exact hit and then applies a SearchPolicy. Removed
 * or cleared annotations are invalidated, detached from this observer and set to position -1.
 */
package com.dratetro.editor.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.common.ToStringHelper;

/**
 * Concrete class of a segment. This class is mutable.
 */
class SegmentImpl extends AbstractModelElement<SegmentImpl, SegmentValueMap> implements Segment {

    /**
     * Must stay ordered by sorter: findInsertIndex binary-searches it and findFirst, findLast and
     * findClosest walk neighbours assuming positions only grow with the index.
     */
    private final List<AnnotationImpl> annotations = new ArrayList<>();
    
    private long start = 0;
    private long length;
    private long segmentProxyDuration;
    private long segmentProxyOffset;
    
    /**
     * Composite order: position first, ties broken by user name, then by the id's string form; for
     * two annotations at position 20, the one with the smaller user name comes first.
     */
    private final Comparator<AnnotationImpl> sorter = Comparators.makeNullSafe( Comparators.composite( new PosComparator(), new UserNameComparator(),  new IdComparator()) );

    /**
     * Entries go through createAnnotationAt, so any entry whose position is not below the content
     * length throws here.
     */
    SegmentImpl(AnnotationModel model, SegmentBuilder.SegmentContent content) {
        super(model, content.getSegmentValueMap());
        this.length = content.getLength();
        segmentProxyOffset = content.getProxyOffset();
        segmentProxyDuration = content.getProxyDuration();
        for (SegmentBuilder.Entry entry : content) {
            createAnnotationAt(entry.getId(), entry.getPos(), entry.getAnnotation());        
         }
    }
    
    public void clear() {
        // Copies the list before emptying it so the loop can detach every former annotation after
        // the segment itself is empty.
        List<AnnotationImpl> removed = new ArrayList<>(annotations);
        annotations.clear();
        for (AnnotationImpl annotation : removed) {
            annotation.invalidate();
            annotation.setModelElementObserver(null);
            annotation.setPosition(-1);
        }
    }

    
    @Override
    public <T> T accept(ModelElementVisitor<T> visitor) {
        if (visitor == null) throw new NullPointerException("visitor");
        return visitor.visitSegment(this);
    }

    /**
     * Sets the start position for this segment.
     */
    void setStart(long start) {
        this.start = start;
    }

    /**
     * Gets the start position for this segment.
     */
    public long getStart() {
        return start;
    }
    
    /**
     * Checks if pos is inside this segment.
     */
    boolean containsPos(long pos) {
        // Half-open range: with start 50 and length 10, 59 is inside and 60 is not.
        return pos >= this.start && pos < this.start+length;
    }

    public long getPosition(int index) {
        return annotations.get(index).getPosition();
    }

    public long getPosition(Annotation annotation) {
        if (annotation == null) throw new NullPointerException("annotation");
        // Rejects annotations whose getSegment is another segment; only then is the cast to
        // AnnotationImpl made.
        if (annotation.getSegment() != this) throw new IllegalArgumentException("annotation is not part of segment");
        return ((AnnotationImpl)annotation).getPosition();
    }

    Annotation getAnnotation(int index) {
        return annotations.get(index);
    }

    int getAnnotationCount() {
        return annotations.size();
    }
    
    public long getLength() {
        return length;
    }

    int findAnnotation(Annotation annotation) {
        if (annotation == null) throw new NullPointerException("annotation");
        
        // Invalid annotations and positions of -1 or less give -1 without searching.
        if (annotation.isValid() ) {
            long pos = this.getPosition(annotation);
            if (pos > -1) {
                // Starts from the first annotation at the same position and scans forward from
                // there, comparing by identity.
                int index = findAnnotation(pos, SearchPolicy.First);
                return searchForward(annotation, index);
            }
        }
        return -1;
    }
    
    int getAnnotation(Annotation annotation) {
        if (annotation == null) throw new NullPointerException("annotation");
        
        // Unlike findAnnotation, this is a plain linear indexOf over the whole list and gives -1
        // when absent.
        return annotations.indexOf(annotation);
    }

    int findAnnotation(long position, SearchPolicy policy) {
        checkRange(position);
        if (policy == null) throw new NullPointerException("policy");
        int index = -1;
        // Linear scan for the first annotation at exactly this position; index stays -1 when there
        // is none. With positions [10,20,20,30] and position 20 the hit is index 1, from which
        // Last gives 2, Next 2, Previous 0; with position 24 the hit is -1 and Closest gives 2.
        for (AnnotationImpl annotation : annotations) {
            if (annotation.getPosition() == position) {
                index = annotations.indexOf(annotation);
                break;
            }
        }

        switch (policy) {
        case Next:
            return findNext(index, position);
        case Previous:
            return findPrevious(index, position);
        case Closest:
            return findClosest(index, position);
        case First:
            return findFirst(index, position);
        case Last:
            return findLast(index, position);
        case Exact:
            return findExact(index, position);
        default:
            // Reached only by a SearchPolicy constant not listed above.
            throw new AssertionError("Policy not implemented.");
        }
    }

    Annotation removeAnnotation(int index) {
        // Throws from the list if index is out of range, before any links change.
        AnnotationImpl annotation = annotations.remove(index);
        AnnotationImpl next = annotation.getNext();
        AnnotationImpl previous = annotation.getPrevious();
        
        // Splices the neighbours together so the chain skips the removed annotation.
        if (next != null) {
            next.setPrevious(previous);
        }
        if (previous != null) {
            previous.setNext(next);
        }
        annotation.invalidate();
        annotation.setModelElementObserver(null);
        annotation.setPosition(-1);
        return annotation;
    }

    /**
     * Creates and inserts an Annotation into the segment at 'position'.
     * 
     * @param position
     *            of the annotation
     * @param valueMap
     *            containing the value of the annotation.
     * @return index of the created annotation
     */
    int createAnnotationAt(Object id, long position, AnnotationValueMap valueMap) {
        // checkRange below repeats this bound and adds the check for negative positions.
        if (position >= getLength()) throw new IllegalArgumentException("position >= getLength() : Pos:" + position + " Length:" + getLength() );
        if (valueMap == null) throw new NullPointerException("valueMap");
        
        checkRange(position);
        AnnotationImpl annotation = new AnnotationImpl(id, this, getModel(), valueMap);
        // The position must be set before findInsertIndex, because sorter compares positions
        // first.
        annotation.setPosition(position);
        annotation.setModelElementObserver(this);
        
        int index = findInsertIndex(annotation);
        annotations.add(index, annotation);
        // link annotations
        if (index < annotations.size()-1) {
            annotations.get(index+1).setPrevious(annotation);
            annotation.setNext(annotations.get(index+1));
        }
        // Done after the successor link, so the chain reads predecessor, new annotation,
        // successor.
        if (index > 0) {
            annotations.get(index-1).setNext(annotation);
            annotation.setPrevious(annotations.get(index-1));
        }
        return index;
    }
    
    private int findInsertIndex(AnnotationImpl annotation) {
        // binarySearch returns -(insertion point) - 1 when nothing compares equal: with positions
        // [10,30] and a new annotation at 20 it returns -2, giving index 1. On an equal match the
        // new annotation goes before the match.
        int index = Collections.binarySearch(annotations, annotation, sorter);
        if (index < 0) {
            index =  -index - 1; 
        }
        if (index > annotations.size()) {
            index = annotations.size();
        }
        return index;
    }

    private int searchForward(Annotation annotation, int index) {
        if (annotation == null) throw new NullPointerException("annotation");

        // Throws for an index outside the list, including -1.
        if (index < 0 || index >= annotations.size()) {
            throw new IllegalArgumentException("index < 0 || index >= annotations.size() : " + index);
        }
        if (annotation == annotations.get(index)) {
            return index;
        }
        else {
            long position = getPosition(annotation);
            for (int i = index; i < annotations.size(); i++) {
                Annotation other = annotations.get(i);
                if (getPosition(index) != position) {
                    break;
                }
                if (annotation == other) {
                    return i;
                }
            }
        }
        // not found
        return -1;
    }

    /**
     * With positions [10,30] and position 24: index stops at 1, dist1 = 6, dist2 = 14, so index 1
     * is returned. On equal distances the earlier index wins, because dist1 < dist2 is strict. -1
     * only when the segment is empty.
     */
    private int findClosest(int index, long position) {
        // A direct hit is returned as is. Otherwise index becomes the first annotation after the
        // position, and it is compared with the annotation just before the position.
        if (index >= 0) {
            return index;
        }
        index = 0;
        while (index < getAnnotationCount() && getPosition(index) < position) {
            index++;
        }
        long dist1 = Long.MAX_VALUE;
        long dist2 = Long.MAX_VALUE;
        if (index < getAnnotationCount()) {
            long pos = getPosition(index);
            dist1 = (pos - position);
        }
        if (index - 1 > -1 && index - 1 < getAnnotationCount()) {
            long pos = getPosition(index - 1);
            dist2 = (position - pos);
        }
        if (dist1 == Long.MAX_VALUE && dist2 == Long.MAX_VALUE) {
            return -1;
        }
        return dist1 < dist2 ? index : index-1;
    }

    private int findPrevious(int index, long position) {
        // A hit is the first annotation at that position, so the one before it lies strictly
        // before the position.
        if (index >= 0) {
            index--;
        }
        else {
            // Without a hit, takes the nearest annotation strictly before the position; the strict
            // < keeps the first of several at the same distance.
            Long minDist = Long.MAX_VALUE;
            for (AnnotationImpl annotation : annotations) {
                long annPos = annotation.getPosition();
                if (annPos < position && position - annPos < minDist) {
                    index = annotations.indexOf(annotation);
                    minDist = position - annotation.getPosition();
                }
            }
        }
        if (index >= 0 && index < getAnnotationCount()) {
            return index;
        }
        return -1;
    }

    private int findNext(int index, long position) {
        // From a hit this gives the next index, which may be another annotation at the same
        // position. From the last annotation it equals the count and yields -1.
        if (index >= 0) {
            index++;
        }
        else {
            // Without a hit, takes the nearest annotation strictly after the position. If none
            // exists, index stays -1, which passes the count check and is returned as -1.
            Long minDist = Long.MAX_VALUE;
            for (AnnotationImpl annotation : annotations) {
                long annPos = annotation.getPosition();
                if (annPos > position && annPos - position < minDist) {
                    index = annotations.indexOf(annotation);
                    minDist = annotation.getPosition() - position;
                }
            }
        }
        if (index < getAnnotationCount()) {
            return index;
        }
        return -1;
    }

    /**
     * Returns the linear-scan hit unchanged, or -1.
     */
    private int findExact(int index, long position) {
        return index;
    }

    private int findFirst(int index, long position) {
        if (index < 0) {
            return -1; // not found
        }
        // Walks back while positions match and returns the lowest index at this position.
        for (int i = index; i >= 0; i--) {
            if (getPosition(i) != position) {
                return i + 1;
            }
            index = i;
        }
        return index;
    }

    private int findLast(int index, long position) {
        if (index < 0) {
            return -1; // not found
        }
        // Walks forward while positions match: with positions [10,20,20,30] and index 1 it returns
        // 2; a run reaching the end returns the last index.
        for (int i = index; i < annotations.size(); i++) {
            if (getPosition(i) != position) {
                return i - 1;
            }
            index = i;
        }
        return index;
    }

    /**
     * Valid positions are 0 to length - 1: with length 100, 99 passes and 100 throws.
     */
    private void checkRange(long position) {
        if (position < 0) {
            throw new IllegalArgumentException("no negative position allowed: " + position);
        }
        if (position >= getLength()) {
            throw new IllegalArgumentException("position > getLength(): " + position + " >= " + getLength());
        }
    }

    public long getSegmentProxyDuration() {
        return segmentProxyDuration;
    }

    public long getSegmentProxyOffset() {
        return segmentProxyOffset;
    }
    
    /**
     * Sets both proxy values together; neither is checked.
     */
    public void setSegmentProxyLength(long offset, long duration) {
        this.segmentProxyOffset = offset;
        this.segmentProxyDuration = duration;
    }

    /**
     * Neither moves nor checks existing annotations; later range checks use the new length.
     */
    public void setLength(long length) {
        this.length = length;
    }
    
    static class UserNameComparator implements Comparator<AnnotationImpl> {
        @Override
        public int compare(AnnotationImpl o1, AnnotationImpl o2) {
            // Annotations without a user name sort before those with one.
            if (o1.getValueMap().getUserName() == null) return -1;
            if (o2.getValueMap().getUserName() == null) return 1;
            return o1.getValueMap().getUserName().compareTo(o2.getValueMap().getUserName());
        }
    }

    static class PosComparator implements Comparator<AnnotationImpl> {
        @Override
        public int compare(AnnotationImpl o1, AnnotationImpl o2) {
            return Long.valueOf(o1.getPosition()).compareTo(Long.valueOf(o2.getPosition()));
        }
    }
    
    static class IdComparator implements Comparator<AnnotationImpl> {
        @Override
        public int compare(AnnotationImpl o1, AnnotationImpl o2) {
            // Ids are compared by their string forms, so ids with equal strings tie here.
            return o1.getId().toString().compareTo(o2.getId().toString());
        }
    }
    
    static class PositionComparator implements Comparator {
        
        @Override
        public int compare(Object o1, Object o2) {
            return toValue(o1).compareTo(toValue(o2));
        }
        
        /**
         * Accepts either an annotation or a Long; any other object compares as position 0.
         */
        private Long toValue(Object obj) {
            if (obj instanceof AnnotationImpl) {
                return ((AnnotationImpl) obj).getPosition();
            }
            if (obj instanceof Long) {
                return (Long)obj;
            }
            return 0L;
        }
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this).append("length", length).append("start", start).append("annotations", annotations.toArray()).toString();
    }
}
