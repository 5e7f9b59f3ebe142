package net.lorrerel.JXDK;

import java.util.Collection;

import net.lorrerel.JXDK.cache.StructureCache;
import net.lorrerel.JXDK.collections.NodeCollection;

/**
 * Interface for fetching children of a node. The children can be cached or uncached.
 */
public interface Children extends NodeCollection {

	/**
	 * Shared empty instance backed by the empty structure cache.
	 */
	Children EMPTY_CHILDREN = new StructureCacheChildren(StructureCache.EMPTY_STRUCTURE_CACHE);

	/**
	 * Forces a reload of the children, recursing into children.
	 * @throws CommandFailedException if update fails.
	 */
	void update() throws CommandFailedException;

	/**
	 * Updates children only if they are stale, recursing into children.
	 * @return true if children had to be updated (because they were stale), false if children are
	 *         still valid.
	 * @throws CommandFailedException if update fails.
	 */
	boolean updateIfNeeded() throws CommandFailedException;

	/**
	 * Forces a reload of the children, optionally recursing into children.
	 * If {@code recursive == true} and this is a cached collection, all child nodes will be
	 * {@linkplain Node#children() updated too}.
	 * @param recursive Whether to recurse into children.
	 * @throws CommandFailedException if update fails.
	 */
	void update(boolean recursive) throws CommandFailedException;

	/**
	 * Updates children only if they are stale.
	 * If {@code recursive == true} and this is a cached collection, all child nodes will be
	 * updated too using {@link Node#children() children().updateIfNeeded()}.
	 * @return true if at least one children collection had to be updated (because they were stale).
	 * @throws CommandFailedException if update fails.
	 */
	boolean updateIfNeeded(boolean recursive) throws CommandFailedException;

	/**
	 * Returns whether this instance is caching children.
	 */
	boolean isCached();

	/**
	 * Adds another node to the list of children.
	 * Some collections of children cannot be modified in this way and an
	 * {@link UnsupportedOperationException} is thrown in such a situation.
	 */
	void add(Node node) throws CommandFailedException;

	/**
	 * Removes a node from the children list.
	 */
	void remove(Node node) throws CommandFailedException;

	/**
	 * Flushes the local cache for the children of this node.
	 */
	void flush();

	/**
	 * Returns the number of children.
	 */
	int size() throws CommandFailedException;

	/**
	 * Asks for a collection whose nodes have the given properties loaded ahead of use.
	 */
	Children resolve(Collection<PropertyKey> props);

	/**
	 * Same as resolve, with the properties fetched in blocks of blockSize nodes.
	 */
	Children resolve(Collection<PropertyKey> props, int blockSize);

	/**
	 * Returns a direct projection of the view of the nodes in this collection, meaning
	 * that always the actual datastore is queried, and not a possibly stale cache.
	 *
	 * @return a direct view on these children.
	 */
	NodeCollection direct() throws CommandFailedException;
}
