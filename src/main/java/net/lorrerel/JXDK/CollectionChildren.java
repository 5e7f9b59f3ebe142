/*
 * Adapts a plain collection of nodes to the Children interface. foreach iterates while
 * synchronized on the wrapped collection. The collection reports itself as cached and its update
 * hooks do nothing, so a recursive update only reaches each node's own children. add, remove and
 * flush throw UnsupportedOperationException, and resolve and direct return this.
 */
package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.Iterator;

import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.ToStringHelper;

public class CollectionChildren extends AbstractChildren {

	/**
	 * Stored by reference, not copied, so size and foreach see later changes that the owner makes
	 * to this collection.
	 */
	private Collection<? extends Node> collection;

	public CollectionChildren(Collection<? extends Node> collection) {
		if(collection == null) {
			throw new NullPointerException();
		}
		this.collection = collection;
	}

	public Children resolve(Collection<PropertyKey> keys) {
		return this;
	}

	public Children resolve(Collection<PropertyKey> props, int blockSize) {
		return this;
	}

	public void add(Node node) {
		throw new UnsupportedOperationException();
	}

	public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command) throws CommandFailedException, OperationVetoException {
		synchronized (getLock()) {
			return Algorithms.foreach(children(), responseHandler, command);
		}
	}

	protected Iterator<? extends Node> children() {
		return collection.iterator();
	}

	public void flush() { throw new UnsupportedOperationException();}

	@Deprecated
	public NodeIterator getIterator() { throw new UnsupportedOperationException();}

	public NodeCollection direct() {return this;}

	@Override
	protected Object getLock() {
		// The lock is the collection object itself, so other code that synchronizes on it cannot
		// run at the same time as foreach.
		return collection;
	}

	public boolean isCached() {return true;}

	public void remove(Node node) { throw new UnsupportedOperationException();}

	public int size() {return collection.size();}

	@Override
	protected boolean updateIfNeededImpl() {
		// Always false, so a recursive updateIfNeeded returns true only when some child's subtree
		// was stale.
		return false;
	}

	@Override
	protected void updateImpl() {
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).append("collection", collection).toString();
	}
}
