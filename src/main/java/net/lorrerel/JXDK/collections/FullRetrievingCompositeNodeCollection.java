/*
 * Variant of CompositeNodeCollection whose foreach keeps running after a nested collection fails.
 * It gathers the failures and reports them together once every collection has had its turn.
 * resolve is overridden so the resolved composite keeps this behavior, and the deprecated iterator
 * is not offered.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

/**
 * CompositeNodeCollection which executes the command on all nested collections even if some of them
 * fail. The collected failures are thrown together as one CommandFailedException at the end; an
 * InterruptedCommandException is rethrown at once.
 */

public class FullRetrievingCompositeNodeCollection extends CompositeNodeCollection {

    public FullRetrievingCompositeNodeCollection(NodeCollection... collections) {
        super(collections);
    }
    
    public FullRetrievingCompositeNodeCollection(List<? extends NodeCollection> collections) {
        super(collections);
    }

    @Override
    @Deprecated
    public NodeIterator getIterator() {
        // No walking iterator is offered here, so callers must use foreach.
        throw new UnsupportedOperationException();
    }

    @Override
    public NodeCollection resolve(Collection<PropertyKey> props, int blockSize) {
        // Same as the base resolve, except that the result is again a
        // FullRetrievingCompositeNodeCollection; the inherited version would build a plain
        // CompositeNodeCollection.
        List<NodeCollection> resolved = new ArrayList<NodeCollection>(getCollections().size());
        for (NodeCollection c : getCollections()) {
            resolved.add(c.resolve(props, blockSize));
        }
        return new FullRetrievingCompositeNodeCollection(resolved);
    }
    
    @Override
    public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        List<CommandFailedException> exceptions = new ArrayList<CommandFailedException>();
        Map<Node, T> results = new HashMap<Node, T>();
        
        for (NodeCollection c : getCollections()) {
            try {
                // As in the base class, a duplicate node keeps the value from the later
                // collection.
                results.putAll(c.foreach(handler, command).results());
            } catch (InterruptedCommandException e) {
                // An interruption is not collected: it propagates at once, and the remaining
                // collections are not visited.
                throw e;
            } catch (CommandFailedException e) {
                // Other failures are stored and the loop goes on. Example: with collections A, B
                // and C where B fails, A and C still run, and then the call throws.
                exceptions.add(e);
            }
        }
        
        if (!exceptions.isEmpty()) {
            // The results of the successful collections are discarded. The single exception
            // carries the failures only as the text of the list's toString, not as causes.
            throw new CommandFailedException(exceptions.toString());
        }
        return new MapGeneratorResult<T>(results);
    }
}
