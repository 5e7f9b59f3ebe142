package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.MutableReference;

/**
 * NodeGenerators shared algorithms.
 */
public class Algorithms {

	private static final Command<Object> NULL_COMMAND = new Command<Object>() {

		@Override
		public Object execute(ResponseHandler handler, Node node) {
			return null;
		}
	};

	private Algorithms() {
		// disable instantiation
	}

	/**
	 * Only NodeCollections can prefetch, so any other generator is returned unchanged and the
	 * filter reads properties however its nodes provide them.
	 */
	private static NodeGenerator optimizeGenerator(NodeGenerator generator, Collection<PropertyKey> keys) {
		if (keys != null && !keys.isEmpty()) {
			if (generator instanceof NodeCollection) {
				return ((NodeCollection) generator).resolve(keys);
			}
		}

		return generator;
	}

	/**
	 * <p>
	 * Creates a new NodeGenerator that select elements from the input
	 * <code>generator</code>, based on the given <code>filter</code>. The
	 * {@link NodeFilter#accept accept} method of the filter is called with each
	 * node in <code>generator</code>, and if accept returns {@code true} then
	 * the node is included in the result.
	 * </p>
	 * 
	 * <p>
	 * If <code>generator</code> is a {@link NodeCollection}, the property
	 * values needed by <code>filter</code> are resolved through a call to
	 * {@code generator.resolve(filter.getKeys())}.
	 * </p>
	 * 
	 * <p>
	 * Selection of nodes will only happen once a terminal operation is used on
	 * the returned NodeGenerator.
	 * </p>
	 * 
	 * @param generator
	 *            The input generator. Nodes are read from this generator and
	 *            filterd based on <code>filter</code>.
	 * @param filter
	 *            The filter to use when determining what nodes to include in
	 *            the result.
	 * @return
	 *            A new NodeGenerator that yields the accepted nodes.
	 * @throws NullPointerException
	 *            If either of <code>generator</code> or <code>filter</code> is
	 *            {@code null}.
	 */
	public static NodeGenerator select(NodeGenerator generator, NodeFilter filter) {
		if (generator == null || filter == null) {
			throw new NullPointerException();
		}

		// Nothing is run yet; filtering happens only when foreach is called on the result.
		final NodeGenerator finalGenerator = optimizeGenerator(generator, filter.getKeys());
		return new AbstractNodeGenerator() {
			@Override
			public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command)
					throws CommandFailedException, OperationVetoException {
				return finalGenerator.foreach(handler, new SelectCommand<T>(filter, command));
			}
		};
	}

	/**
	 * Equivalent to select(generator, Filters.not(filter)).
	 * 
	 * @param generator
	 *            The input generator. Nodes are read from this generator and
	 *            filters based on <code>filter</code>.
	 * @param filter
	 *            The filter to use when determining what nodes to exclude in
	 *            the result.
	 * @return
	 *            A new NodeGenerator that yields the rejected-filter survivors.
	 * @throws NullPointerException
	 *            If either of <code>generator</code> or <code>filter</code> is
	 *            {@code null}.
	 */
	public static NodeGenerator reject(NodeGenerator generator, NodeFilter filter) {
		return select(generator, Filters.not(filter));
	}

	public static NodeGenerator fromCollection(final Collection<? extends Node> collection) {
		if (collection == null) {
			throw new NullPointerException();
		}
		return new AbstractNodeGenerator() {
			@Override
			public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command)
					throws CommandFailedException, OperationVetoException {
				return Algorithms.foreach(collection.iterator(), handler, command);
			}
		};
	}

	public static NodeGenerator sort(NodeGenerator generator, Comparator<? super Node> c)
			throws CommandFailedException {
		// Reads the whole generator into memory before sorting.
		List<Node> list = toCollection(generator, new ArrayList<Node>());
		Collections.sort(list, c);
		return fromCollection(list);
	}

	public static <T> GeneratorResult<T> foreach(Iterator<? extends Node> iter, ResponseHandler handler,
			Command<T> command) throws CommandFailedException, OperationVetoException {
		Map<Node, T> results = new HashMap<Node, T>();
		while (iter.hasNext()) {
			Node node = iter.next();
			try {
				T value = command.execute(handler, node);
				if (value != null) {
					results.put(node, value);
				}
			} catch (SingleOperationVetoException ex) {
				// Ignore
			}
		}
		return new MapGeneratorResult<T>(results);
	}

	/**
	 * Commands here never veto, so an OperationVetoException counts as a broken invariant.
	 */
	public static <T extends Collection<Node>> T toCollection(NodeGenerator generator, final T collection)
			throws CommandFailedException {
		try {
			generator.foreach(null, new Command<Void>() {

				@Override
				public Void execute(ResponseHandler handler, Node node) {
					collection.add(node);
					return null;
				}
			});

			return collection;
		} catch (OperationVetoException ex) {
			// This should not happen.
			throw new AssertionError(ex);
		}
	}

	public static Collection<Node> toCollection(NodeGenerator gen)
			throws CommandFailedException {
		return toCollection(gen, new ArrayList<Node>());
	}

	public static Node[] toArray(NodeGenerator generator)
			throws CommandFailedException {
		List<Node> list = toCollection(generator, new ArrayList<Node>());
		return ArrayUtilities.createArray(list, Node.class);
	}

	public static Node uniqueNode(NodeGenerator generator)
			throws CommandFailedException
	{
		// Throws NonUniqueResultException when a second node arrives; returns null for an empty
		// generator.
		MutableReference<Node> result = MutableReference.valueOf(null);
		uniqueNode_internal(generator, result);
		return result.get();
	}

	public static Node firstNode(NodeGenerator generator)
			throws CommandFailedException
	{
		MutableReference<Node> result = MutableReference.valueOf(null);
		try {
			// The exception stops iteration on the second node, so the first node kept in result
			// is returned.
			uniqueNode_internal(generator, result);
		} catch (NonUniqueResultException e) {
			// ignore
		}
		return result.get();
	}

	private static void uniqueNode_internal(NodeGenerator generator,
			final MutableReference<Node> result)
					throws CommandFailedException
	{
		try {
			generator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
				@Override
				public Void execute(ResponseHandler handler, Node node)
						throws CommandFailedException
				{
					if (result.get() != null) {
						throw new NonUniqueResultException();
					}
					result.set(node);
					return null;
				}
			});
		} catch (OperationVetoException e) {
			// This should not happen.
			throw new AssertionError(e);
		}
	}

	public static <T> T uniqueResult(NodeGenerator generator, Command<T> command)
			throws CommandFailedException
	{
		MutableReference<T> result = MutableReference.valueOf(null);
		uniqueResult_internal(generator, result, command, false);
		return result.get();
	}

	public static <T> T firstResult(NodeGenerator generator, Command<T> command)
			throws CommandFailedException
	{
		MutableReference<T> result = MutableReference.valueOf(null);
		try {
			uniqueResult_internal(generator, result, command, true);
		} catch (NonUniqueResultException e) {
			// ignore
		}
		return result.get();
	}

	/**
	 * With failEarly the second node is refused before the command runs, which firstResult uses to
	 * stop after the first non-null result; otherwise every node is executed and only a second
	 * non-null result throws.
	 */
	private static <T> void uniqueResult_internal(NodeGenerator generator,
			final MutableReference<T> result,
			final Command<T> command,
			final boolean failEarly)
					throws CommandFailedException
	{
		try {
			generator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
				@Override
				public Void execute(ResponseHandler handler, Node node)
						throws CommandFailedException, OperationVetoException
				{
					if (failEarly && result.get() != null) {
						throw new NonUniqueResultException();
					}
					T newValue = command.execute(handler, node);
					if (newValue != null) {
						if (result.get() != null) {
							throw new NonUniqueResultException();
						}
						result.set(newValue);
					}
					return null;
				}
			});
		} catch (OperationVetoException e) {
			// This should not happen.
			throw new AssertionError(e);
		}
	}

	/**
	 * Safe cast because the shared command always returns null, which fits any T.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Command<T> nullCommand() {
		return (Command<T>) NULL_COMMAND;
	}

	/**
	 * Returns null for rejected nodes, so foreach leaves them out of its results.
	 */
	private static class SelectCommand<T> implements Command<T> {

		private final NodeFilter filter;
		private final Command<T> inner;

		public SelectCommand(NodeFilter filter, Command<T> inner) {
			this.filter = filter;
			this.inner = inner;
		}

		@Override
		public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
			if (filter.accept(node)) {
				return inner.execute(handler, node);
			}
			return null;
		}
	}
}
