/*
 * Keeps an ordered list of segments laid end to end on one timeline, each holding annotations at
 * positions local to that segment, plus a map from annotation id to annotation. Insert, remove and
 * move operations keep four things in step: the list order, each segment's start (the sum of the
 * lengths before it), the previous/next links between neighbouring segments, and the running total
 * length. After updating them, these operations fire an event through the inherited event support.
 * Position queries use findSegment, a binary search over segment ranges, and add the segment start
 * to an annotation's local position to get its timeline position. Element changes reach the model
 * through an observer attached to every added segment, and head-frame results arrive through a
 * listener registered on the service model's head-frame service.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.CapabilityServiceModelListener;
import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.event.PositionType;
import com.dratetro.editor.ui.event.UpdateType;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.DefaultContentService;
import com.dratetro.editor.ui.model.service.DefaultCreateAnnotationService;
import com.dratetro.editor.ui.model.service.DefaultMoveSegmentService;
import com.dratetro.editor.ui.model.service.DefaultRemoveService;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;
import com.dratetro.editor.ui.model.service.DefaultTransferService;
import com.dratetro.editor.ui.model.service.HeadFrameService;
import com.dratetro.editor.ui.model.service.NullHeadFrameService;
import com.dratetro.editor.ui.model.service.ServiceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * A default implementation of the Annotation model.
 * 
 */
public class DefaultAnnotationModel extends AbstractTimelineModel {

    /** Maps all ModelElement updates into structure updates for the AnnotationModel. */
    private final ElementChangeListener elementObserver = new ElementChangeListener();

    /**
     * Listens to head frame changes.
     * Maps the head frame into structure updates for the AnnotationModel.
     */
    private final HeadFrameServiceListener headFrameServiceListener = new HeadFrameServiceListenerImpl();

    /**
     * The internal SegmentComparator for finding the segment that matches
     * a target position.
     */
    private final SegmentComparator searchComparator = new SegmentComparator();

    /** A list of all segments in the model. */
    private final List<SegmentImpl> segments = new ArrayList<SegmentImpl>();

    /** The total length of the model. */
    private int totalLength = 0;

    /** The contained ServiceModel. */
    private final ServiceModel serviceModel;

    /**
     * Used in {@link #findAnnotation(Object)} to find Annotations by id.
     */
    private Map<Object, Annotation> annotationLookUp = new HashMap<Object, Annotation>();

    /**
     * Creates an empty model using the default Service Model.
     * @see #createServiceModel()
     */
    public DefaultAnnotationModel() {
        // Passing null makes the other constructor build the default service model through
        // createServiceModel.
        this(null);
    }
    
    /**
     * Creates an empty model using the passed in Service Model.
     * 
     * @param serviceModel The service model, or null to create
     * a default one.
     * @see #createServiceModel()
     */
    public DefaultAnnotationModel(ServiceModel serviceModel) {
        // createServiceModel runs before this.serviceModel is assigned, and the services it builds
        // receive this model at that point.
        if (serviceModel == null) {
            serviceModel = createServiceModel();
        }
        this.serviceModel = serviceModel;

        // This listener follows later additions and removals of a HEAD_FRAME service, so
        // headFrameServiceListener is attached to whichever head-frame service is current.
        serviceModel.addServiceListener(new CapabilityServiceModelListener<HeadFrameService>(
            Capability.HEAD_FRAME
        ) {
            @Override
            protected void serviceAdded(
                ServiceModel serviceModel,
                Capability<HeadFrameService> cap,
                HeadFrameService service
            ) {
                // The shared listener instance is attached here, and the same instance is detached
                // in serviceRemoved, so removal finds it.
                service.addHeadFrameListener(headFrameServiceListener);
            }

            @Override
            protected void serviceRemoved(
                ServiceModel serviceModel,
                Capability<HeadFrameService> cap,
                HeadFrameService service
            ) {
                service.removeHeadFrameListener(headFrameServiceListener);
            }
        });

        // A HEAD_FRAME service that was already present before the listener above was registered
        // gets no serviceAdded call, so the listener is attached to it directly here.
        if (serviceModel.isServiceSupported(Capability.HEAD_FRAME)) {
            serviceModel.getService(Capability.HEAD_FRAME).addHeadFrameListener(headFrameServiceListener);
        }
    }

    /**
     * This method is called to create the ServiceModel when
     * none is given in the constructor.
     * @return the created ServiceModel
     */
    private ServiceModel createServiceModel() {
        DefaultServiceModel model = new DefaultServiceModel();
        model.addService(Capability.MOVE_SEGMENT, new DefaultMoveSegmentService(this));
        model.addService(Capability.CONTENT, new DefaultContentService(this));
        // One transfer service object is registered for both the import and the export capability.
        DefaultTransferService transferService = new DefaultTransferService(this);
        model.addService(Capability.TRANSFER_IMPORT, transferService);
        model.addService(Capability.TRANSFER_EXPORT, transferService);
        model.addService(Capability.HEAD_FRAME, new NullHeadFrameService());
        // One remove service instance is registered for both annotation removal and segment
        // removal.
        DefaultRemoveService removeService = new DefaultRemoveService(this);
        model.addService(Capability.REMOVE_ANNOTATION, removeService);
        // Unlike the other services, the create service also receives the model's event support.
        model.addService(Capability.CREATE_ANNOTATION, new DefaultCreateAnnotationService(this, getEventSupport()));
        model.addService(Capability.REMOVE_SEGMENT, removeService);
        return model;
    }

    /** {@inheritDoc} */
    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    /** {@inheritDoc} */
    public long getTotalLength() {
        // The int field is widened to long.
        return totalLength;
    }

    /** {@inheritDoc} */
    public int getSegmentCount() {
        return segments.size();
    }

    /** {@inheritDoc} */
    public Segment getSegment(int index) {
        return segments.get(index);
    }

    /** {@inheritDoc} */
    public boolean isSegmentEWC(int segIndex) {
        // Reads the flag from the segment's value map. An index outside the list makes the
        // ArrayList throw IndexOutOfBoundsException.
        return segments.get(segIndex).getValueMap().isEWC();
    }

    /** {@inheritDoc} */
    public long getSegmentLength(int segIndex) {
        return segments.get(segIndex).getLength();
    }

    public long getSegmentProxyOffset(int segmentIndex) {
      // The cast holds because the segment list only ever holds SegmentImpl instances.
      SegmentImpl seg = (SegmentImpl) getSegment(segmentIndex);
      return seg.getSegmentProxyOffset();
    }

    public long getSegmentProxyDuration(int segmentIndex) {
        SegmentImpl seg = (SegmentImpl) getSegment(segmentIndex);
        return seg.getSegmentProxyDuration();
    }

    /**
     * Nothing happens unless the offset or the duration differs from the stored values. When
     * updateLength is true, the segment length becomes durationFrames and the total moves by the
     * difference. For example, a segment of length 100 with duration 80 in a total of 500 gives a
     * diff of -20 and a new total of 480. When updateLength is false, the diff is 0, but the event
     * still fires with equal old and new totals.
     */
    public void setSegmentProxyLength(int segmentIndex, long offsetFrames, long durationFrames, boolean updateLength) {
      SegmentImpl seg = (SegmentImpl) getSegment(segmentIndex);
      if (seg.getSegmentProxyOffset() != offsetFrames
              || seg.getSegmentProxyDuration() != durationFrames) {
        seg.setSegmentProxyLength(offsetFrames, durationFrames);
        long oldLength = seg.getLength();
        if (updateLength) {
          seg.setLength(durationFrames);
        }
        // The difference is taken after the optional setLength, so it is zero when the length was
        // left unchanged.
        long diff = seg.getLength() - oldLength;

        long oldTotal = totalLength;
        totalLength = (int) (totalLength + diff);
        // Listeners receive the totals before and after the change under PositionType.ProxyLength.
        getEventSupport().firePositionHasChanged(PositionType.ProxyLength, oldTotal, totalLength, false);
      }
    }
    
    public int getAnnotationCount(Segment segment) {
        return ((SegmentImpl) segment).getAnnotationCount();
    }

    /**
     * Moves the selection forward to the next annotation in the same segment, or else to the first
     * annotation of the nearest following segment that has any. Returns null when nothing is
     * selected.
     */
    public Annotation nextAnnotation() {
        if (getAnnotation() == null) {
            return null;
        }
        SegmentImpl segment = (SegmentImpl) getAnnotation().getSegment();
        int index = segment.findAnnotation(getAnnotation());
        Annotation next;
        // The selected annotation is the last one in its segment, so the search continues in the
        // following segments.
        if (index >= segment.getAnnotationCount() - 1) {
            // search for the next first annotation
            next = getAnnotation();
            // Empty segments are skipped. When the end of the segment chain is reached, the
            // current annotation is selected again and returned unchanged.
            do {
                if (segment.getNext() == null) {
                    setAnnotation(next);
                    return next;
                }
                segment = segment.getNext();
            } while (segment.getAnnotationCount() <= 0);
            next = segment.getAnnotation(0);
        } else {
            next = segment.getAnnotation(index + 1);
        }
        setAnnotation(next);
        return next;
    }

    /**
     * Mirror of nextAnnotation: moves the selection to the preceding annotation in the segment, or
     * else to the last annotation of the nearest earlier segment that has any.
     */
    public Annotation previousAnnotation() {
        if (getAnnotation() == null) {
            return null;
        }
        SegmentImpl segment = (SegmentImpl) getAnnotation().getSegment();
        int index = segment.getAnnotation(getAnnotation());
        Annotation previous;
        // The selected annotation is first in its segment, so the search continues backwards
        // through earlier segments.
        if (index <= 0) {
            // search for the previous last annotation
            previous = getAnnotation();
            do {
                // Reaching the first segment with no earlier annotation leaves the selection on
                // the current annotation and returns it.
                if (segment.getPrevious() == null) {
                    setAnnotation(previous);
                    return previous;
                }
                segment = segment.getPrevious();
            } while (segment.getAnnotationCount() <= 0);
            previous = segment.getAnnotation(segment.getAnnotationCount() - 1);
        } else {
            previous = segment.getAnnotation(index - 1);
        }
        setAnnotation(previous);
        return previous;
    }

    /**
     * {@inheritDoc}
     */
    public List<Annotation> findAnnotations(long position, SearchPolicy policy) {
        // Out-of-range positions throw here before any search.
        checkPosition(position);

        // findSegment returns a negative value when no segment covers the position. For example,
        // an empty model accepts position 0 in checkPosition, finds no segment and returns the
        // empty list.
        int segmentIndex = findSegment(position);
        // return an empty list if there's no match.
        if (segmentIndex > -1) {
            SegmentImpl segment = segments.get(segmentIndex);
            // The segment stores annotations in local coordinates, so the segment start is
            // subtracted first. A result of -1 means this segment holds no match for the policy.
            int index = segment.findAnnotation(position - segment.getStart(), policy);
            // if no match was found, search in the previous or next segment depending on the policy
            searchOtherSegments:
            if (index == -1) {
                if (policy == SearchPolicy.Previous) {
                    do {
                        if (segment.getPrevious() == null) {
                            // return an empty list
                            break searchOtherSegments;
                        }
                        segment = segment.getPrevious();
                    } while (segment.getAnnotationCount() <= 0);
                    // The last annotation of the nearest non-empty earlier segment is the previous
                    // match.
                    index = segment.getAnnotationCount() - 1;
                } else if (policy == SearchPolicy.Next) {
                    do {
                        if (segment.getNext() == null) {
                            // return an empty list
                            break searchOtherSegments;
                        }
                        segment = segment.getNext();
                    } while (segment.getAnnotationCount() <= 0);
                    // The first annotation of the nearest non-empty later segment is the next
                    // match.
                    index = 0;
                }
            }
            if (index > -1) {
                List<Annotation> annotationList = new ArrayList<Annotation>();
                // Set the position to the position of the found match
                if (policy == SearchPolicy.Closest || 
                    policy == SearchPolicy.Next || 
                    policy == SearchPolicy.Previous) 
                {
                    // For these policies the match may lie away from the requested position, so
                    // position is replaced by the match's timeline position. For example, a Next
                    // match at local 55 in a segment starting at 100 gives 155. Annotations are
                    // then collected at that position.
                    Annotation annotation = segment.getAnnotation(index);
                    position = getAnnotationPosition(annotation);
                }
                // Collects consecutive annotations from index onward while their timeline position
                // equals position. It stops at the first mismatch or at the end of this segment
                // and does not cross into the next segment.
                for (; ; ) {
                    Annotation annotation = segment.getAnnotation(index);
                    long pos = getAnnotationPosition(annotation);
                    if (pos == position) {
                        annotationList.add(annotation);
                        index++;
                        if (index < getAnnotationCount(segment)) {
                            //keep going and search for more matches
                            continue;
                        }
                    }
                    return Collections.unmodifiableList(annotationList);
                }
            }
        }
        // Collections.emptyList returns a shared immutable list.
        return Collections.emptyList();
    }

    /** {@inheritDoc} */
    public Annotation findAnnotation(Object id) {
        // The map is filled in addSegmentAt and createAnnotationAt and emptied in the removal
        // methods. An unknown id gives null.
        return annotationLookUp.get(id);
    }

    /** {@inheritDoc} */
    public Annotation getAnnotationAt(Segment segment, int index) {
        if (segment == null) {
            throw new NullPointerException("segment");
        }
        if (index < 0) {
            throw new IllegalArgumentException("index: " + index);
        }
        return ((SegmentImpl) segment).getAnnotation(index);
    }

    /** {@inheritDoc} */
    public long getAnnotationPosition(Annotation annotation) {
        if (annotation == null) {
            throw new NullPointerException("annotation");
        }
        if (annotation.getSegment() == null) {
            throw new IllegalArgumentException("Illegal annotation. Segment is null");
        }
        // The annotation's own segment supplies both the segment start and the local offset.
        return getAnnotationPosition(annotation.getSegment(), annotation);
    }

    private long getAnnotationPosition(Segment segment, Annotation annotation) {
        if (segment == null) {
            throw new NullPointerException("segment");
        }
        if (annotation == null) {
            throw new NullPointerException("annotation");
        }
        // Timeline position is the segment start plus the local position. For example, start 200
        // and local 15 give 215.
        return getSegmentPosition(segment) + segment.getPosition(annotation);
    }

    /** {@inheritDoc} */
    public int getAnnotationIndex(Annotation annotation) {
        SegmentImpl segment = (SegmentImpl) annotation.getSegment();
        // The index is counted within the annotation's own segment, not across the whole model.
        return segment.findAnnotation(annotation);
    }

    /** {@inheritDoc} */
    public int getSegmentIndex(Segment segment) {
        // Finds the segment by searching for its midpoint. For example, start 100 and length 50
        // search for 125. A zero-length segment covers no position, so the search cannot match it.
        return findSegment(segment.getStart() + segment.getLength() / 2);
    }

    /** {@inheritDoc} */
    public long getSegmentPosition(Segment segment) {
        return segment.getStart();
    }

    /** {@inheritDoc} */
    public long getAnnotationPosition(Segment segment, int index) {
        if (segment == null) {
            throw new NullPointerException("segment");
        }
        if (index < 0) {
            throw new IllegalArgumentException("index: " + index);
        }
        return getSegmentPosition(segment) + segment.getPosition(index);
    }

    /** {@inheritDoc} */
    public Segment createSegmentAt(int index, SegmentBuilder.SegmentContent content) {
        // addSegmentAt places the new segment on the timeline, registers its annotation ids and
        // fires the added event.
        SegmentImpl segment = new SegmentImpl(this, content);
        addSegmentAt(index, segment);
        return segment;
    }
    
    /** {@inheritDoc} */
    public Segment createSegment(SegmentBuilder.SegmentContent content) {
        // Appending is inserting at index segments.size().
        return createSegmentAt(segments.size(), content);
    }

    /**
     * {@inheritDoc}
     * The implementation is optimized, using the internal structure of the model  
     */
    public List<SegmentBuilder.SegmentContent> createContentList(long position, long length) {
        if (position + length > getTotalLength()) {
            throw new IllegalArgumentException("position+length > getTotalLength()");
        }
        if (position < 0) {
            throw new IllegalArgumentException("position < 0 : " + position);
        }
        if (length <= 0) {
            throw new IllegalArgumentException("length <= 0 : " + length);
        }
        if (getSegmentCount() == 0) {
            return null;
        }
        // we have at least one segment and there must be a valid index.
        int firstSegment = findSegment(position);
        // The range end is inclusive here, so the last covered position is position + length - 1.
        int lastSegment = findSegment(position + length - 1);
        List<SegmentBuilder.SegmentContent> result = new ArrayList<SegmentBuilder.SegmentContent>();
        for (int i = firstSegment; i <= lastSegment; i++) {
            // clip the range of the segment to the requested range
            long segmentIn = getSegmentPosition(getSegment(i));
            long segmentLength = getSegmentLength(i);
            // Only the first segment is clipped at its start and only the last at its end.
            // Example: position 120, length 100 over segments 100..149 and 150..299 gives (120,
            // 30) and then (150, 70).
            if (segmentIn < position) {
                segmentLength -= position - segmentIn;
                segmentIn = position;
            }
            if (i == lastSegment) {
                // The last segment's length is the rest of the requested range. This also covers
                // the case where the first and last segments are the same: position 120 and length
                // 20 inside 100..149 give 20.
                segmentLength = position + length - segmentIn;
            }
            // copy of value map and annotations in range
            result.add(createContent(i, segmentIn, segmentLength));
        }
        return result;
    }

    /**
     * Builds content for one clipped segment range: a copy of the segment's value map plus copies
     * of the annotations from in onward whose offset from in is below the builder length.
     */
    private SegmentBuilder.SegmentContent createContent(int segmentIndex, long in, long duration) {
        SegmentImpl segment = (SegmentImpl) getSegment(segmentIndex);
        long segmentStartPos = getSegmentPosition(segment);
        long segmentLength = getSegmentLength(segmentIndex);

        if (in < segmentStartPos) {
            throw new IllegalArgumentException("in");
        }
        if (duration > segmentLength) {
            throw new IllegalArgumentException("duration > segmentLength");
        }
        SegmentBuilder builder = new SegmentBuilder(segment.getValueMap().copy(), duration);
        // If the First search finds nothing at the local position of in, Next is tried to get the
        // annotation that follows it.
        int firstIndex = segment.findAnnotation(in - segment.getStart(), SearchPolicy.First);
        if (firstIndex < 0) {
            firstIndex = segment.findAnnotation(in - segment.getStart(), SearchPolicy.Next);
        }
        if (firstIndex > -1) {
            Annotation annotation = getAnnotationAt(segment, firstIndex);
            // Only annotations that belong to this segment are copied.
            if (annotation.getSegment() == segment) {
                while (annotation != null) {
                    assert annotation.getSegment() == segment;
                    if (!appendAnnotationIfInRange(annotation, in, builder)) {
                        break;
                    } else {
                        // Walks the annotation links until an annotation falls outside the range
                        // or the links run out.
                        annotation = getNext(annotation);
                    }
                }
            }
        }
        return builder.toContent();
    }

    private boolean appendAnnotationIfInRange(Annotation annotation, long in, SegmentBuilder builder) {
        long pos = getAnnotationPosition(annotation);
        // Offsets are measured from in. With in = 120 and a length of 30, an annotation at 149
        // (offset 29) is appended, and one at 150 (offset 30) stops the walk.
        if (pos - in < builder.getLength()) {
            AnnotationValueMap map = annotation.getValueMap().copy();
            builder.append(annotation.getId(), map, (pos - in));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a segment and keeps the starts, links, total length and id map consistent with it.
     * Fires the segment-added event last, after all of that is done.
     */
    private void addSegmentAt(int index, SegmentImpl segment) {
        DebugUtilities.assertIsGuiThread();
        if (index < 0 || index > segments.size()) {
            throw new IllegalArgumentException("index < 0 || index > segments.size(): " + index);
        }
        // The total grows by the new segment's length, narrowed to the int field.
        totalLength = (int) (totalLength + segment.getLength());
        // update all segments after the inserted segment
        if (index < segments.size()) {
            // When inserting before an existing segment, the new one takes that segment's start,
            // and it and every later segment are shifted by the new length. For example, segments
            // at 0 (length 100) and 100 (length 50) plus a length-30 insert at index 1 give starts
            // 100 and 130.
            long start = segments.get(index).getStart();
            segment.setStart(start);
            // the following segments start after the new segment
            long pos = start + segment.getLength();
            for (SegmentImpl s : segments.subList(index, segments.size())) {
                s.setStart(pos);
                pos += s.getLength();
            }
        } else {
            // When appending, the new segment starts right after the last one. On an empty list
            // the segment keeps the start it already has.
            if (index > 0) {
                Segment s = segments.get(index - 1);
                segment.setStart(s.getStart() + s.getLength());
            }
        }
        // add the segment after we have updated the start pos of all the other segments.
        segments.add(index, segment);
        for (int i = 0; i < segment.getAnnotationCount(); i++) {
            Annotation an = segment.getAnnotation(i);
            // HashMap.put replaces any earlier entry with the same id.
            annotationLookUp.put(an.getId(), an);
        }
        
        // maintain a double linked list of all segments. the first and last are null.
        if (index < segments.size() - 1) {
            segments.get(index + 1).setPrevious(segment);
            segment.setNext(segments.get(index + 1));
        }
        // The new segment is also linked to its predecessor when one exists.
        if (index > 0) {
            segments.get(index - 1).setNext(segment);
            segment.setPrevious(segments.get(index - 1));
        }

        // The observer routes the segment's and its annotations' change notifications into this
        // model's events.
        segment.setModelElementObserver(elementObserver);
        getEventSupport().fireSegmentAdded(segment, index);
    }

    /** {@inheritDoc} */
    public Segment removeSegment(int index) {
        return removeSegmentImpl(index, true);
    }

    /**
     * Moves pass invalidate = false so the segment keeps its annotations and stays usable for
     * re-insertion.
     */
    private SegmentImpl removeSegmentImpl(int index, boolean invalidate) {
        if (index < 0 || index >= segments.size()) {
            throw new IllegalArgumentException("index < 0 || index >= segments.size(): " + index);
        }
        SegmentImpl segment = segments.remove(index);
        // The observer is detached first so the removed segment's later changes no longer reach
        // this model.
        segment.setModelElementObserver(null);

        SegmentImpl next = segment.getNext();
        SegmentImpl previous = segment.getPrevious();

        // The neighbours are linked to each other, closing the gap left by the removed segment.
        if (next != null) {
            next.setPrevious(previous);
        }
        if (previous != null) {
            previous.setNext(next);
        }

        totalLength = (int) (totalLength - segment.getLength());
        // keep the position inside the remaining length
        if (totalLength == 0) {
            setPosition(-1L);
        } else {
            if (getPosition() > totalLength) {
                if (totalLength - 1 >= -1) {
                    setPosition(totalLength - 1);
                } else {
                    setPosition(-1L);
                }
            }
        }
        // update all segments after the removed segment
        if (index < segments.size()) {
            // Following segments are shifted back, starting from the removed segment's old start.
            long pos = segment.getStart();
            for (SegmentImpl s : segments.subList(index, segments.size())) {
                s.setStart(pos);
                pos += s.getLength();
            }
        }

        if (invalidate) {
            segment.invalidate();
        }

        // The removed segment is unlinked so it no longer points into the model's chain.
        segment.setNext(null);
        segment.setPrevious(null);

        // Each annotation id is dropped from the lookup map. If the selected annotation is among
        // them, previousAnnotation is called to move the selection.
        for (int i = 0; i < segment.getAnnotationCount(); i++) {
            Annotation an = segment.getAnnotation(i);
            annotationLookUp.remove(an.getId());
            if (an.equals(getAnnotation())) {
                setAnnotation(previousAnnotation());
            }
        }

        // fire an event to update all views.
        getEventSupport().fireSegmentRemoved(segment, index);

        // When invalidated, the annotations are cleared after the removal event fires, so
        // listeners still see the segment's contents.
        if (invalidate) {
            segment.clear();
        }
        return segment;
    }

    /** {@inheritDoc} */
    public boolean removeAnnotation(Annotation annotation) {
        // An annotation with no segment is not in the model, so false is returned.
        SegmentImpl segment = (SegmentImpl) annotation.getSegment();
        if (segment == null) {
            return false;
        }
        int index = segment.findAnnotation(annotation);
        // With assertions enabled, a missing annotation fails here; otherwise false is returned.
        if (index == -1) {
            assert index > -1;
            return false;
        }
        // The event fires while the annotation is still in the segment at index, so listeners see
        // it in place.
        getEventSupport().fireAnnotationRemoved(segment, annotation, index);
        // The selection moves while the annotation still knows its neighbours and position.
        handleSelectedAnnotation(annotation);
        segment.removeAnnotation(index);
        annotationLookUp.remove(annotation.getId());
        return true;
    }

    /**
     * If the removed annotation is selected, the selection moves to a neighbour at the same
     * position, preferring the previous one; otherwise the selection is cleared.
     */
    private void handleSelectedAnnotation(Annotation annotation) {
        if (annotation == getAnnotation()) {
            Annotation next = ((AnnotationImpl) annotation).getNext();
            Annotation previous = ((AnnotationImpl) annotation).getPrevious();
            if (previous != null && previous.getPosition() == annotation.getPosition()) {
                setAnnotation(previous);
            } else if (next != null && next.getPosition() == annotation.getPosition()) {
                setAnnotation(next);
            } else {
                setAnnotation(null);
            }
        }
    }
    
    /**
     * Walks the segments, summing their lengths, to find the one covering position. It then
     * removes every annotation at that exact local position. Returns false when no segment covers
     * the position or no annotation sits there.
     */
    public boolean removeAnnotation(long position) {
        long currentPos = 0;
        for (SegmentImpl segment : segments) {
            long end = currentPos + segment.getLength();
            if (position >= currentPos && position < end) {
                // annotations are positioned in local segment coordinates
                long localPosition = position - segment.getStart();
                int index = segment.findAnnotation(localPosition, SearchPolicy.First);
                if (index > -1) {
                    do {
                        // Removing at index shifts later annotations down, so index stays fixed
                        // while the following matches are removed. The event fires after each
                        // removal.
                        Annotation annotation = segment.removeAnnotation(index);
                        annotationLookUp.remove(annotation.getId());
                        if (annotation.equals(getAnnotation())) {
                            setAnnotation(previousAnnotation());
                        }
                        getEventSupport().fireAnnotationRemoved(segment, annotation, index);
                    } while (index < segment.getAnnotationCount() && segment.getPosition(index) == localPosition);
                    return true;
                } else {
                    // Segments do not overlap, so a miss in the covering segment ends the search.
                    break;
                }
            }
            currentPos = end;
        }
        return false;
    }

    /** {@inheritDoc} */
    public Annotation createAnnotationAt(Object id, long position) {
        // A new, empty value map is used.
        return createAnnotationAt(id, position, new AnnotationValueMap());
    }

    /** {@inheritDoc} */
    public Annotation createAnnotationAt(Object id, long position, AnnotationValueMap valueMap) {
        checkPosition(position);
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (valueMap == null) {
            throw new NullPointerException("valueMap");
        }
        // Ids must be unique across the whole model, since the lookup map holds one annotation per
        // id.
        if (annotationLookUp.containsKey(id)) {
            throw new IllegalArgumentException("Duplicated id: " + id);
        }
        // On a model with no segments, position 0 passes checkPosition, but findSegment returns a
        // negative index and the get throws.
        SegmentImpl segment = segments.get(findSegment(position));
        // The segment stores the annotation at its local position and returns the index where it
        // was placed.
        int index = segment.createAnnotationAt(id, position - segment.getStart(), valueMap);
        Annotation annotation = segment.getAnnotation(index);
        getEventSupport().fireAnnotationAdded(segment, annotation, index);
        annotationLookUp.put(annotation.getId(), annotation);
        // The new annotation becomes the selection.
        setAnnotation(annotation);
        return annotation;
    }

    /** {@inheritDoc} */
    public int findSegment(long position) {
        // The comparator treats a segment as equal to a position inside its range. The search
        // relies on segments being ordered by start with no overlaps, which addSegmentAt and
        // removeSegmentImpl maintain. No covering segment gives a negative result.
        return Collections.binarySearch(segments, position, searchComparator);
    }

    /** {@inheritDoc} */
    public void moveSegmentTo(int index0, int index1) {
        if (index0 >= getSegmentCount() || index0 < 0) {
            throw new IllegalArgumentException("index0: " + index0);
        }
        // index1 may equal the segment count, meaning a move to the end.
        if (index1 > getSegmentCount() || index1 < 0) {
            throw new IllegalArgumentException("index1: " + index1);
        }
        // index1 is taken as the target before removal, and removing index0 shifts later indexes
        // down by one. For example, with 4 segments, moving 0 to 4 becomes an insert at 3, the end
        // of the shortened list.
        if (index0 < index1) {
            index1--;
        }
        // A move to the same place, such as 1 to 2, becomes 1 to 1 and does nothing.
        if (index0 == index1) {
            return;
        }
        SegmentImpl s1 = (SegmentImpl) getSegment(index0);
        SegmentImpl s2 = (SegmentImpl) getSegment(index1);
        long pos = getPosition();
        // The position is reset if it lies in the moved segment or in the segment now at the
        // target index.
        if (s1.containsPos(pos) || s2.containsPos(pos)) {
            setPosition(-1L);
        }
        // Removal without invalidation keeps the annotations. Re-adding registers the ids and
        // observer again and fires a removed event followed by an added event.
        SegmentImpl segment = removeSegmentImpl(index0, false);
        addSegmentAt(index1, segment);
    }

    /** {@inheritDoc} */
    public Annotation getNext(Annotation element) {
        // The casts hold because the model only creates SegmentImpl and AnnotationImpl elements,
        // whose links it maintains.
        return ((AnnotationImpl) element).getNext();
    }

    /** {@inheritDoc} */
    public Annotation getPrevious(Annotation element) {
        return ((AnnotationImpl) element).getPrevious();
    }

    /** {@inheritDoc} */
    public Segment getNext(Segment element) {
        return ((SegmentImpl) element).getNext();
    }

    /** {@inheritDoc} */
    public Segment getPrevious(Segment element) {
        return ((SegmentImpl) element).getPrevious();
    }

    private void clearPositions() {
        // -1 marks the position and marks as unset.
        setPosition(-1L);
        setMarkIn(-1L);
        setMarkOut(-1L);
    }

    /** {@inheritDoc} */
    public void clear() {
        clearPositions();
        // Removing from the end means no later segment has to have its start shifted.
        for (int i = getSegmentCount() - 1; i >= 0; i--) {
            removeSegment(i);
        }
    }

    private void segmentHasChanged(Segment segment) {
        // indexOf compares with equals in a linear search.
        int index = segments.indexOf(segment);
        assert index > -1;
        getEventSupport().fireSegmentChanged(segment, index);
    }

    void checkPosition(long position) {
        DebugUtilities.assertIsGuiThread();
        // Since && binds tighter than ||, this accepts 0 up to total - 1, and also accepts 0 when
        // the total is 0. For example, with a total of 100, position 100 is rejected.
        if (position < 0 || position >= getTotalLength() && position != 0) { //needed to allow 0 pos
            throw new IllegalArgumentException("position (" + position + ") out of range. " +
                    "Position must be >= 0 and < " + getTotalLength());
        }
    }

    private void annotationHasChanged(Annotation annotation, UpdateType type) {
        Segment segment = annotation.getSegment();
        // The index is counted within the annotation's segment.
        int index = getAnnotationIndex(annotation);
        assert index > -1;
        getEventSupport().fireAnnotationChanged(segment, annotation, index, type);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // nested classes
    // ///////////////////////////////////////////////////////////////////////////
    
    /**
     * The Element Change Listener listens to state changes in each
     * {@link ModelElement} and fires the matching events of this model. 
     */
    class ElementChangeListener implements ModelElementVisitor<Void>, ModelElementObserver {

        /** The updateType used when notifying. */
        private UpdateType type;

        /** {@inheritDoc} */
        public void notifyUpdate(ModelElement<?> element, UpdateType type) {
            // The update type reaches visitAnnotation through this field, since the visitor
            // methods take no type argument. The field is cleared after the visit.
            this.type = type;
            element.accept(this);
            this.type = null;
        }
        
        /** {@inheritDoc} */
        public Void visitAnnotation(Annotation annotation) {
            annotationHasChanged(annotation, type);
            return null;
        }

        /** {@inheritDoc} */
        public Void visitSegment(Segment segment) {
            segmentHasChanged(segment);
            return null;
        }
        
        /** {@inheritDoc} */
        public void stateChanged(ChangeEvent e) {
            ((AbstractModelElement) e.getSource()).accept(this);
        }
    }

    /**
     * Internal comparator for finding the segment that corresponds
     * to a target position.
     * A segment and a position compare as equal if the position lies
     * inside the segment.
     */
    class SegmentComparator implements Comparator {

        /** {@inheritDoc} */
        public int compare(Object o1, Object o2) {
            // Collections.binarySearch passes a list element and the key; this handles either
            // order and negates the result when they are reversed.
            if (o1 instanceof Segment) {
                return compareToPosition((Segment) o1, (Long) o2);
            } else {
                return -compareToPosition((Segment) o2, (Long) o1);
            }
        }

        /**
         * Returns 0 inside the segment, 1 before its start and -1 after its end. For example, with
         * start 100 and length 50, the end is 149: 149 gives 0, 150 gives -1 and 99 gives 1. With
         * length 0 the end is start - 1, so nothing matches.
         */
        private int compareToPosition(Segment segment, long pos) {
            long start = segment.getStart();
            long end = start + segment.getLength() - 1;
            if (pos >= start && pos <= end) {
                return 0;
            } else if (pos < start) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * A string representation of this object.
     * @return a string representation of this object. Debug information only.
     */
    @Override
    public String toString() {
        // Only the segment array is included.
        return new ToStringHelper(this).append("segments", segments.toArray()).toString();
    }

    /**
     * When a head frame is resolved for an element of this model, notify
     * the element's observers so the UI gets refreshed.
     */
    class HeadFrameServiceListenerImpl implements HeadFrameServiceListener {
        /** {@inheritDoc} */
        public void headFrameResolved(HeadFrameServiceEvent event) {
            // Events for elements of other models are ignored. The element is then told to notify
            // with UpdateType.Other, which reaches elementObserver when the element is attached to
            // this model.
            if (event.getElement().getModel() == DefaultAnnotationModel.this) {
                ((AbstractModelElement) event.getElement()).notifyUpdate(UpdateType.Other);
            }
        }
    }
    
}
