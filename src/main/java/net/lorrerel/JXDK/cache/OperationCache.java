package net.lorrerel.JXDK.cache;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Caches the results of a set of operations.
 */
public interface OperationCache {
  /**
   * Returns the result of running the given operation.
   * @param op the operation.
   * @param <T> the type of the operation.
   * @return result of <code>op</code>.
   * @throws IOException if unable to do I/O.
   * @throws CommandFailedException if unable to run the operation.
   */
  <T> T get(CacheableOperation<T> op) throws IOException,
      CommandFailedException;

  /**
   * Returns the result of running the given operation.
   * @param op the operation.
   * @param checkOffline whether to check for an offline value.
   * @param <T> the type of the operation.
   * @return result of <code>op</code>.
   * @throws IOException if unable to do I/O.
   * @throws CommandFailedException if unable to run the operation.
   */
  <T> T get(CacheableOperation<T> op,boolean checkOffline) throws IOException,
      CommandFailedException;

  /**
   * Marks the data associated with the given key as dirty.
   * @param key the key to mark dirty.
   * @throws IOException if unable to mark the key dirty.
   * @throws CommandFailedException if a command failed.
   */
  void markDirty(CacheKey key) throws IOException,
      CommandFailedException;

  /**
   * Determines the cache status of the given entry.
   * @param key the entry to check.
   * @return <code>true</code> if the entry is present in the cache.
   * @throws IOException if unable to complete a cache check.
   * @throws CommandFailedException if a command failed.
   */
  boolean isCached(CacheKey key) throws IOException, CommandFailedException;

  /**
   * Returns a direct operation cache.
   * @return the direct cache.
   */
  OperationCache direct();

  /**
   * Removes all values from the operation cache. Note: This instance can still
   * be reused. To release its resources use {@link #dispose}.
   */
  void clear();

  /** Release any resources allocated by the this cache. */
  void dispose();
}
