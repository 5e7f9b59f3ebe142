/*
 * Acts as a NodeCollection with no nodes. foreach, select and reject come from EmptyNodeGenerator,
 * resolve returns the same instance, and the deprecated iterator reports no elements.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

/**
 * A NodeCollection which does not return any results.
 */
public class EmptyNodeCollection extends EmptyNodeGenerator implements NodeCollection {
    /**
     * One instance is shared by all empty collections; it holds no state, so sharing it is
     * harmless.
     */
    private static final NodeIterator EMPTY_NODE_ITERATOR = new EmptyNodeIterator(); 

    public NodeCollection resolve(Collection<PropertyKey> props) {
        // With nothing to resolve, both resolve overloads return this collection unchanged,
        // whatever the keys or block size.
        return this;
    }
    
    public NodeCollection resolve(Collection<PropertyKey> props, int blockSize) {
        return this;
    }

    /**
     * Not supported. Returns an iterator which does nothing.
     */
    @Deprecated
    public NodeIterator getIterator() {
        return EMPTY_NODE_ITERATOR;
    }
    
    private static class EmptyNodeIterator implements NodeIterator {
        public boolean hasNext() {
            return false;
        }
        public Node nextNode() {
            // hasNext is always false, so reaching this call means the caller skipped that check.
            throw new NoSuchElementException();
        }
        public void close() throws CommandFailedException {
        }
    }
}
