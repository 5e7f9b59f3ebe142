package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.AnnotationListener;
import com.dratetro.editor.ui.event.EditingListener;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ModelService;
import com.dratetro.editor.ui.model.service.ServiceModel;

import java.util.Collection;

/**
 * Model of a composition built from ordered segments, each holding an ordered list of annotations
 * addressed by timeline position or by index.
 */
public interface AnnotationModel
{
    public ServiceModel getServiceModel();
    /**
     * Callers should check support for a capability before asking getService for it.
     */
    public <T extends ModelService> boolean isServiceSupported( Capability<T> capability );
    public <T extends ModelService> T getService( Capability<T> capability );
    
    /**
     * Editing listeners and annotation listeners are registered separately, so a listener only
     * hears the kind of change it was added for.
     */
    public void addEditingListener( EditingListener l );
    public void removeEditingListener( EditingListener l );
    
    public void addAnnotationListener( AnnotationListener l );
    public void removeAnnotationListener( AnnotationListener l );
    
    /**
     * Convenience method for checking with the model if segment is EWC
     * @param index the index of the segment you want to check is EWC or not
     * @return true if segment is EWC (irrespective of it being in edit or not)
     */
    public boolean isSegmentEWC( int index );
    
    /**
     * Segment lengths and positions share one timeline unit, so summing getSegmentLength over all
     * segments should agree with getTotalLength.
     */
    public long getSegmentLength( int segment );
    public int getSegmentCount();
    public long getTotalLength();
    
    public Segment getSegment( int index );
    
    /**
     * searches for annotations relative to the given position.
     * @param position the timeline position to search from
     * @param policy the policy determining which annotations match
     * @return the collection of modeled annotations found
     */
    public Collection<Annotation> findAnnotations( long position, SearchPolicy policy );
    
    /**
     * Looks up an annotation by an opaque handle rather than by position or index.
     */
    public Annotation findAnnotation( Object handle );
    
    /**
     * Maps a composition timeline position back to the index of the segment that contains it.
     */
    public int findSegment( long position );
    
    public int getSegmentIndex( Segment segment );
    public int getAnnotationIndex( Annotation annotation );
    /**
     * Query the model for a composition timeline based on the given segment and segment relative position
     * @param segment
     * @param relativePos
     * @return timeline position which takes into account the base offset of the segment
     */
    public long getAnnotationPosition( Segment segment, int relativePos );
    
    /**
     * Resolves an annotation to its composition timeline position, combining its segment's base
     * offset with its position inside that segment.
     */
    public long getAnnotationPosition( Annotation annotation );
    
    /**
     * Begins editing of the given annotation; isSegmentEWC is documented as reporting
     * independently of this edit state.
     */
    public void editAnnotation( Annotation annotation );
    
    /**
     * Query the total composition timeline length from the start of the composition to the start 
     * of the provided segment
     * @param segment
     * @return timeline position
     */
    public long getSegmentPosition( Segment segment );
    
    /**
     * @param segment - the segment to query
     * @param index - the index of the annotation within the given segment
     */
    public Annotation getAnnotationAt( Segment segment, int index );
    
    
    
    /**
     * determines how many annotations are contained in a segment
     * @param segment
     */
    public int getAnnotationCount( Segment segment );
    
    /**
     * Neighbour lookups step through segments or annotations in timeline order relative to the one
     * given.
     */
    public Segment getPrevious( Segment segment );
    public Segment getNext( Segment segment );
    public Annotation getPrevious( Annotation annotation );
    public Annotation getNext( Annotation annotation );
    /**
     * These step from the model's current annotation rather than from an argument, so the result
     * depends on earlier navigation.
     */
    public Annotation nextAnnotation();
    public Annotation previousAnnotation();
    
    /**
     * Returns the offset into the segment, from the start at which the proxy content runs.
     * I.e., the offset into the proxy before which there is no media.
     * @param segment the index of the segment to query
     * @return the offset of the proxy in relation to the start of the segment.
     * @see com.dratetro.editor.ui.model.AnnotationModel#setSegmentProxyLength(int, long, long, boolean)
     */
    public long getSegmentProxyOffset( int segment );
    
    /**
     * Returns the duration for which the proxy content runs from the proxy offset.
     * @param segment the index of the segment to query.
     * @return the duration over which proxy content is available from the offset.
     * @see com.dratetro.editor.ui.model.AnnotationModel#setSegmentProxyLength(int, long, long, boolean)
     */
    public long getSegmentProxyDuration( int segment );
    
   /**
    * Sets the offset into the segment from the start that the proxy content runs from and the duration
    * that the proxy content runs for. The duration added to the offset indicates the end of the proxy
    * content. The duration may be 0 indicating that there is no proxy content.<br>
    * If either <code>offset</code> or <code>duration</code> are -ve then the segment does not have any
    * proxy content. Both must therefore be -ve to indicate no proxy available, otherwise they must both
    * be +ve. <br>
    * If the value of the proxy offset is set, but the proxy duration is 0 then the full segment length
    * (minus the proxy offset into the segment) will be used as the duration. This alleviates the need
    * for you always to know the exact duration of the content being set as proxy, you can just indicate
    * where it starts (offset) from the start of the segment if different from the segment offset, and
    * where depending on the offset from the start the segment, it ends (indicated by the duration).
    * If <code>exclude</code> is set to true then all annotations which are within the specified offset and 
    * duration range extents will be deleted by this operation. By default <code>exclude</code> should be
    * set to false which effectively makes the proxy offset and duration operate only to identify the range
    * within the segment over which a valid proxy is available.
    * @param segment the index of the segment whose proxy length you want to set
    * @param offset the offset from the start of the segment at which the proxy content begins
    * @param duration the duration for which the proxy content runs from the offset. Must be +ve for a valid proxy. If
    * offset is +ve and duration is 0 then use the segment length minus offset.
    * @param exclude if true then all annotations within the specified proxy range will be deleted. By default
    * this should be false.
    */   
    public void setSegmentProxyLength( int segment, long offset, long duration, boolean exclude );
    
}
