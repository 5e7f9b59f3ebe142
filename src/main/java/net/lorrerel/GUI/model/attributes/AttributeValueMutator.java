/*
 * Maps a value to an object; the node-aware overload may throw CommandFailedException.
 */
package net.lorrerel.GUI.model.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface AttributeValueMutator<T> {

  Object mutate(T value);

  Object mutate(T value, Node node) throws CommandFailedException;

}
