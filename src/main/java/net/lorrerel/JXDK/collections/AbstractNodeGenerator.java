/*
 * Gives generators select and reject through Algorithms, so the anonymous generators there only
 * need to supply foreach.
 */
package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.filters.NodeFilter;

abstract class AbstractNodeGenerator implements NodeGenerator {
	@Override
	public NodeGenerator reject(NodeFilter filter) {
		return Algorithms.reject(this, filter);
	}

	@Override
	public NodeGenerator select(NodeFilter filter) {
		return Algorithms.select(this, filter);
	}
}
