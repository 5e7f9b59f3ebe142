/*
 * Wraps one fixed, non-null node as a cache that is always filled and always has size 1. foreach
 * runs the command on that node alone and ignores the prefetch keys. add, remove, flush and
 * initFromDbNodes throw UnsupportedOperationException, update does nothing, and updateIfNeeded
 * always reports that nothing changed.
 */
package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.ToStringHelper;

/**
 * A structure cache holding a single item.
 */
public class SingletonStructureCache implements StructureCache {
    private final Node child;

    public SingletonStructureCache(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        this.child = child;
    }

    public void add(Node child) {
        throw new UnsupportedOperationException();
    }

    public <T> GeneratorResult<T> foreach(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        // The prefetch keys are ignored; the command receives the single child through a
        // one-element iterator.
        return Algorithms.foreach(Collections.singletonList(child).iterator(), handler, command);
    }

    public void flush() {
        throw new UnsupportedOperationException();
    }

    public boolean isFilled() {
        return true;
    }

    public void remove(Node child) {
        throw new UnsupportedOperationException();
    }

    public void initFromDbNodes(NodeGenerator generator) throws CommandFailedException {
        throw new UnsupportedOperationException();
    }

    public int size(List<PropertyKey> prefetchKeys) {
        return 1;
    }

    public void update(List<PropertyKey> prefetchKeys) {
        // The single child is fixed, so there is nothing to update.
    }

    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) {
        return false;
    }

    public NodeCollection direct() throws CommandFailedException {
        // Null is the value the StructureCache contract defines for a cache that is not backed by
        // a node collection.
        return null; // Only one item in here anyway
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).append(child).toString();
    }
}
