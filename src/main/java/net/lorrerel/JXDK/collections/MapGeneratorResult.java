/*
 * Holds a map from node to command result and derives node generators from it. keys gives the
 * nodes that produced results, and values gives those results that are themselves nodes.
 */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.Node;

/**
 * A simple generator result.
 */
public class MapGeneratorResult<T> implements GeneratorResult<T> {
    private Map<Node, T> results;
    
    public MapGeneratorResult(Map<? extends Node, ? extends T> results) {
        if (results == null) throw new NullPointerException("results");
        // unmodifiableMap wraps rather than copies, so callers cannot write through results(), but
        // later changes to the passed map still show through.
        this.results = Collections.unmodifiableMap(results);
    }

    public NodeGenerator keys() {
        return Algorithms.fromCollection(results.keySet());
    }

    public Map<Node, T> results() {
        return results;
    }
    
    public NodeGenerator values() {
        // Values that are not Node instances, including null values, are left out. Example:
        // {n1→"ok", n2→n3} gives a generator over n3 only.
        List<Node> nodeValues = new ArrayList<Node>(results.size());
        for (T val : results.values()) {
            if (val instanceof Node) nodeValues.add((Node) val);
        }
        return Algorithms.fromCollection(nodeValues);
    }
}
