/*
 * Asks the server for a DeleteSummary covering a list of database nodes. create stores the
 * non-empty node list, and the optional setters add a path limit, a flattened set of asset handles
 * and the two sets of selected asset types. execute passes all of these in a single deleteSummary
 * request to the project of the first node and returns the summary it yields, between a start and
 * an end operation event.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.Param;

/**
 * get summary of assets marked for deletion
 */
public class GetDeleteSummaryCommand implements Command<DeleteSummary>, Param {
  private List<? extends DbNode> nodes;
  /**
   * pathLimit and flattenedAssetDeleteCandidates stay null unless set and are passed to the
   * request as they are.
   */
  private String pathLimit;
  private Set<Handle> flattenedAssetDeleteCandidates;
  /**
   * Both type sets start empty and are always EnumSets owned by this command: the setters refill
   * them in place, and only clone swaps in a copy.
   */
  private Set<DeletableAssetType> selectedDeletableTypes = EnumSet.noneOf(DeletableAssetType.class);
  private Set<DeletableAssetType> selectedDeletableReservedTypes = EnumSet.noneOf(DeletableAssetType.class);

  private static final NodeAccessor nodeAccessor = new NodeAccessor() {
  };

  protected GetDeleteSummaryCommand() {
  }

  public static GetDeleteSummaryCommand create(List<? extends DbNode> nodes) {
    CommandFactory factory = CommandFactory.getInstance();
    GetDeleteSummaryCommand cmd = factory.createParam(GetDeleteSummaryCommand.class);
    cmd.setNodes(nodes);
    return cmd;
  }

  private void setNodes(List<? extends DbNode> nodes) {
    if (nodes == null) {
      throw new NullPointerException("nodes is null");
    }

    // An empty list is refused here because execute reads the project from element 0.
    if (nodes.isEmpty()) {
      throw new IllegalArgumentException("nothing to delete");
    }
    this.nodes = nodes;
  }

  public DeleteSummary execute(ResponseHandler handler, Node node)
          throws CommandFailedException, OperationVetoException {
    if (handler == null) {
      throw new NullPointerException("handler is null");
    }

    try {
      handler.fireOperationEvent(node, getClass().getName(), true,
              null, 3);

      // The project comes from the first node only; the rest of the list is sent to that same
      // project.
      ProjectNode projectNode = JXDKUtilities.getProjectNode(nodes.get(0));
      DeleteSummary summary = nodeAccessor.requests(projectNode).deleteSummary()
              .nodes(nodes)
              .pathLimit(pathLimit)
              .flattenedAssetDeleteCandidates(flattenedAssetDeleteCandidates)
              .selectedDeletableTypes(selectedDeletableTypes)
              .selectedDeletableReservedTypes(selectedDeletableReservedTypes)
              .execute()
              .summary();

      return summary;
    } finally {
      handler.fireOperationEvent(node, getClass().getName(), false,
              null, 0);
    }
  }

  @Override
  public Object clone() {
    try {
      // The clone shares the node list, but gets its own EnumSets, since the type setters refill
      // them in place.
      GetDeleteSummaryCommand clone = (GetDeleteSummaryCommand) super.clone();
      // copyOf works even for an empty set here because the field's runtime class is EnumSet,
      // which copyOf clones.
      clone.selectedDeletableTypes = EnumSet.copyOf(selectedDeletableTypes);
      clone.selectedDeletableReservedTypes = EnumSet.copyOf(selectedDeletableReservedTypes);
      return clone;
    } catch (CloneNotSupportedException ex) {
      //it will never happen
      throw new AssertionError(ex);
    }
  }

  public void setPathLimit(String pathLimit) {
    this.pathLimit = pathLimit;
  }

  public void setFlattenedAssetDeleteCandidates(Set<Handle> flattenedAssetDeleteCandidates) {
    this.flattenedAssetDeleteCandidates = flattenedAssetDeleteCandidates;
  }

  /**
   * Clears before copying, so the call replaces the selection; a null argument throws
   * NullPointerException after the clear, leaving the selection empty.
   */
  public void setSelectedDeletableTypes(Set<DeletableAssetType> selectedDeletableTypes) {
    this.selectedDeletableTypes.clear();
    this.selectedDeletableTypes.addAll(selectedDeletableTypes);
  }

  public void setSelectedDeletableReservedTypes(Set<DeletableAssetType> selectedDeletableReservedTypes) {
    this.selectedDeletableReservedTypes.clear();
    this.selectedDeletableReservedTypes.addAll(selectedDeletableReservedTypes);
  }
}
