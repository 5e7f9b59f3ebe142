/*
 * Derives a project's migration state from where the node sits in the tree rather than from its
 * properties. Every get and getInternal variant ends in get(node), so property maps and caller
 * defaults never affect the result, and set throws because the state cannot be written here.
 */
package net.lorrerel.GUI.model.attributes;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.commands.MigrateProjectCommand;
import net.lorrerel.JXDK.commands.ProjectMigrationState;

/**
 * Provides access to the migration state of a ProjectNode.
 * <p/>
 * If the {@link net.lorrerel.JXDK.Node} is not a {@link ProjectNode} whose parent is a {@link ServerNode},
 * {@link ProjectMigrationState#MIGRATION_STATE_UNDEFINED} will be returned.
 */
public class ProjectMigratedAttribute implements NodeAttribute<ProjectMigrationState> {
  public Collection<PropertyKey> getKeys() {
    // No property keys are needed because the state is not read from the node's properties.
    return Collections.emptyList();
  }

  public Class<?> getType() {
    return ProjectMigrationState.class;
  }

  public ProjectMigrationState get(final Node node) throws CommandFailedException {
    if (node instanceof ProjectNode) {
      ProjectNode projectNode = (ProjectNode) node;
      if (projectNode.getParent() instanceof ServerNode) {
        ServerNode serverNode = (ServerNode) projectNode.getParent();
        return MigrateProjectCommand.determineMigrationState(serverNode, projectNode);
      }
    }
    return ProjectMigrationState.MIGRATION_STATE_UNDEFINED;
  }

  /**
   * The default is never used; a node with no migration state yields MIGRATION_STATE_UNDEFINED
   * instead.
   */
  public ProjectMigrationState get(final Node node, final ProjectMigrationState defaultValue) throws CommandFailedException {
    return get(node);
  }

  /**
   * The property map is ignored; the state is recomputed from the node on each call.
   */
  public ProjectMigrationState getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException {
    return get(node);
  }

  public ProjectMigrationState getInternal(final Node node, final PropertyMap valueMap, final ProjectMigrationState defaultValue) throws CommandFailedException {
    return get(node);
  }

  public boolean isReadOnly() throws CommandFailedException {
    return true;
  }

  public void set(final Node node, final ProjectMigrationState value) throws CommandFailedException {
    throw new UnsupportedOperationException();
  }
}
