/*
 * Keeps one shared NodeAccessor instance for this package, created when the class loads.
 */
package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.NodeAccessor;

class CollectionsNodeAccessor extends NodeAccessor {
	private static final NodeAccessor instance = new CollectionsNodeAccessor();

	public static NodeAccessor instance() {
		return instance;
	}
}
