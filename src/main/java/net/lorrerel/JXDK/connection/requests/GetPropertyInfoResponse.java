/*
 * Collects one Result per added key, holding a PropertyNode, its NodeProperties or both, and
 * builds key-indexed maps on demand. Results sit in a HashSet, and Result keeps identity equality,
 * so adding the same key twice stores two entries; each map then keeps whichever entry the set
 * yields last.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.connection.Response;

public class GetPropertyInfoResponse implements Response {

    public GetPropertyInfoResponse() {
    }

    /**
     * A null node is allowed and gives null properties; a null key throws NullPointerException.
     */
    public void addNode(PropertyKey key, PropertyNode node) {
	if (key == null) {
	    throw new NullPointerException("key");
	}

	results.add(new Result(key, node));
    }

    public final void addProperties(final PropertyKey key, final NodeProperties properties) {
	if (key == null) {
	    throw new NullPointerException("key");
	}

	results.add(new Result(key, properties));
    }

    /**
     * Each call builds a new map, so changing that map leaves the response untouched.
     */
    public Map<PropertyKey, NodeProperties> propertiesMap() {
	final Map<PropertyKey, NodeProperties> map = new HashMap<PropertyKey, NodeProperties>();
	for (final Result result : results) {
	    map.put(result.getKey(), result.getProperties());
	}
	return map;
    }

    /**
     * Results added by addProperties have no node, so for example addProperties(k, p) yields
     * {k=null} here, while propertiesMap gives {k=p}.
     */
    public Map<PropertyKey, PropertyNode> nodesMap() {
	final Map<PropertyKey, PropertyNode> map = new HashMap<PropertyKey, PropertyNode>();
	for (final Result result : results) {
	    map.put(result.getKey(), result.getNode());
	}
	return map;
    }

    public static class Result {
	private Result(PropertyKey key, PropertyNode node) {
	    this.key = key;
	    this.node = node;
	    this.properties = node == null ? null : node.properties();
	}

	private Result(PropertyKey key, NodeProperties properties) {
	    this.key = key;
	    this.node = null;
	    this.properties = properties;
	}

	public PropertyKey getKey() {
	    return key;
	}

	public PropertyNode getNode() {
	    return node;
	}

	public NodeProperties getProperties() {
	    return properties;
	}

	private final PropertyKey key;
	private final PropertyNode node;
	private final NodeProperties properties;
    }

    // Implementation details (changes are not constrained)
    // ###########################################
    private final Collection<Result> results = new HashSet<Result>();
    // ###########################################
}
