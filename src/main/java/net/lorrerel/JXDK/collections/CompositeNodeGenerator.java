/*
 * Combines several NodeGenerators into one. foreach calls each nested generator in list order with
 * the same handler and command and merges the per-node results into one map. select and reject
 * wrap the whole composite through Algorithms.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ToStringHelper;

/**
 * A NodeGenerator which delegates all calls to several other NodeGenerators.
 */
public class CompositeNodeGenerator implements NodeGenerator {
    /**
     * Read-only copy taken at construction, which never contains null.
     */
    private final List<NodeGenerator> generators;

    public CompositeNodeGenerator(NodeGenerator... generators) {
        this(Arrays.asList(generators));
    }
    
    public CompositeNodeGenerator(List<? extends NodeGenerator> generators) {
        // A null list or any null element is rejected here, so foreach can call every generator
        // without checking.
        if (generators == null || generators.contains(null)) {
            throw new NullPointerException();
        }
        this.generators = Collections.unmodifiableList(new ArrayList<NodeGenerator>(generators));
    }
    
    public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
        Map<Node, T> results = new HashMap<Node, T>();
        
        for (NodeGenerator g : generators) {
            // putAll keeps the later generator's value when two generators return the same node;
            // an exception from any generator ends the call with no result.
            results.putAll(g.foreach(handler, command).results());
        }
        
        return new MapGeneratorResult<T>(results);
    }
    
    /**
     * Returns a filtered node generator which omits the nodes matching the filter. The filter is applied
     * to every result of this collection. 
     */
    public NodeGenerator reject(NodeFilter filter) {
        return Algorithms.reject(this, filter);
    }
    
    public NodeGenerator select(NodeFilter filter) {
        // As with reject, the filter is applied to the composite as a whole rather than to each
        // nested generator.
        return Algorithms.select(this, filter);
    }
    
    @Override
    public String toString() {
        return new ToStringHelper(this).append("generators", generators).toString();
    }
    
    /**
     * Returns a copy of the nested generators.
     */
    protected List<NodeGenerator> getGenerators() {
        // Because this is a copy, callers can change the returned list without touching the
        // composite's own list.
        return new ArrayList<NodeGenerator>(generators);
    }
}
