/*
 * Finds the project that contains a node through JXDKUtilities.getProjectNode and returns that
 * project's display name, falling back to a caller default; get and the two-argument getInternal
 * both end in the three-argument getInternal.
 */
package net.lorrerel.GUI.model.attributes;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

/**
 * Provides the display name of the project node a node belongs to.
 */
public class ProjectNodeAttribute extends AbstractNodeAttribute<String> {

  /**
   * Declared as the attribute's keys, though getInternal does not read the property map it is
   * given.
   */
  private final static Collection<PropertyKey> KEYS = Collections.singletonList(PropertyKey.DISPLAY_NAME_FORWARD);


  public ProjectNodeAttribute() {
    super(KEYS, String.class);
  }

  public String get(final Node node) throws CommandFailedException {
    // With no default, a node outside any project yields null.
    return get(node, null);
  }

  public String get(final Node node, final String defaultValue) throws CommandFailedException {
    // A node outside any project gives the supplied default from this
    // overload.
    return getInternal(node, null, defaultValue);
  }

  public String getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException {
    return getInternal(node, valueMap, null);
  }

  public String getInternal(final Node node, final PropertyMap valueMap, final String defaultValue) throws CommandFailedException {
    // The valueMap argument is not consulted, which is why get can pass null for it.
    final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
    return projectNode != null ? projectNode.getDisplayName() : defaultValue;
  }
}
