package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Walks the file mob ids of the media files below a path, chunk by chunk.
 */
public interface DataSourceIterator
{
	/** The next ids; an empty list when all were read. */
	List<String> nextChunk() throws CommandFailedException;
}
