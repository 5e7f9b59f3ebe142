/*
 * Node collections built on a BlockIterator that each subclass supplies. getIterator wraps that
 * block iterator in a ResolveNodesIterator. resolve does not fetch anything; it returns a
 * ResolveNodeCollection that shares the same blocks but carries the keys to prefetch and an
 * optional block size. foreach walks the iterator and runs the command on each node. select and
 * reject hand the work to Algorithms.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ToStringHelper;

public abstract class AbstractNodeCollection implements NodeCollection {
	/**
	 * Gets an iterator that can be used to iterate over the collection.
	 * 
	 * @return An iterator
	 */
	@Deprecated
	@Override
	public NodeIterator getIterator() {
		// No prefetch keys are passed here; ResolveNodeCollection overrides this method to pass
		// its own keys and block size.
		return new ResolveNodesIterator(getBlockIterator(), Collections.<PropertyKey>emptyList());
	}

	/**
	 * Gets an {@link BlockIterator} that can be used to iterate efficiently over this NodeCollection.
	 *
	 * @return An {@link BlockIterator}.
	 */
	protected abstract BlockIterator getBlockIterator();

	@Override
	public NodeCollection resolve(Collection<PropertyKey> props) {
		// -1 means no block size was given; ResolveNodeCollection.getIterator applies a size only
		// when it is positive, so the iterator keeps its default.
		return resolve(this, props, -1);
	}

	@Override
	public NodeCollection resolve(Collection<PropertyKey> props, int blockSize) {
		return resolve(this, props, blockSize);
	}

	private static NodeCollection resolve(AbstractNodeCollection inner, Collection<PropertyKey> props, int blockSize) {
		// A null key collection becomes an empty list, so the constructor's null check on props is
		// never reached from here.
		Collection<PropertyKey> keys = (props == null ? Collections.<PropertyKey>emptyList() : props);
		return new ResolveNodeCollection(inner, keys, blockSize);
	}

	@Override
	public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException,
			OperationVetoException {
		// Nodes whose command returns null are left out, and a node equal to an earlier one
		// replaces that node's value.
		Map<Node, T> result = new HashMap<Node, T>();
		NodeIterator iterator = getIterator();
		try {
			while (iterator.hasNext()) {
				// A SingleOperationVetoException skips only the current node, and the loop goes on
				// with the next one.
				try {
					Node node = iterator.nextNode();
					T value = command.execute(handler, node);
					if (value != null) {
						result.put(node, value);
					}
				} catch (SingleOperationVetoException ex) {
					// Ignore
				}
			}
		} catch (CommandFailedException e) {
			// Each failure branch closes the iterator before rethrowing, so a partly consumed
			// iterator is released on the error paths.
			iterator.close();
			throw e;
		} catch (OperationVetoException e) {
			iterator.close();
			throw e;
		} catch (RuntimeException e) {
			iterator.close();
			throw e;
		} catch (Error e) {
			iterator.close();
			throw e;
		}
		return new MapGeneratorResult<T>(result);
	}

	@Override
	public NodeGenerator reject(NodeFilter filter) {
		return Algorithms.reject(this, filter);
	}

	@Override
	public NodeGenerator select(NodeFilter filter) {
		return Algorithms.select(this, filter);
	}

	static class ResolveNodeCollection extends AbstractNodeCollection {
		private final AbstractNodeCollection inner;
		private final Collection<PropertyKey> props;
		private final int blockSize;

		public ResolveNodeCollection(AbstractNodeCollection inner, Collection<PropertyKey> props, int blockSize) {
			if (inner == null)
				throw new NullPointerException("inner");
			if (props == null)
				throw new NullPointerException("props");
			// -1 is accepted as "not set" and every other negative value is rejected; 0 passes but
			// getIterator then ignores it.
			if (blockSize < 0 && blockSize != -1)
				throw new IllegalArgumentException("blockSize < 0");
			this.inner = inner;
			this.blockSize = blockSize;
			this.props = initProps(inner, props);
		}

		@Override
		public NodeIterator getIterator() {
			ResolveNodesIterator iter = new ResolveNodesIterator(getBlockIterator(), props);
			// Only positive sizes are applied, so 0 and -1 leave the iterator's default block
			// size.
			if (blockSize > 0)
				iter.setRequestBlockSize(blockSize);
			return iter;
		}

		@Override
		public BlockIterator getBlockIterator() {
			// The resolved view reads the same blocks as the collection it wraps; only the
			// prefetch keys and block size differ.
			return inner.getBlockIterator();
		}

		private Collection<PropertyKey> initProps(NodeCollection inner, Collection<PropertyKey> prefetchProps) {
			if (prefetchProps.contains(null))
				throw new NullPointerException("Null key in list");
			// Nested resolves merge their keys. For example, inner keys {A,B} plus prefetch keys
			// {B,C} give {A,B,C}, so resolve(a).resolve(b) prefetches the union. The inner block
			// size is not carried over.
			if (inner instanceof ResolveNodeCollection) {
				Collection<PropertyKey> innerKeys = ((ResolveNodeCollection) inner).props;
				Collection<PropertyKey> prefetchKeys = prefetchProps;
				Collection<PropertyKey> combined = new HashSet<PropertyKey>(innerKeys.size() + prefetchKeys.size());
				combined.addAll(innerKeys);
				combined.addAll(prefetchKeys);

				return combined;
			} else {
				return new HashSet<PropertyKey>(prefetchProps);
			}
		}

		Collection<PropertyKey> getProperties() {
			return Collections.unmodifiableCollection(props);
		}

		@Override
		public String toString() {
			return new ToStringHelper(this)
					.append("inner", inner)
					.append("props", props)
					.append("blockSize", blockSize)
					.toString();
		}
	}
}
