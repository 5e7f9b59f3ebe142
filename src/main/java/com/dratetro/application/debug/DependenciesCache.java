/*
 * Shared cache of dependency lookups, so repeated queries for the same node, dependency type and
 * usage within the expiry window reuse one NodeCollection instead of asking the node again.
 * Entries live in an ExpiryMap backed by a HashMap and are keyed by Key, which combines all three
 * values.
 */
package com.dratetro.application.debug;

import java.util.HashMap;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.ExpiryMap;

public class DependenciesCache {
	/**
	 * The expiry value is 5 * 1000 as passed to ExpiryMap; a lookup after an entry has expired
	 * queries the node again.
	 */
	private final ExpiryMap<Key, NodeCollection> map = new ExpiryMap<Key, NodeCollection>(5 * 1000, new HashMap<Key, NodeCollection>());
	private static final DependenciesCache INSTANCE = new DependenciesCache(); 
	
	public static DependenciesCache getInstance() {
		return INSTANCE;
	}
	
	public NodeCollection get(Node node, DependencyType type, String usage) throws CommandFailedException {
		Key key = new Key(node, type, usage);
		NodeCollection dependencies = map.get(key);
		// On a miss the node is queried and the result stored; the Key constructor has already
		// thrown IllegalArgumentException if any argument was null.
		if ( dependencies == null ) {
			dependencies = node.dependencies().type(type).usage(usage);
			map.put(key, dependencies);
		}
		
		return dependencies;
	}
	
	private static class Key {
		private final Node node;
		private final DependencyType type;
		private final String usage;

		private Key(Node node, DependencyType type, String usage) {
			// Because nulls are rejected here, the null branches in hashCode never apply and
			// equals can call equals on the fields directly.
			if ( node == null || type == null || usage == null ) throw new IllegalArgumentException("node, type or usage must not be null");
			this.node = node;
			this.type = type;
			this.usage = usage;
		}
	
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((node == null) ? 0 : node.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result + ((usage == null) ? 0 : usage.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Key other = (Key) obj;
			return node.equals(other.node) && type.equals(other.type) && usage.equals(other.usage);
		}
	}
}
