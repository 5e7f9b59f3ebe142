/*
 * The contract for typed attributes read from and written to nodes. The get methods fetch from the
 * node, while getInternal works on a PropertyMap the caller has already fetched. Variants that
 * take a default do not declare PropertyNotSetException.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

public interface NodeAttribute<T> extends Prefetchable {

    public T get(Node node) throws CommandFailedException, PropertyNotSetException;

    public T get(Node node, T defaultValue) throws CommandFailedException;

    /**
     * Lets callers prefetch keys for many nodes and then evaluate without fetching again.
     */
    T getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException;

    T getInternal(Node node, PropertyMap valueMap, T defaultValue) throws CommandFailedException;

    public boolean isReadOnly() throws CommandFailedException;

    public void set(Node node, T value) throws CommandFailedException;

    Class<?> getType();
}
