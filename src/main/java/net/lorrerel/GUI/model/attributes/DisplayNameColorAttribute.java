/*
 * Reads a node's display name and display color in one pass and returns them as a name/color pair
 * whose toString is the name alone. The constructor merges the color factory's property keys with
 * those of DisplayNameAttribute, get fetches all of them with a single properties call, and
 * getInternal passes that map to DisplayNameAttribute for the name and to the NodeColorFactory for
 * the color. The attribute is read-only, and set throws.
 */
package net.lorrerel.GUI.model.attributes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import net.lorrerel.GUI.util.NodeColorFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.common.Pair;

/**
 * Provides the display name together with the display color of a {@link Node}.<br>
 */
public final class DisplayNameColorAttribute implements NodeAttribute<Pair<String, Color>> {

  private final NodeColorFactory colorFactory;
  private final Collection<PropertyKey> keys;

  /**
   * Creates a new instance of {@link DisplayNameColorAttribute} using the supplied {@link NodeColorFactory} to obtain
   * information about the display color of a {@link Node}.<br>
   *
   * @param colorFactory The {@link NodeColorFactory} used to get the display color of a particular
   *                     {@link Node}.<br>
   */
  public DisplayNameColorAttribute(final NodeColorFactory colorFactory) {
    this.colorFactory = colorFactory;
    // Keys are built once here, so each get reuses the same combined collection.
    this.keys = createKeys(colorFactory);
  }

  private static Collection<PropertyKey> createKeys(final NodeColorFactory colorFactory) {
    Collection<PropertyKey> keys = new ArrayList<PropertyKey>(colorFactory.getKeys());
    keys.addAll(DisplayNameAttribute.getInstance().getKeys());
    return keys;
  }


  public Pair<String, Color> getInternal(final Node node, final PropertyMap valueMap) throws CommandFailedException {
    return getInternal(node, valueMap, null);
  }

  public Pair<String, Color> getInternal(final Node node, final PropertyMap valueMap, final Pair<String, Color> defaultValue) throws CommandFailedException, PropertyNotSetException {
    // Only the name half of a caller default is forwarded; the color is requested with a null
    // default, so it comes from the factory alone.
    String displayName = DisplayNameAttribute.getInstance().getInternal(node, valueMap, defaultValue == null ? null : defaultValue.getFirst());
    Color displayColor = colorFactory.getColor(valueMap, (Color) null);
    return new NameColorPair(displayName, displayColor);
  }


  public Collection<PropertyKey> getKeys() {
    return keys;
  }

  public Class<?> getType() {
    return Pair.class;
  }

  public boolean isReadOnly() throws CommandFailedException {
    return true;
  }

  public final Pair<String, Color> get(final Node node) throws CommandFailedException {
    PropertyMap valueMap;
    // Project and server nodes are not asked for properties; they are resolved against an empty
    // map.
    if (node instanceof ProjectNode || node instanceof ServerNode) {
      valueMap = PropertyMap.EMPTY_MAP;
    } else {
      valueMap = node.properties().getAll(getKeys());
    }
    return getInternal(node, valueMap);
  }


  /**
   * The default is ignored; the result is always computed from the node.
   */
  public final Pair<String, Color> get(Node nodeImpl, Pair<String, Color> defaultValue) throws CommandFailedException {
    return get(nodeImpl);
  }

  public void set(final Node node, final Pair<String, Color> value) throws CommandFailedException {
    throw new UnsupportedOperationException();
  }

  private static class NameColorPair extends Pair<String, Color> {

    NameColorPair(final String first, final Color second) {
      super(first, second);
    }

    public String toString() {
      // Renders as the bare name, or an empty string when the name is null.
      return getFirst() == null ? "" : getFirst();
    }

    public boolean equals(Object other) {
      if (other == this) return true;
      // Requires the exact NameColorPair class, so a plain Pair holding the same name and color is
      // not equal to this one.
      if (other == null || other.getClass() != NameColorPair.class) return false;

      Pair o = (Pair) other;
      return equalValue(o.getFirst(), getFirst()) && equalValue(o.getSecond(), getSecond());
    }

    private static boolean equalValue(final Object o1, final Object o2) {
      // Two nulls are equal; identity is checked before equals.
      if (o1 == null) return o2 == null;
      else {
        return o1 == o2 || o1.equals(o2);
      }
    }
  }
}
