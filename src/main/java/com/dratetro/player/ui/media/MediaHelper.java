/*
 * Builds clipboard or drag Transferables for the media of a timeline model. The constructor looks
 * up the model's transfer-export service and, when the model offers one, its media service; either
 * may stay null, and isEnabled and canExport check for that. export dispatches on the media type
 * through a visitor. A clip exports the span from the model's mark-in to its mark-out within the
 * segment that holds mark-in, and a stored shotlist exports everything.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.model.ClipTransferable;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ExportParam;
import com.dratetro.editor.ui.model.service.TransferExportService;

import java.awt.datatransfer.Transferable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Helper class to query the available and create Transferable's from the
 * associated model.
 */
final class MediaHelper {

  private static Logger LOG = Logger.getLogger(MediaHelper.class.getName());

  private final TimelineModel model;
  private final TransferExportService exportService;
  private final Media media;

  public MediaHelper(TimelineModel model) {
    if (model == null) {
      throw new NullPointerException("model");
    }
    this.model = model;

    // This is null when the model lacks the capability, and isEnabled then returns false.
    this.exportService = model.getService(Capability.TRANSFER_EXPORT);
    if (model.isServiceSupported(MediaUtils.MEDIA_SERVICE)) {
      MediaUtils.MediaService mediaService = model.getService(MediaUtils.MEDIA_SERVICE);
      this.media = mediaService.getMedia();
    } else {
      this.media = null;
    }
  }

  public Media getMedia() {
    return media;
  }

  public boolean isEnabled() {
    return media != null && exportService != null;
  }

  public boolean canExport() {
    // The service must also accept the clip flavor, not merely exist.
    return isEnabled() && exportService.getSupportedExportFlavors().contains(ClipTransferable.CLIP_FLAVOR);
  }

  public Transferable export(int action) {
    Transferable t = null;
    if (media != null) {
      // Any editing in progress is ended before the visitor reads the model.
      MediaSelectionMgr.getInstance().fireStopEditing();
      t = media.accept(new CreateTransferable(action));
      logExport(t);
    }
    return t;
  }

  private String getDuration() {
    // The span excludes mark-out, so mark-in 100 and mark-out 150 give 50 frames, unlike the
    // inclusive length in createInOutTransfer.
    final long duration = model.getMarkOut() - model.getMarkIn();
    final Media media = getMedia();
    final TimeCode tc = media.accept(new DefaultMediaVisitor<TimeCode>() {
      @Override
      public TimeCode visitClip(Clip media) {
        return media.getVideoInfo().toTimeCode((int) duration);
      }

      @Override
      public TimeCode visitMedia(com.dratetro.editor.model.Media media) {
        // Media other than clips fall back to 25 fps non-drop-frame timecode.
        return TimeCode.valueOf(25.0F, false, 0);
      }
    });

    // A zero or negative span, such as mark-out before mark-in, yields null.
    if (tc != null && duration > 0) {
      DurationFormat format = new DurationFormat(tc.getFps(), tc.isDropFrame());
      return format.format((int) duration);
    } else {
      return null;
    }
  }

  private void logExport(Transferable t) {
    if (LOG.isLoggable(Level.FINER)) {
      if (t == null) {
        LOG.finer("No external Clip export supported by model.");
      } else {
        LOG.finer("No external Clip export supported by model. Exported: " + t);
      }
    }
  }

  private class CreateTransferable extends DefaultMediaVisitor<Transferable> {

    final int action;

    private CreateTransferable(int action) {
      this.action = action;
    }

    @Override
    public Transferable visitClip(Clip media) {
      if (MediaHelper.this.canExport()) {
        return createInOutTransfer(action);
      } else {
        return null;
      }

    }

    @Override
    public Transferable visitSholist(Shotlist media) {
      // A shotlist is exported only when its handle is stored, and then in full rather than by
      // marks.
      if (MediaHelper.this.canExport() && media.getMediaHandle().isStored()) {
        return MediaHelper.this.exportService.exportData(ExportParam
            .exportEverything(action));
      } else {
        return null;
      }

    }

    private Transferable createInOutTransfer(int action) {
      long offset = MediaHelper.this.model.getMarkIn();
      // The length includes mark-out, so mark-in 100 and mark-out 149 give length 50.
      long length = MediaHelper.this.model.getMarkOut() - offset + 1;
      int index = MediaHelper.this.model.findSegment(offset);

      // A negative index means no segment holds mark-in, and then nothing is exported.
      if (index > -1) {
        Segment segment = MediaHelper.this.model.getSegment(index);
        return MediaHelper.this.model.getService(Capability.TRANSFER_EXPORT).exportData(
            ExportParam.valueOf(action, offset, length, segment));
      } else {
        return null;
      }
    }

  }
}
