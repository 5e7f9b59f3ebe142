/*
 * Adapts a Long-valued node attribute into a read-only FileSize attribute. Plain reads convert
 * whatever the wrapped attribute returns through toFileSize, while reads with a default pass the
 * NOT_SET sentinel down and let checkedValue substitute the caller's default when that sentinel
 * comes back.
 */
package net.lorrerel.GUI.model.attributes;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.NodeAttribute;

class FileSizeWrapperAttribute implements NodeAttribute<FileSize> {
  private NodeAttribute<Long> attribute;
  /**
   * Handed to the wrapped attribute as its default, so a missing value can be told apart from a
   * real size.
   */
  private static final Long NOT_SET = Long.valueOf(-2000L);   // some reasonable suspicious value.

  public FileSizeWrapperAttribute(final NodeAttribute<Long> attribute) {
    if (attribute == null) throw new NullPointerException("attribute");
    this.attribute = attribute;
  }

  public FileSize get(Node node) throws CommandFailedException, PropertyNotSetException {
    Object obj = attribute.get(node);
    return toFileSize(obj);
  }

  public FileSize get(Node node, FileSize defaultValue) throws CommandFailedException {
    final Long wrappedValue = attribute.get(node, NOT_SET);
    return checkedValue(wrappedValue, defaultValue);
  }

  public FileSize getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
    Object obj = attribute.getInternal(node, valueMap);
    return toFileSize(obj);
  }


  public FileSize getInternal(Node node, PropertyMap valueMap, FileSize defaultValue) throws CommandFailedException {
    final Long wrappedValue = attribute.getInternal(node, valueMap, NOT_SET);
    return checkedValue(wrappedValue, defaultValue);
  }


  /**
   * An existing FileSize is returned as is, a Long is wrapped, and any other value, null included,
   * becomes the -1 unknown size that displays as empty.
   */
  public FileSize toFileSize(Object value) {
    if (value instanceof FileSize) {
      return (FileSize) value;
    } else if (value instanceof Long) {
      return new FileSize(((Long) value).longValue());
    } else {
      return new FileSize(FileSize.DEFAULT_VALUE);
    }
  }


  public Collection<PropertyKey> getKeys() {
    return attribute.getKeys();
  }

  public Class getType() {
    return FileSize.class;
  }

  public boolean isReadOnly() throws CommandFailedException {
    return true;
  }

  public void set(Node node, FileSize value) throws CommandFailedException {
    throw new UnsupportedOperationException();
  }


  private FileSize checkedValue(final Long wrappedValue, FileSize defaultValue) {
    // The check is by reference, so only the identical NOT_SET object counts as missing, and then
    // the caller's default, possibly null, is returned.
    if (wrappedValue == NOT_SET) {
      return defaultValue;
    } else {
      return toFileSize(wrappedValue);
    }
  }
}
