package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * A mutator contributes in two phases. First it records flags derived from a node, then it alters
 * an icon from those flags alone.
 */
public interface IconMutator {
  /**
   * Returns a collection of Property Keys that this Mutator is dependent on.
   * 
   * @return a collection of Property Keys
   */
  public Collection<PropertyKey> getKeys();

  /**
   * Method that can modify the mutatorFlags given an input PropertyMap. Changing the mutatorFlags will eventually
   * result in a different icon provided by getIcon().
   * 
   * @param propertyMap
   *        the property map to derive the mutatorFlags from
   * @param mutatorFlags
   *        the mutatorFlags to modify
   * @throws CommandFailedException
   */
  public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags)
      throws CommandFailedException;

  /**
   * returns a modified Icon given an original icon and mutatorFlags
   * 
   * @param icon
   *        the icon that serves as input for the mutator
   * @param mutatorFlags
   *        the mutatorFlags that will define how the incoming icon is mutated.
   * @return the modified icon
   */
  public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags);
}
