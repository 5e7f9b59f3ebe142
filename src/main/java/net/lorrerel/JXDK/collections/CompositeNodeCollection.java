/*
 * Presents several NodeCollections as one. foreach runs the command on each nested collection in
 * list order and merges the per-node results into one map. resolve builds a new composite from the
 * resolved form of each nested collection. The deprecated iterator walks the nested collections
 * one after another. The nested list is fixed at construction and is shared read-only with the
 * inner iterator class and with code in the same package through getCollections.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.ToStringHelper;

/**
 * Implements a NodeCollection which delegates all calls to several NodeCollections.
 */
public class CompositeNodeCollection extends AbstractNodeGenerator implements NodeCollection {
    /**
     * Read-only copy of the caller's list, fixed for the life of the composite; its order sets the
     * order of foreach calls and of iteration.
     */
    private final List<NodeCollection> collections;

    /**
     * Creates a composite NodeCollection of the specified collections.
     */
    public CompositeNodeCollection(NodeCollection... collections) {
        // Arrays.asList only wraps the varargs array, and the other constructor then copies it, so
        // later changes to the array do not reach this composite.
        this(Arrays.asList(collections));
    }
    
    /**
     * Creates a composite NodeCollection of the specified collections.
     */
    public CompositeNodeCollection(List<? extends NodeCollection> collections) {
        // The copy hides later changes to the caller's list, and the unmodifiable wrapper lets
        // getCollections hand the list out without allowing writes.
        this.collections = Collections.unmodifiableList(new ArrayList<NodeCollection>(collections));
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        Map<Node, T> results = new HashMap<Node, T>();
        
        for (NodeGenerator g : collections) {
            // Results are merged with HashMap.putAll, so when two collections return the same node
            // the later collection's value wins. An exception from any collection ends the loop
            // and drops what was gathered.
            results.putAll(g.foreach(handler, command).results());
        }
        
        return new MapGeneratorResult<T>(results);
    }
    
    /**
     * Returns an iterator which walks through the nodes of all nested collections in turn.
     */
    @Deprecated
    public NodeIterator getIterator() {
        return new CompositeIterator();
    }
    
    List<NodeCollection> getCollections() {
        return collections;
    }
    
    public NodeCollection resolve(Collection<PropertyKey> props) {
        return resolve(props, -1);
    }
    
    public NodeCollection resolve(Collection<PropertyKey> props, int blockSize) {
        // Each nested collection is resolved with the same keys and block size, in the original
        // order.
        List<NodeCollection> resolved = new ArrayList<NodeCollection>(collections.size());
        for (NodeCollection c : collections) {
            resolved.add(c.resolve(props, blockSize));
        }
        return new CompositeNodeCollection(resolved);
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this).append("collections", collections).toString();
    }

    /**
     * index points at the nested collection in use, and currentIterator is its iterator, created
     * lazily and set back to null when moving on.
     */
    private class CompositeIterator implements NodeIterator {
        private int index = 0;
        private NodeIterator currentIterator;
        
        public CompositeIterator() {
        }

        private NodeIterator getCurrentIterator() {
            // Past the last collection there is no iterator, which hasNext reads as the end.
            if (index >= collections.size()) return null;
            if (currentIterator == null) {
                currentIterator = collections.get(index).getIterator();
            }
            return currentIterator;
        }
        
        public boolean hasNext() throws CommandFailedException {
            NodeIterator i = getCurrentIterator();
            // Skips exhausted or empty collections. Example: A with two nodes, B empty, C with one
            // node. After both nodes of A, hasNext moves index to 1, finds B empty, moves to 2 and
            // returns true for C.
            while (i != null && !i.hasNext()) {
                nextCollection();
                i = getCurrentIterator();
            }
            return (i != null) && i.hasNext();
        }

        public Node nextNode() throws CommandFailedException {
            // hasNext also advances to the next non-empty collection, so the iterator fetched
            // below is never null.
            if (!hasNext()) throw new NoSuchElementException("nextBlock");
            NodeIterator i = getCurrentIterator();
            return i.nextNode();
        }
        
        private void nextCollection() {
            currentIterator = null;
            index++;
        }

        public void close() throws CommandFailedException {
            // Only the iterator currently held is closed.
            if (currentIterator != null) {
                currentIterator.close();
            }
        }
    }
}
