package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Queries the media indexer of a workgroup, which knows the media files on the shared storage.
 */
public interface MediaIndexerConnection
{
	/** The indexed workspaces, as paths <code>\\server\workspace</code>. */
	List<String> getWorkspaces() throws CommandFailedException;

	/** The paths of the media files of the given file mobs, in their order. */
	List<String> getPathById(List<String> fileMobIds) throws CommandFailedException;

	/** The indexed media files of the given file mobs. */
	List<FileMobStatusEx> getFileMobStatus(List<String> fileMobIds) throws CommandFailedException;

	/** Walks the file mob ids of the media files below a path, in chunks of the given size. */
	DataSourceIterator dataSourceIterator(String path, int chunkSize) throws CommandFailedException;
}
