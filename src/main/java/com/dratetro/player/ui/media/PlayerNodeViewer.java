/*
 * Media viewer node for a local file. createPlayer builds an annotation model whose services omit
 * annotation creation, content and transfer export, then makes the default player for the file.
 * Once that player is realized, it adds one segment spanning the player's whole duration.
 * createControls must run after createPlayer, because its component reads the player from the
 * field that createPlayer sets.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.EditorApplication;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;
import com.dratetro.editor.ui.model.SegmentBuilder;
import com.dratetro.editor.ui.model.SegmentValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;

import java.awt.Component;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.logging.Logger;

import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.MediaException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.control.FramePositioningControl;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.GUI.media.controller.ControllerComponent;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.viewer.MediaPlayerNodeViewer;
import net.lorrerel.common.proxy.AlreadyDisposedException;

/**
 * Node viewer that plays a local media file without annotation, content and
 * export capabilities.
 */
public class PlayerNodeViewer extends MediaPlayerNodeViewer {

  private static final Logger LOG = Logger.getLogger(PlayerNodeViewer.class
      .getName());

  private ExtendedPlayer sourcePlayer;
  private DefaultAnnotationModel annotationModel;

  @Override
  public ControllerComponent createControls(MediaPlayer mediaPlayer) {
    LOG.fine("Create Controls");

    return new ControllerComponent(mediaPlayer) {

      @Override
      public Component getComponent() {
        // This runs each time the component is requested, and registers the player's control with
        // the application again each time.
        EditorApplication.getInstance().setPlayerControl(sourcePlayer.getControl(PlayerControl.class));
        return sourcePlayer.getControlPanelComponent();
      }
    };
  }

  @Override
  public Player createPlayer(URI mediaUri) throws IOException,
      MediaException {

    LOG.fine("Create Player from URI " + mediaUri.toString());

    // create the annotation model: remove support for annotation specific actions
    DefaultServiceModel serviceModel = new DefaultServiceModel();
    serviceModel.removeService(Capability.CREATE_ANNOTATION);
    serviceModel.removeService(Capability.CONTENT);
    serviceModel.removeService(Capability.TRANSFER_EXPORT);
    
    annotationModel = new DefaultAnnotationModel(serviceModel);

    final VideoSource source = VideoSource.creatLocalMediaInstance(mediaUri);
    sourcePlayer = PlayerUtils.createDefaultPlayer(Collections.singletonList(source), annotationModel,
        source.getVideoInfo());
    
    final ControllerAdapter realizeListener = new ControllerAdapter() {
      // This flag stops the work from running twice, since realizeComplete may be called both
      // directly below and by the player's event.
      private boolean handled;

      @Override
      public synchronized void realizeComplete(RealizeCompleteEvent realizeCompleteEvent) {
        if (handled) {
          return;
        }
        handled = true;
        // The segment is built later, on the Swing event thread.
        SwingTask.invokeLater(new Runnable() {
          
          public void run() {
            // An AlreadyDisposedException from the player or the model ends the task quietly, and
            // no segment is created.
            try {
              FramePositioningControl framePositioningControl = sourcePlayer
                .getControl(FramePositioningControl.class);
              // The player's duration is mapped to a frame count, which sets the segment length.
              int frameDuration = framePositioningControl.mapTimeToFrame(sourcePlayer.getDuration());
              
              SegmentBuilder segmentBuilder = new SegmentBuilder(new SegmentValueMap(), frameDuration);
              annotationModel.createSegment(segmentBuilder.toContent());

            } catch (AlreadyDisposedException ex) {
              // ignore
            }
          }
        });

        // The listener detaches after the first event, so later realize events do not reach it.
        sourcePlayer.removeControllerListener(this);
      }
    };
    sourcePlayer.addControllerListener(realizeListener);
    // A player that was realized before the listener was added would never send the event, so the
    // event is delivered by hand.
    if (sourcePlayer.getState() >= Controller.Realized) {
      realizeListener.realizeComplete(new RealizeCompleteEvent(sourcePlayer, Controller.Realized,
          Controller.Realized, Controller.Realized));
    }
    return sourcePlayer;
  }

}
