/*
 * Implements the update operations for child collections on top of subclass hooks: getLock,
 * updateImpl or updateIfNeededImpl, and foreach. Each update runs the subclass hook while holding
 * the lock. It then releases the lock and, if recursive and this collection is cached, uses
 * foreach to update every child's own children in the same way. select and reject hand filtering
 * to Algorithms.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Common super class for {@link Children} implementations.
 */
public abstract class AbstractChildren implements Children {
	protected AbstractChildren() {}

	public void update() throws CommandFailedException {
		update(true);
	}

	public boolean updateIfNeeded() throws CommandFailedException {
		return updateIfNeeded(true);
	}

	public void update(final boolean recursive) throws CommandFailedException {
		synchronized (getLock()) {
			// Only this collection's own reload runs inside the lock. The recursive walk below
			// starts after the lock is released.
			updateImpl();
		}

		if (recursive && isCached()) {
			try {
				foreach(null, new Command<Void>() {
					@Override
					public Void execute(ResponseHandler responseHandler, Node node) throws CommandFailedException {
						node.children().update(recursive);
						return null;
					}
				});
			} catch (OperationVetoException e) {
				// The command above throws only CommandFailedException, so a veto here breaks an
				// invariant and is rethrown as AssertionError.
				throw new AssertionError(e);
			}
		}
	}

	public boolean updateIfNeeded(final boolean recursive) throws CommandFailedException {
		boolean result = false;

		synchronized (getLock()) {
			// result starts false, so after this line it holds exactly what the hook returned. The
			// "|| result" keeps it true once set.
			result = updateIfNeededImpl() || result;
		}

		if (recursive && isCached()) {
			try {
				// The command maps each child to itself when its subtree needed updating and to
				// null otherwise. result becomes true if foreach's results() is non-empty or the
				// own hook returned true. For example, if the own hook returns false but one
				// child's subtree was stale, that child is in results and the method returns true.
				result = !foreach(null, new Command<Node>() {
					@Override
					public Node execute(ResponseHandler responseHandler, Node node) throws CommandFailedException {
						return node.children().updateIfNeeded(recursive) ? node : null;
					}
				}).results().isEmpty() || result;
			}
			catch (OperationVetoException e) {
				throw new AssertionError(e);
			}
		}

		return result;
	}


	public abstract <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command) throws CommandFailedException, OperationVetoException;

	public NodeGenerator select(NodeFilter filter) {
		return Algorithms.select(this, filter);
	}

	public NodeGenerator reject(NodeFilter filter) {
		return Algorithms.reject(this, filter);
	}

	/**
	 * Get the lock used for synchronization, modification or updating of the collection.
	 * @return lock object
	 */
	protected abstract Object getLock();

	/**
	 * Update children.
	 * This method must be called with {@link #getLock()} held.
	 */
	protected abstract void updateImpl() throws CommandFailedException;
	
	/**
	 * Update children if needed.
	 * This method must be called with {@link #getLock()} held.
	 */
	protected abstract boolean updateIfNeededImpl() throws CommandFailedException;
}
