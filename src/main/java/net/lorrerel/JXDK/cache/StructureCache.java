package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;

public interface StructureCache {
    /**
     * One instance is shared by everyone, so it must hold no per-parent state.
     */
    public static final StructureCache EMPTY_STRUCTURE_CACHE = new EmptyStructureCache();  // Shared cache that is always empty

    /**
     * Returns the number of items in the folder. Prefetches the supplied keys.
     */
    public int size(List<PropertyKey> prefetchKeys) throws CommandFailedException;

    /**
     * Determines whether the cache is filled so it can be iterated over.
     * @return true if size and foreach can work from the representation in memory instead of fetching data over the wire.
     */
    public boolean isFilled();

    /**
     * Iterates over every node in the folder's cache and prefetches the supplied keys if needed. If the cache is empty it will be filled.
     * Implementations of this method might choose to prefetch all keys for each node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    public <T> GeneratorResult<T> foreach(List<PropertyKey> prefetchKeys, ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException;

    /**
     * Updates the structure cache from the server.
     *
     * Implementing classes are allowed to ignore any information about added/removed children; for example the VirtualStructureCache will ignore these notifications.
     *
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    public void update(List<PropertyKey> prefetchKeys) throws CommandFailedException;

    /**
     * Updates the cache if there is some information that the current cache is invalid.
     *
     * This method does not try to detect changes in the server by itself.
     *
     * @return true if the cache was updated, false if something in the server state has not changed since last fetch using this cache.
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    public boolean updateIfNeeded(List<PropertyKey> prefetchKeys) throws CommandFailedException;

    /**
     * Injects data into the object cache.
     * @param generator A generator that provides the data that will be injected into the cache.
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    public void initFromDbNodes(NodeGenerator generator) throws CommandFailedException;

    /**
     * Removes all cached data. After this call, calls to foreach will fetch all data from the server.
     */
    public void flush();

    /**
     * Adds a new object to the cache.
     * @throws IllegalArgumentException Implementations may throw this if the added child does not have this cache's parent as its parent.
     */
    public void add(Node child) throws CommandFailedException;

    /**
     * Removes an object from the cache.
     */
    public void remove(Node child) throws CommandFailedException;

    /**
     * Gets the direct nodecollection of children.
     * @return The direct collection of children, or null if this cache is not backed by a nodecollection for all children. (The VirtualStructureCache returns null).
     */
    NodeCollection direct() throws CommandFailedException;
}
