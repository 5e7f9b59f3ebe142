/*
 * Declares a node store keyed by Handle, whose remove reports success as a boolean.
 */
package net.lorrerel.JXDK.cache;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Handle;

/**
 * Stores nodes keyed by handle.
 */
public interface NodeCache {

  void clear();

  void add(final Handle handle, final DbNode node);

  boolean remove(final Handle handle);

  DbNode get(final Handle handle);
}
