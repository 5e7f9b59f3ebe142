package net.lorrerel.GUI.model.attributes;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.StringAttribute;

/**
 * Provides access to the forwarded name property of a Node, i.e. if the name of a node is forwarded this attribute will return the
 * name of the node that was forwarded, if the node is not forwarded the name of the node is returned.
 */
public final class ForwardedNameAttribute extends StringAttribute {

  /**
   * Creates the attribute on the "Name" property.
   */
  public ForwardedNameAttribute() {
    // Reads the Name property with the flag value 16 given to PropertyKey.get.
    super(PropertyKey.get("Name", 16));
  }
}
