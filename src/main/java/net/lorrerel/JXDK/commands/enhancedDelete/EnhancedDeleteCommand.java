/*
 * Deletes a set of assets and media files in two steps: execute first removes the local copy of
 * each asset handle through DeleteLocalCopyCommand, then sends one enhancedDelete request carrying
 * both sets to the project's connection. Instances come from create, which checks both sets for
 * null and stores them as given. The whole run is bracketed by a pair of Delete operation events,
 * and the closing event fires even when a step throws.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.params.Param;

public class EnhancedDeleteCommand implements Command, Param {
  private Set<Handle> assetsToDelete;
  private Set<MediaIdentifier> mediaToDelete;

  private static final NodeAccessor nodeAccessor = new NodeAccessor() {
  };

  protected EnhancedDeleteCommand() {
  }

  public static EnhancedDeleteCommand create(Set<Handle> assetsToDelete,
                                             Set<MediaIdentifier> mediaToDelete) {
    if (assetsToDelete == null) {
      throw new NullPointerException("assetsToDelete is null");
    }
    if (mediaToDelete == null) {
      throw new NullPointerException("mediaToDelete is null");
    }

    CommandFactory factory = CommandFactory.getInstance();
    // The private setters are used because the factory builds the instance; the sets are stored as
    // given, so changes the caller makes before execute are seen by it.
    EnhancedDeleteCommand cmd = factory.createParam(EnhancedDeleteCommand.class);
    cmd.setAssetsToDelete(assetsToDelete);
    cmd.setMediaToDelete(mediaToDelete);
    return cmd;
  }

  public Object execute(ResponseHandler handler, Node node)
          throws CommandFailedException, OperationVetoException {
    if (handler == null) {
      throw new NullPointerException("handler is null");
    }

    try {
      handler.fireOperationEvent(node, "Delete", true);
      ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
      ProjectConnection connection = projectNode.getConnection();
      NodeCollection nodes = new HandleNodeCollection(connection, assetsToDelete);
      DeleteLocalCopyCommand cmd = DeleteLocalCopyCommand.create();
      // Checked-out assets are removed locally too, and update events are switched off for this
      // local pass.
      cmd.setRemoveCheckedOut(RemovePolicy.ALWAYS);
      cmd.setUpdateEventFired(false);
      // remove from local
      nodes.foreach(handler, cmd);

      // No request is sent when both sets are empty; one non-empty set is enough to send both.
      if (!assetsToDelete.isEmpty() || !mediaToDelete.isEmpty()) {
        nodeAccessor.requests(projectNode).enhancedDelete()
                .assetsToDelete(assetsToDelete)
                .mediaToDelete(mediaToDelete)
                .execute();
      }
      return null;
    } finally {
      handler.fireOperationEvent(node, "Delete", false);
    }
  }

  /**
   * Shallow copy: the clone shares both sets with this command.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      // should never happen
      throw new AssertionError(ex);
    }
  }

  private void setAssetsToDelete(Set<Handle> assetsToDelete) {
    this.assetsToDelete = assetsToDelete;
  }

  private void setMediaToDelete(Set<MediaIdentifier> mediaToDelete) {
    this.mediaToDelete = mediaToDelete;
  }
}
