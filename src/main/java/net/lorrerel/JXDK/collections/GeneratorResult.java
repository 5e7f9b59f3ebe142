package net.lorrerel.JXDK.collections;

import java.util.Map;

import net.lorrerel.JXDK.Node;

/**
 * The result of a node generator.
 */
public interface GeneratorResult<T> {
    public NodeGenerator keys();
    public Map<Node, T> results();
    public NodeGenerator values();
}
