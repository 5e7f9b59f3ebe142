/*
 * Base annotation model that keeps timeline annotations and clip annotations in step in both
 * directions. Edits in the timeline reach the listener installed by the constructor, which
 * converts each annotation to clip-relative AnnotationInfo and writes it to the clip through the
 * modify or remove executor. While an executor writes, handleEvents is false, so AnnotationHandler
 * ignores the clip events that write may cause. Clip events come back through AnnotationHandler,
 * which turns handleLocalEvents off around each timeline change so the listener does not echo it
 * to the clip. Positions map as clip frame = timeline position − segment start + clip offset, and
 * back again.
 */
package com.dratetro.application.model;

import com.dratetro.editor.model.AnnotationAccessor;
import com.dratetro.editor.model.AnnotationListener;
import com.dratetro.editor.model.AnnotationModel;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.SubClip;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissionException;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.UpdateType;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;
import com.dratetro.editor.ui.model.service.FrameNumberFormatterService;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.util.ColorInfo;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationTrack;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.ImageUtilities;

abstract class AbstractMediaAnnotationModel extends DefaultAnnotationModel implements MediaAnnotationModel
{

  /**
   * Each executor is reused for every call and keeps the current call's info in a field.
   */
  private final ModifyAnnotation modifyExecutor = new ModifyAnnotation();

  private final RemoveAnnotation removeExecutor = new RemoveAnnotation();

  /**
   * False while an executor writes to a clip; AnnotationHandler drops clip events then.
   */
  private boolean handleEvents = true;

  private static Logger LOG = Logger.getLogger( AbstractMediaAnnotationModel.class.getName() );


  /**
   * False while AnnotationHandler applies clip changes; the timeline listener ignores events then.
   */
  private boolean handleLocalEvents = true;


  protected AbstractMediaAnnotationModel()
  {
    super( new DefaultServiceModel() );

    // Listener for timeline edits, forwarding them to the clip owning the annotation's segment.
    addAnnotationListener( new AnnotationAdapter()
    {
      @Override
      public void annotationChanged( AnnotationEvent evt )
      {
        // Only content updates are pushed to the clip; other update types are ignored here.
        if( isHandleLocalEvents() && evt.getUpdateType() == UpdateType.Content )
        {
          AnnotationInfo info = toAnnotation( evt.getAnnotation() );
          AnnotationInfo oldInfo = MediaUtils.getAnnotationInfoFromMap( evt.getAnnotation().getValueMap() );

          // The converted info is compared with the one already stored in the value map, so an
          // update that changes nothing is not written to the clip.
          if( !info.equals( oldInfo ) )
            updateAnnotationEx( info, getClip( evt.getSegment() ) );
        }
      }

      @Override
      public void annotationRemoved( AnnotationEvent evt )
      {
        if( isHandleLocalEvents() )
        {
          AnnotationInfo info = toAnnotation( evt.getAnnotation() );
          removeAnnotationEx( info, getClip( evt.getSegment() ) );
        }
      }

      @Override
      public void annotationAdded( AnnotationEvent evt )
      {
        if( isHandleLocalEvents() )
        {
          AnnotationInfo info = toAnnotation( evt.getAnnotation() );
          // An added annotation takes the same update-or-add path as a changed one.
          updateAnnotationEx( info, getClip( evt.getSegment() ) );
        }
      }
    } );
  }

  /**
   * Converts a timeline position to a clip frame, e.g. segment starting at 100, clip offset 20,
   * position 130 gives 130 − 100 + 20 = 50.
   */
  private static long convertToClipPosition( TimelineModel model, Segment segment, long position, Clip clip )
  {
    if( model == null )
      throw new NullPointerException( "model" );
    if( segment == null )
      throw new NullPointerException( "segment" );
    if( clip == null )
      throw new NullPointerException( "clip" );

    // With assertions on, this checks that the position lies in the segment given.
    assert (segment == model.getSegment( model.findSegment( position ) ));
    long segmentOffset = model.getSegmentPosition( segment );

    return position - segmentOffset + clip.getOffset();
  }

  /**
   * Creates an annotation at a timeline position: fills in user name and preferred track, assigns
   * a random UMID, caches the head frame as a thumbnail, stores the clip-relative info in the
   * value map, then adds it to the model.
   */
  static Annotation createLocator( DefaultAnnotationModel model, long position, AnnotationValueMap valueMap,
      HeadFrame headFrame, Clip clip )
  {
    assert clip.annotations().permissions().canCreate() : "Internal Error: "
        + "CreateLocator service must be disabled when user hasn't the writes to create locators.";

    int segmentIndex = model.findSegment( position );
    // -1 means the position falls in no segment, so no clip can be found for it.
    if( segmentIndex == -1 )
      throw new IllegalArgumentException( "No segment found for position: " + position );

    String userName = clip.properties().getUserName();
    AnnotationTrack track = MediaFunctions.getPreferredTrack( clip );

    valueMap.setUserName( userName );
    valueMap.setTrack( track );

    UMID id = FrameAnnotation.randomUmid();
    URL url = headFrameToURL( id, headFrame );
    
    long clipModel = convertToClipPosition( model, model.getSegment( segmentIndex ), position, clip );
    AnnotationInfo info = MediaUtils.toAnnotationInfo( clipModel, id, valueMap, url );
    // The info is put into the value map before creation, so the map already carries the thumbnail
    // URL that toAnnotation later reads from it.
    MediaUtils.putAnnotationInfoToMap( valueMap, info, false );

    return model.createAnnotationAt( id, position, valueMap );

  }

  /**
   * Caches the head frame's icon as an image under the annotation's id and returns its URL; yields
   * null when there is no head frame or caching fails, logging the error rather than throwing.
   */
  private static URL headFrameToURL( UMID id, HeadFrame headFrame )
  {
    
    if(headFrame != null )
    {
      try
      {
        RenderedImage image = ImageUtilities.fromIcom( headFrame.getIcon() );
        return AnnotationUtilities.getDiskCache().put( id, image );
      }
      catch( IOException e )
      {
        LOG.log( Level.SEVERE, "", e );
      }
      catch( InterruptedException e )
      {
        LOG.log( Level.FINEST, "No image because interruption.", e );
      }
      catch( CommandFailedException e )
      {
        LOG.log( Level.FINEST, "No image.", e );
      }
    }
    return null;
  }

  protected boolean isHandleLocalEvents()
  {
    return handleLocalEvents;
  }

  protected void setHandleLocalEvents( boolean handleLocalEvents )
  {
    this.handleLocalEvents = handleLocalEvents;
  }

  public abstract Media getMedia();

  protected boolean isHandleEvents()
  {
    return handleEvents;
  }

  protected void setHandleEvents( boolean handleEvents )
  {
    this.handleEvents = handleEvents;
  }

  protected abstract Segment getSegment( Clip clip );

  public abstract void dispose();

  public abstract void start();

  /**
   * Builds clip-relative info for a timeline annotation, keeping the thumbnail URL stored in its
   * value map.
   */
  protected AnnotationInfo toAnnotation( Annotation an )
  {
    Clip clip = getClip( an.getSegment() );

    long position = getAnnotationPosition( an );
    getSegmentPosition( an.getSegment() );

    long clipModel = convertToClipPosition( this, an.getSegment(), position, clip );

    AnnotationInfo old = MediaUtils.getAnnotationInfoFromMap( an.getValueMap() );

    URL url = old.getThumbnailURL();
    // When the stored info has no thumbnail URL, the one from MediaUtils.clearURL on the value map
    // is used instead.
    if( url == null )
      url = MediaUtils.clearURL( an.getValueMap() );

    return MediaUtils.toAnnotationInfo( clipModel, an, url );
  }

  private void removeAnnotationEx( AnnotationInfo info, Clip clip )
  {
    removeExecutor.execute( clip, info );
  }

  private void updateAnnotationEx( final AnnotationInfo info, Clip clip )
  {
    modifyExecutor.execute( clip, info );
  }

  static AnnotationValueMap toMap( AnnotationInfo info, AnnotationPermission permissions )
  {
    AnnotationValueMap map = new AnnotationValueMap();
    updateMap( info, permissions, map );
    return map;
  }

  /**
   * The editable flag is decided per annotation by the clip's permissions; the info itself is also
   * stored in the map.
   */
  static void updateMap( AnnotationInfo info, AnnotationPermission permissions, AnnotationValueMap map )
  {
    AnnotationColor color = info.getAnnotation().getColor();

    map.setColor( ColorInfo.valueOf( color ) );
    map.setComment( info.getAnnotation().getComment() );
    map.setUserName( info.getAnnotation().getUserName() );
    map.setTrack( info.getAnnotation().getTrack() );
    map.setEditable( permissions.canModify( info ) );
    MediaUtils.putAnnotationInfoToMap( map, info, false );

  }

  /**
   * Two-step write: execute(clip, info) stores the info and hands this executor to the clip's
   * annotation accessor, which calls execute(Param) back with the clip's annotation model.
   */
  private abstract class AbstractExecutor implements AnnotationAccessor.Executor<Void>
  {

    private AnnotationInfo info;

    public final void execute( Clip clip, AnnotationInfo info )
    {
      // Clip events are ignored during the write, so AnnotationHandler does not apply this change
      // to the timeline a second time.
      AbstractMediaAnnotationModel.this.setHandleEvents( false );
      try
      {
        this.info = info;
        clip.annotations().write( this );
      }
      catch( AnnotationPermissionException e )
      {
        LOG.log( Level.SEVERE, "Intenral Error", e );
        ShowMessageDialogInvoker.handleException( e );
      }
      finally
      {
        // Restored in finally, also after runtime exceptions; the flag is set to true, not to its
        // earlier value.
        AbstractMediaAnnotationModel.this.setHandleEvents( true );
      }
    }

    public final Void execute( AnnotationAccessor.Param param )
    {
      executeInternal( param.getModel(), info );
      return null;
    }

    protected abstract void executeInternal( AnnotationModel model, AnnotationInfo info );

  }

  private class RemoveAnnotation extends AbstractExecutor
  {
    @Override
    protected void executeInternal( AnnotationModel model, AnnotationInfo info )
    {
      model.remove( MediaFunctions.toId( info ) );
    }
  }

  private class ModifyAnnotation extends AbstractExecutor
  {
    @Override
    protected void executeInternal( AnnotationModel model, AnnotationInfo info )
    {
      // updateOrAdd lets both new and changed annotations use this one executor.
      model.updateOrAdd( info );
    }
  }

  /**
   * Listener on a clip's annotations that applies each added, removed or updated annotation to the
   * matching timeline segment.
   */
  static class AnnotationHandler implements AnnotationListener
  {
    private Clip clip;

    private AbstractMediaAnnotationModel model;


    public AnnotationHandler( Clip clip, AbstractMediaAnnotationModel model )
    {
      this.clip = clip;
      this.model = model;
    }

    boolean isHandleEvents()
    {
      return model.isHandleEvents();
    }

    void setHandleEvents( boolean handleEvents )
    {
      model.setHandleEvents( handleEvents );
    }

    public void annotationAdded( com.dratetro.editor.model.AnnotationEvent event )
    {
      if( !isHandleEvents() )
        return;

      AnnotationPermission permissions = permissions( event );
      for( AnnotationInfo info : event.getAnnotationInfos() )
      {
        UMID id = info.getAnnotation().getUid();

        Segment segment = model.getSegment( clip );
        long segmentPosition = model.getSegmentPosition( segment );
        // Clip frame back to timeline position, e.g. segment at 100, frame number 50, clip offset
        // 20 gives 100 + 50 − 20 = 130.
        long frame = segmentPosition + info.getAnnotation().getFrameNumber() - clip.getOffset();

        // The earlier flag is saved and restored in finally, so nested calls keep the outer
        // setting.
        boolean local = model.isHandleLocalEvents();
        model.setHandleLocalEvents( false );
        try
        {
          model.createAnnotationAt( id, frame, toMap( info, permissions ) );
        }
        finally
        {
          model.setHandleLocalEvents( local );
        }
      }
    }

    public void annotationRemoved( com.dratetro.editor.model.AnnotationEvent event )
    {
      if( !isHandleEvents() )
        return;
      for( AnnotationInfo info : event.getAnnotationInfos() )
      {
        UMID id = info.getAnnotation().getUid();
        // Annotations with no timeline counterpart are skipped.
        Annotation an = model.findAnnotation( id );
        if( an != null )
        {
          boolean local = model.isHandleLocalEvents();
          model.setHandleLocalEvents( false );
          try
          {
            model.removeAnnotation( an );
          }
          finally
          {
            model.setHandleLocalEvents( local );
          }
        }
      }
    }

    public void annotationUpdated( com.dratetro.editor.model.AnnotationEvent event )
    {

      if( !isHandleEvents() )
        return;

      AnnotationPermission permissions = permissions( event );
      for( AnnotationInfo info : event.getAnnotationInfos() )
      {
        UMID id = info.getAnnotation().getUid();
        Annotation an = model.findAnnotation( id );
        if( an != null )
        {
          // The existing annotation's value map is rewritten in place; the annotation is not
          // recreated.
          updateMap( info, permissions, an.getValueMap() );
        }
      }
    }

    private AnnotationPermission permissions( com.dratetro.editor.model.AnnotationEvent event )
    {
      // Permissions come from the clip that raised the event.
      return event.getSource().annotations().permissions();
    }
  }

  /**
   * Formats frame numbers as timecode, with the visitor giving each media kind's timecode offset.
   */
  static class TimecodeService extends DefaultMediaVisitor<Long> implements FrameNumberFormatterService
  {
    private final AbstractMediaAnnotationModel model;

    public TimecodeService( AbstractMediaAnnotationModel model )
    {
      this.model = model;
    }

    @Override
    public Long visitMedia( Media media )
    {
      // Media that is neither a master clip nor a subclip has no timecode offset.
      return 0l;
    }

    @Override
    public Long visitMasterClip( MasterClip media )
    {
      return media.getTimeCodeOffset();
    }

    @Override
    public Long visitSubClip( SubClip media )
    {
      // A subclip adds its own offset to its parent's, e.g. 1000 + 250 = 1250.
      return media.getParent().getTimeCodeOffset() + media.getOffset();
    }

    public String formatFrameNumber( ModelElement<?> element, long frameNumber, boolean offset )
    {
      Segment seg;
      // A segment passed in is used directly; for any other element the segment is found from the
      // frame number.
      if( element instanceof Segment )
      {
        seg = (Segment) element;
      }
      else
      {
        seg = model.getSegment( model.findSegment( frameNumber ) );
      }
      Clip clip = model.getClip( seg );
      if( clip != null )
      {
        // The frame is narrowed to int, and the clip's timecode offset is added only when offset
        // is requested.
        int frame = (int) frameNumber;
        if( offset )
        {
          frame += clip.accept( this ).longValue();
        }
        return clip.getVideoInfo().toTimeCode( frame ).toString();
      }
      // Returned when the segment has no clip.
      return "Error";
    }


  }

}
