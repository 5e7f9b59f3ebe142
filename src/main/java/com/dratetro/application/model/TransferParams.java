package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.Shotlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ToStringHelper;

/**
 * Utility class to create {@link ClipTransferable.TransferParam transfer params}
 */
public class TransferParams {

  private TransferParams() {
    throw new AssertionError();
  }

  /**
   * Creates a transfer param, which resolves to the clips of
   * a specific media.
   */
  public static ClipTransferable.TransferParam createNode(Node node) {
    return new NodeTransferParam(node);
  }

  /**
   * Creates a transfer param, which resolves to a specific clip.
   * 
   * @param copyClip {@code true}, if the clip should get copied for the transfer.
   */
  public static ClipTransferable.TransferParam createSingle(Clip clip, boolean copyClip) {
    return new DefaultTransferParam(Collections.singletonList(clip), copyClip);
  }

  /**
   * Creates a transfer param, which resolves to a list of clips.
   * 
   * @param copyClips {@code true}, if the clips should get copied for the transfer.
   */
  public static ClipTransferable.TransferParam createList(List<Clip> clips, boolean copyClips) {
    return new DefaultTransferParam(clips, copyClips);
  }

  /**
   * Creates a transfer param, which resolves to the clips of a specific shotlist.
   * 
   * @param copyClips {@code true}, if the clips should get copied for the transfer.
   */
  public static ClipTransferable.TransferParam createShotlist(Shotlist shotlist, boolean copyClips) {
    return new ShotlistTransferParam(shotlist, copyClips);
  }

  /**
   * Holds a private unmodifiable snapshot, so later changes to the caller's list do not affect
   * what resolve returns.
   */
  private static class DefaultTransferParam implements ClipTransferable.TransferParam {

    private final Collection<Clip> clips;
    private final boolean copyClips;

    public DefaultTransferParam(Collection<Clip> clips, boolean copyClips) {
      if (clips == null) {
        throw new NullPointerException("clips");
      }

      // Null elements are checked only with assertions enabled; otherwise they are kept and passed
      // on.
      assert !clips.contains(null);
      this.clips = Collections.unmodifiableCollection(new ArrayList<Clip>(clips));
      this.copyClips = copyClips;
    }

    @Override
    public Collection<Clip> resolve() {
      Collection<Clip> clips = this.clips;

      // Without copying, every resolve returns the same snapshot instances; with copying, each
      // call yields fresh copies.
      if (this.copyClips) {
        clips = MediaFunctions.copyClips(clips);
      }

      return clips;
    }

    @Override
    public String toString() {
      ToStringHelper helper = new ToStringHelper(this);
      helper.append("copyValue", this.copyClips);
      helper.append("clips", this.clips);
      return helper.toString();
    }
  }

  /**
   * The shotlist is read at resolve time, not at construction, so clips added or removed in
   * between are reflected.
   */
  private static class ShotlistTransferParam implements ClipTransferable.TransferParam {

    private final Shotlist shotlist;
    private final boolean copyClips;

    public ShotlistTransferParam(Shotlist shotlist, boolean copyClips) {
      if (shotlist == null) {
        throw new NullPointerException("shotlist");
      }
      this.shotlist = shotlist;
      this.copyClips = copyClips;
    }

    public Collection<Clip> resolve() {
      Collection<Clip> clips = this.shotlist.clips().getAll();

      if (this.copyClips) {
        clips = MediaFunctions.copyClips(clips);
      }

      return clips;
    }

    @Override
    public String toString() {
      ToStringHelper helper = new ToStringHelper(this);
      helper.append("copyValue", this.copyClips);
      helper.append("shotlist", this.shotlist);
      return helper.toString();
    }
  }

  /**
   * The node may be null; nothing is checked until resolve passes it to the command.
   */
  private static class NodeTransferParam implements ClipTransferable.TransferParam {

    private final Node node;

    public NodeTransferParam(Node node) {
      this.node = node;
    }

    @Override
    public Collection<Clip> resolve() throws CommandFailedException {

      try {

        DbCreateMediaCommand cmd = DbCreateMediaCommand.create();
        // Results are discarded through the null response handler; only the returned media is
        // used.
        Media media = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, this.node);
        Collection<Clip> clips = media.accept(new ResolveMediaVisitor());

        // The visitor yields null for media kinds other than clips and shotlists, which resolves
        // to an empty list.
        if (clips != null) {
          // Resolved clips are always copied here, unlike the other params where copying is
          // optional.
          return MediaFunctions.copyClips(clips);

        } else {
          return Collections.emptyList();
        }

      } catch (OperationVetoException e) {
        // A veto is treated as impossible for this command, so it surfaces as an error rather than
        // a checked exception.
        throw new AssertionError(e);
      }
    }

    /**
     * Visitor implementation which resolves a {@link Media} instance to its stored clips.
     */
    private static class ResolveMediaVisitor extends DefaultMediaVisitor<Collection<Clip>> {

      public ResolveMediaVisitor() {
      }

      @Override
      public Collection<Clip> visitClip(Clip media) {
        // A single clip resolves to a one-element list.
        return Arrays.asList(media);
      }

      @Override
      public Collection<Clip> visitSholist(Shotlist media) {
        return media.clips().getAll();
      }
    }

    @Override
    public String toString() {
      ToStringHelper helper = new ToStringHelper(this);
      helper.append("Node", this.node);
      return helper.toString();
    }
  }
}
