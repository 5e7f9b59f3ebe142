/*
 * Contract for reading nodes in blocks: call hasMoreBlocks, fetch each block with the keys and
 * block size to request, then close.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

public interface BlockIterator {
	public boolean hasMoreBlocks()
			throws CommandFailedException;

	public ObjectBlock getNextBlock(Collection<PropertyKey> requestKeys, int requestBlockSize)
			throws CommandFailedException;

	public void close()
			throws CommandFailedException;
}
